/*
 * Filters the DVIR history by the equipment chosen in a spinner, storing the choice on the
 * fragment before applying it.
 */
package com.solnonia.drivertraq.dvir;

import android.view.View;
import android.widget.AdapterView;

import com.solnonia.vtlib.util.extensions.OnItemSelectedCompat;

import java.util.List;

public final class SpinnerItemListener implements OnItemSelectedCompat {
    final List equipmentList;
    final DvirHistoryFragment fragment;

    SpinnerItemListener(DvirHistoryFragment fragment, List list) {
        this.fragment = fragment;
        this.equipmentList = list;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
        // The spinner position indexes straight into equipmentList, so the list must hold Strings
        // in the same order as the spinner's items.
        DvirHistoryFragment.setSelectedEquipment(this.fragment, (String) this.equipmentList.get(pos));
        // The filter reads the value just stored, so the store has to come first.
        DvirHistoryFragment.getDvirHistoryExpandableAdapter(this.fragment).filterByEquipment(DvirHistoryFragment.getSelectedEquipment(this.fragment));
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        OnItemSelectedCompat.DefaultImpls.onNothingSelected(this, adapterView);
    }
}
