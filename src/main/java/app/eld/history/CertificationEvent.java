/*
 * Records a driver's certification of one day's log as a Certify entry. The constructor fixes the
 * note from whether that day was already certified when the object was built, and the builder hook
 * numbers this certification by looking through the existing history for the same date.
 */
package app.eld.history;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public final class CertificationEvent extends DriverEventBase {
    private final LocalDate certificationDate;
    private final String certificationNote;

    /**
     * certificationDate must not be null, because it is passed to getDaily, formatted for the note
     * and compared in the history scan.
     */
    public CertificationEvent(IUserSession userSession, VbusData vbusData, LocalDate certificationDate, DateTime eventTime) {
        super(userSession, vbusData, eventTime);

        this.certificationDate = certificationDate;
        // The note is empty when the day is already certified. Otherwise it reads "Certified log
        // for" followed by the date as abbreviated month, two-digit day and four-digit year.
        this.certificationNote = getHosAlgUpdateManager().getHosAlgorithm().getDaily(certificationDate).isCertified() ? "" : "Certified log for " + certificationDate.toString("MMM dd, yyyy");
    }

    /**
     * Ignores the eventType passed in and always builds a Certify record.
     */
    @Override
    protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
        List<IDriverHistory> history = getHosAlgorithm().getHistory();

        int count = 1;
        // Scans from the end of the list and stops at the first entry with the same certification
        // date. Example: a prior count of 3 gives 4, no match leaves 1, and a prior count of 9
        // gives 10, which the cap below turns back into 9.
        for (int i = history.size() - 1; i >= 0; i--) {
            IDriverHistory item = history.get(i);

            if (item.getCertificationDate() != null
                    && certificationDate.equals(item.getCertificationDate())) {
                count = item.getCertificationCount() + 1;
                break;
            }
        }
        // The certification count is capped at 9.
        count = Math.min(count, 9);

        return super.createDriverHistoryBuilder(EventType.Certify)
                .setRecordOrigin(RecordOrigin.Driver)
                .setCertificationDate(certificationDate)
                .setCertificationCount(count)
                .setNote(certificationNote);
    }

    @Override
    public EventType getEventType() {
        return EventType.Certify;
    }
}
