/*
 * Whatever view is clicked, calls the activity's showMalfsOrDiagsDialog with false.
 */
package com.solnonia.vtlib.util;

import android.view.View;

final class MalfsDiagsClickListener implements android.view.View.OnClickListener {

    MalfsDiagsClickListener(VtActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.showMalfsOrDiagsDialog(false);
    }

    final VtActivity activity;
}
