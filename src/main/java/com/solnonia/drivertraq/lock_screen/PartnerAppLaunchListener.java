/*
 * Click handler that starts the partner navigation app through an intent whose action comes from a
 * string resource. If no activity can handle that action, it shows an error dialog and logs the
 * failure instead.
 */
package com.solnonia.drivertraq.lock_screen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import app.StringRes;
import app.dialogs.ErrorDialogFragment;

final class PartnerAppLaunchListener implements View.OnClickListener {
    final LockScreenWarningActivity activity;

    PartnerAppLaunchListener(LockScreenWarningActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View it) {
        try {
            Intent intent = new Intent(activity.getString(StringRes.partner_app_navigation_launch_activity));
            // NEW_TASK lets the launched activity start in its own task instead of joining the
            // lock screen's task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            final String errorMsg = activity.getString(StringRes.partner_app_navigation_error_message);
            ErrorDialogFragment ed = ErrorDialogFragment.Companion.newInstance(errorMsg);
            ed.show(activity.getSupportFragmentManager(), "ActivityNotFoundError");

            Log.e(LockScreenWarningActivity.getTag(activity), e.getLocalizedMessage());
        }

    }
}
