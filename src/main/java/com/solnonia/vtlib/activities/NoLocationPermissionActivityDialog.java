/*
 * Tells the user that location permission is turned off and offers a single OK button that
 * finishes the activity. Because the dialog cannot be cancelled by Back or by a touch outside, OK
 * is the only way out. The dialog is rebuilt in each onStart and dismissed in onStop.
 */
package com.solnonia.vtlib.activities;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.StringRes;

public class NoLocationPermissionActivityDialog extends AppCompatActivity {

    private Dialog dialog;

    @Override
    protected void onStart() {
        super.onStart();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StringRes.warning).setMessage(StringRes.location_permission_turned_off_message).setCancelable(false).setPositiveButton(StringRes.ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                NoLocationPermissionActivityDialog.this.finish();
            }
        });
        this.dialog = builder.create();
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.dialog.dismiss();
    }
}
