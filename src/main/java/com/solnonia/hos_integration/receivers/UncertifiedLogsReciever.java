/*
 * Answers a request for the number of uncertified logs as of the driver's current day. The count
 * is broadcast as JSON on the request action with "_RESULT" appended.
 */
package com.solnonia.hos_integration.receivers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.util.DriverDailyUtil;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public final class UncertifiedLogsReciever extends AbstractReceiver {
    private final Gson gson;

    public UncertifiedLogsReciever(Context context, Intent intent, IUserSession userSession, Gson gson) {
        super(context, intent, userSession);
        this.gson = gson;
    }

    @Override
    public void execute() {
        // The current time is turned into a local date by the session's HOS algorithm before
        // counting.
        LocalDate today = getUserSession().getHosAlgorithm().getLocalDate(DateTime.now());
        int uncertifiedLogsCount = DriverDailyUtil.Companion.getUncertifiedLogCount(getUserSession(), today);
        Intent intent = new Intent(getIntent().getAction() + "_RESULT");
        UncertifiedLogsJSON uncertifiedLogsJSON = new UncertifiedLogsJSON(uncertifiedLogsCount);
        // Gson uses the field name as the key, so a count of 3 becomes {"numUncertifiedlogs":3}.
        // Renaming the field changes what receivers read.
        intent.putExtra("HOS_EXTRA_UNCERTIFIED_LOGS_NUM_JSON", gson.toJson(uncertifiedLogsJSON));
        getContext().sendBroadcast(intent);
    }

    public static final class UncertifiedLogsJSON {

        private final int numUncertifiedlogs;

        public UncertifiedLogsJSON(int numUncertifiedlogs) {
            this.numUncertifiedlogs = numUncertifiedlogs;
        }

        @Override
        public String toString() {
            return "UncertifiedLogsJSON(numUncertifiedlogs=" + this.numUncertifiedlogs + ")";
        }

        @Override
        public int hashCode() {
            // The count itself is the hash, so equal objects always have equal hashes.
            return this.numUncertifiedlogs;
        }

        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof UncertifiedLogsJSON) {
                    UncertifiedLogsJSON json = (UncertifiedLogsJSON) o;
                    if (this.numUncertifiedlogs == json.numUncertifiedlogs) {
                        return true;
                    }
                }
                return false;
            } else {
                return true;
            }
        }
    }
}
