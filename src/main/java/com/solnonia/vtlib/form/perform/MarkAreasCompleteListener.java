/*
 * Click handler that passes every area in a list at once, unless the DVIR is certified, in which
 * case it only shows the uncertify dialog. For each area it marks the area passed, flags the
 * area's cached form as DIRTY, saves the form through the form database helper and marks the
 * fragment dirty, then hides the pending button and shows the holder's pass-all button.
 */
package com.solnonia.vtlib.form.perform;

import android.view.View;
import android.widget.Button;

import com.solnonia.hos.model.impl.RestState;
import com.solnonia.vtlib.model.impl.DvirArea;
import com.solnonia.vtlib.model.impl.DvirForm;

import java.util.Iterator;
import java.util.List;

final class MarkAreasCompleteListener implements View.OnClickListener {
    final DvirBaseFragment fragment;
    final List areas;
    final Button pendingPassAllButton;
    final DvirBaseFragment.DvirAreaHolder dvirAreaHolder;

    @Override
    public final void onClick(View view) {
        if (fragment.getDvir().isCertified()) {
            fragment.showUncertifyDialog();
        } else {
            Iterator iterator = areas.iterator();
            while (iterator.hasNext()) {
                DvirArea area = (DvirArea) iterator.next();
                fragment.getDvirUtil().markAreaPassed(area);
                DvirForm dvir = fragment.getDvirCache().getForm(area.getDvirFormId());
                // A form missing from the cache still has its area marked, but nothing is saved
                // for it.
                if (dvir != null) {
                    dvir.setRestState(RestState.DIRTY);
                    fragment.getDvirUtil().getDvirFormDbHelper().update(dvir);
                    fragment.setDirty(true);
                }
                // The buttons change inside the loop, so an empty list changes nothing.
                pendingPassAllButton.setVisibility(View.GONE);
                dvirAreaHolder.getPassAllButton().setVisibility(View.VISIBLE);
            }
        }
    }

    MarkAreasCompleteListener(DvirBaseFragment dvirFragment, List areaList, Button button, DvirBaseFragment.DvirAreaHolder areaHolder) {
        super();
        this.fragment = dvirFragment;
        this.areas = areaList;
        this.pendingPassAllButton = button;
        this.dvirAreaHolder = areaHolder;
    }
}
