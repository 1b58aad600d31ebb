/*
 * Click handler that resets every area in a list to neutral, unless the DVIR is certified, in
 * which case it only shows the uncertify dialog. Each reset flags the area's cached form as DIRTY,
 * saves the form and marks the fragment dirty, then shows the passAllButton field and hides the
 * holder's pass-all button, the reverse of the swap in MarkAreasCompleteListener.
 */
package com.solnonia.vtlib.form.perform;

import android.view.View;
import android.widget.Button;

import com.solnonia.hos.model.impl.RestState;
import com.solnonia.vtlib.model.impl.DvirArea;
import com.solnonia.vtlib.model.impl.DvirForm;

import java.util.Iterator;
import java.util.List;

final class MarkAreasPendingListener implements View.OnClickListener {
    final DvirBaseFragment fragment;
    final List areas;
    final Button passAllButton;
    final DvirBaseFragment.DvirAreaHolder holder;

    @Override
    public final void onClick(View view) {
        if (fragment.getDvir().isCertified()) {
            fragment.showUncertifyDialog();
        } else {
            Iterator iterator = areas.iterator();
            while (iterator.hasNext()) {
                DvirArea area = (DvirArea) iterator.next();
                fragment.getDvirUtil().resetAreaToNeutral(area);
                DvirForm dvir = fragment.getDvirCache().getForm(area.getDvirFormId());
                // With no cached form, the area is still reset but nothing is saved.
                if (dvir != null) {
                    dvir.setRestState(RestState.DIRTY);
                    fragment.getDvirUtil().getDvirFormDbHelper().update(dvir);
                    fragment.setDirty(true);
                }
                // An empty list leaves both buttons as they were.
                passAllButton.setVisibility(View.VISIBLE);
                holder.getPassAllButton().setVisibility(View.GONE);
            }
        }
    }

    MarkAreasPendingListener(DvirBaseFragment dvirFragment, List areaList, Button button, DvirBaseFragment.DvirAreaHolder areaHolder) {
        super();
        this.fragment = dvirFragment;
        this.areas = areaList;
        this.passAllButton = button;
        this.holder = areaHolder;
    }
}
