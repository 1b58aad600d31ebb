/*
 * Moves HOS calculation results between driver history records and their stored calc rows.
 * attachCalcs copies stored calcs onto records before a calculation. recalculate writes the
 * records' calcs back from the first changed point onward, deciding per record whether to insert,
 * update or mark the stored row for deletion.
 */
package app.hos.calc;

import com.solnonia.hos.model.ICalc;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.IDriverViolation;
import com.solnonia.hos.model.impl.RestState;
import com.solnonia.vtlib.model.IDriverCalc;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverCalc;
import com.solnonia.vtlib.provider.dao.DriverCalcDbHelper;

import app.history.filter.HosAlgorithm;
import app.sync.DriverCalcSyncAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import org.joda.time.DateTime;

public final class HistoryCalcSyncer {
	private final DriverCalcDbHelper calcDbHelper;
	private final IUserSession userSession;

	public HistoryCalcSyncer(DriverCalcDbHelper driverCalcDbHelper, IUserSession userSession) {
		Intrinsics.checkParameterIsNotNull(driverCalcDbHelper, "driverCalcDbHelper");
		Intrinsics.checkParameterIsNotNull(userSession, "userSession");
		calcDbHelper = driverCalcDbHelper;
		this.userSession = userSession;
	}

	/**
	 * Only records that affect duty status are looked up. A stored calc marked DELETING is not
	 * attached, and a record with no usable stored calc keeps whatever calc it already held.
	 */
	public final void attachCalcs(List<? extends IDriverHistory> historyList) {
		Intrinsics.checkParameterIsNotNull(historyList, "historyList");

		for (IDriverHistory history : historyList) {
			if (!history.isAffectingDutyStatus()) continue;

			IDriverCalc calc = calcDbHelper.findByDriverHistoryId(history.getId());
			if (calc != null && calc.getRestState() != RestState.DELETING) {
				history.setCalc(calc);
			}
		}
	}

	public final void recalculate(List<? extends IDriverHistory> hosList, DateTime firstChangeTs) {
		Intrinsics.checkParameterIsNotNull(hosList, "hosList");
		Intrinsics.checkParameterIsNotNull(firstChangeTs, "firstChangeTs");

		// This is one record before the index findStartIndex returns, so 5 gives 4. If record
		// 4 does not affect duty status and record 3 does, saving starts at 3.
		int startIndex = HosAlgorithm.Companion.findStartIndex(hosList, firstChangeTs) - 1;

		// Walk back to the nearest record that affects the duty status
		Integer firstDutyIndex = null;
		// Index 0 is never examined. If startIndex is below 1 the range is empty and the slice
		// below starts at index 1; for example, findStartIndex returning 0 gives -1, and every
		// duty record from index 1 on is saved.
		for (int index : RangesKt.downTo(startIndex, 1)) {
			if (hosList.get(index).isAffectingDutyStatus()) {
				firstDutyIndex = index;
				break;
			}
		}

		// The same fallback to index 1 applies when no earlier record affects duty status.
		List<? extends IDriverHistory> start = CollectionsKt.slice(hosList,
				RangesKt.until(Math.max(firstDutyIndex != null ? firstDutyIndex : 1, 1), hosList.size()));
		ArrayList<IDriverHistory> dutyRecords = new ArrayList<>();

		for (IDriverHistory element : start) {
			if (element.isAffectingDutyStatus()) {
				dutyRecords.add(element);
			}
		}

		for (IDriverHistory history : dutyRecords) {
			saveCalc(history);
		}

	}

	private final void saveCalc(IDriverHistory history) {
		// Shares the lock exposed by the calc sync adapter, so the read, compare and write below
		// run as one step with respect to any other holder of that lock.
		synchronized (DriverCalcSyncAdapter.companion.getLock()) {
			ICalc calc = history.getCalc();
			if (calc != null) {
				SortedSet<IDriverViolation> violations = calc.getViolations();

				// A calc without violations and times is treated as no calc
				if (violations != null && violations.size() == 0 && calc.getStartTime() == null && calc.getEndTime() == null && calc.getCalcTime() == null) {
					calc = null;
				}
			}


			IDriverCalc calcDb = calcDbHelper.findByDriverHistoryId(history.getId());
			// With no calc but a stored row, the row is marked for deletion rather than removed.
			// With a calc but no row, a copy is marked dirty as a new row. With neither, nothing
			// is written.
			if (calc == null && calcDb != null) {
				calcDbHelper.markDeleting(calcDb, userSession);
			} else if (calc != null && calcDb == null) {
				DriverCalc calcCopy = new DriverCalc(calc);

				calcDbHelper.markDirty(calcCopy, userSession);
			} else if (calc != null) {
				if (calcDb == null) {
					Intrinsics.throwNpe();
				}

				// Only a changed calc is written. The copy keeps the stored row's ID, last-changed
				// date and server ID, so the update targets the same row and server record.
				if (!calc.isSameAs(calcDb)) {
					DriverCalc calcCopy = new DriverCalc(calc);
					calcCopy.setId(calcDb.getId());
					calcCopy.setLastChangedDate(calcDb.getLastChangedDate());
					calcCopy.setServerId(calcDb.getServerId());
					calcDbHelper.markDirty(calcCopy, userSession);
				}
			}
		}
	}
}
