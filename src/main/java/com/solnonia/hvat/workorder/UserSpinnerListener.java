/*
 * Copies the user spinner choice into the edited work order's user server id.
 */
package com.solnonia.hvat.workorder;

import android.view.View;
import android.widget.AdapterView;

import com.solnonia.vtlib.model.impl.User;

class UserSpinnerListener implements AdapterView.OnItemSelectedListener {
    
    final WorkOrderAddOrEditFragment fragment;
    
    UserSpinnerListener(WorkOrderAddOrEditFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the entry ahead of the user list and clears the assignment with null.
        // Position n maps to users index n−1, e.g. position 2 reads users.get(1).
        if (position == 0) {
            fragment.workOrder.setUserServerId((Long) null);
        } else {
            User user = fragment.users.get(position - 1);
            fragment.workOrder.setUserServerId(Long.valueOf(user.getServerId()));
        }
    }
    
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
