/*
 * Opens the overflow popup for one inspection row, inflating the inspection menu and routing
 * choices to DvirMenuItemClickListener. Before the popup shows, Remove is enabled only for an
 * uncertified inspection whose daily log is unlocked. Email is enabled only for a certified one.
 */
package com.solnonia.drivertraq.dvir;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import app.R;

import com.solnonia.vtlib.model.impl.Dvir;

final class DvirMenuClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View it) {
        PopupMenu popup = new PopupMenu(this.viewHolder.fragment.getActivity(), it);
        MenuInflater inflater = popup.getMenuInflater();
        int menuRes = R.menu.inspection_overflow_menu;
        Menu menu = popup.getMenu();
        inflater.inflate(menuRes, menu);
        popup.setOnMenuItemClickListener(new DvirMenuItemClickListener(this));
        MenuItem removeItem = popup.getMenu().findItem(R.id.remove);
        MenuItem emailItem;
        boolean enabled;
        // certified or locked inspections cannot be removed
        if (this.dvir.isCertified()) {
            enabled = false;
        } else {
            // Reached only for an uncertified inspection, whose daily log's lock state then
            // decides.
            enabled = !SelectDvirFormFragment.getDaily(this.viewHolder.fragment).isLocked();
        }

        removeItem.setEnabled(enabled);
        emailItem = popup.getMenu().findItem(R.id.email);
        // Email follows the certified flag directly, the opposite of Remove for certified
        // inspections.
        enabled = this.dvir.isCertified();
        emailItem.setEnabled(enabled);
        popup.show();
    }

    DvirMenuClickListener(SelectDvirFormFragment.DvirListArrayAdapter listArrayAdaptr, Dvir dvir) {
        super();
        this.viewHolder = listArrayAdaptr;
        this.dvir = dvir;
    }

    /**
     * The adapter's fragment supplies the popup's context and, through the item listener, every
     * action.
     */
    final SelectDvirFormFragment.DvirListArrayAdapter viewHolder;
    final Dvir dvir;
}
