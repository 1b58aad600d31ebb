/*
 * Click handler that starts StartMainActivity from the drawer activity, with the boolean extra
 * is_add_codriver set to true in a Bundle; the drawer is both the context and the launcher.
 */
package com.solnonia.hvat.main_activity_drawer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solnonia.vtlib.authentication.StartMainActivity;

final class AddCodriverClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View it) {
        Intent i = new Intent(this.drawer, StartMainActivity.class);
        Bundle b = new Bundle();
        b.putBoolean("is_add_codriver", true);
        i.putExtras(b);
        this.drawer.startActivity(i);
    }

    AddCodriverClickListener(MainActivityDrawer drawer) {
        this.drawer = drawer;
    }

    final MainActivityDrawer drawer;
}
