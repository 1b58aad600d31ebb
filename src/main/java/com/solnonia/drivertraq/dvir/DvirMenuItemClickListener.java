/*
 * Carries out the popup choice for one inspection row. It reads the inspection and the fragment
 * from the DvirMenuClickListener that created it. View opens the inspection, and Remove asks the
 * fragment to confirm the deletion. Email either mails an existing PDF or has the report fragment
 * build one.
 */
package com.solnonia.drivertraq.dvir;

import android.view.MenuItem;
import android.widget.PopupMenu;

import app.R;
import app.belrovan.pdf.DvirReportFragment;

import com.solnonia.vtlib.model.impl.Dvir;
import com.solnonia.vtlib.util.DvirManager;

final class DvirMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        DvirReportFragment reportFragment;
        Dvir dvir;
        if (menuItem.getItemId() == R.id.view) {
            SelectDvirFormFragment fragment = this.holder.viewHolder.fragment;
            dvir = this.holder.dvir;
            SelectDvirFormFragment.startDvirInspection(fragment, dvir);
        } else if (menuItem.getItemId() == R.id.email) {
            DvirManager dvirUtil = this.holder.viewHolder.fragment.getDvirUtil();
            dvir = this.holder.dvir;
            // If a PDF is available for this session, it is emailed at once. Otherwise the report
            // fragment is given this inspection and asked to generate the PDF. Nothing happens
            // when that fragment is null.
            if (dvirUtil.isPdfAvailable(dvir, this.holder.viewHolder.fragment.getUserSession())) {
                DvirManager mailer = this.holder.viewHolder.fragment.getDvirUtil();
                dvir = this.holder.dvir;
                mailer.emailDvir(dvir, this.holder.viewHolder.fragment.getUserSession());
            } else {
                reportFragment = SelectDvirFormFragment.getDvirFormsFragment(this.holder.viewHolder.fragment);
                if (reportFragment != null) {
                    dvir = this.holder.dvir;
                    reportFragment.setDvir(dvir);
                    if (reportFragment != null) {
                        reportFragment.generatePdf();
                    }
                }
            }
        } else if (menuItem.getItemId() == R.id.remove) {
            SelectDvirFormFragment fragment = this.holder.viewHolder.fragment;
            dvir = this.holder.dvir;
            SelectDvirFormFragment.confirmDeleteDvir(fragment, dvir);
        }

        // Every click is reported as handled, including item ids that match none of the three
        // branches.
        return true;
    }

    DvirMenuItemClickListener(DvirMenuClickListener outer) {
        super();
        this.holder = outer;
    }

    final DvirMenuClickListener holder;
}
