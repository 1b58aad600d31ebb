/*
 * Dialog button handler for an AppVersionTooOldDialog that passes the host activity's application
 * context to that dialog's static openAppStore helper.
 */
package app.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

final class SaveClickListener implements DialogInterface.OnClickListener {

    final AppVersionTooOldDialog fragment;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppVersionTooOldDialog fragment = this.fragment;
        Activity activity = fragment.getActivity();
        // A click after the fragment has left its activity stops here with a NullPointerException
        // and never reaches openAppStore.
        if (activity == null) {
            throw new NullPointerException();
        }
        Context applicationContext = activity.getApplicationContext();
        AppVersionTooOldDialog.openAppStore(fragment, applicationContext);
    }

    SaveClickListener(AppVersionTooOldDialog fragment) {
        this.fragment = fragment;
    }
}
