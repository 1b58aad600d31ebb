package com.solnonia.hvat.workorder;

import android.view.View;
import android.widget.AdapterView;

import com.solnonia.vtlib.model.impl.JobSite;

/**
 * Applies job site spinner choices to the edited work order. Position 0 is an entry ahead of the
 * list, so position n maps to jobSites index n−1, e.g. position 3 reads jobSites.get(2).
 */
class JobSiteSpinnerListener implements AdapterView.OnItemSelectedListener {

    final WorkOrderAddOrEditFragment fragment;
    /**
     * True until the first callback, so the position-0 selection fired when the spinner is first
     * populated does not open the job site editor.
     */
    boolean initialSelection = true;
    
    JobSiteSpinnerListener(WorkOrderAddOrEditFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    	if (!initialSelection && position == 0) {
            fragment.openJobSiteEditor();
    	} else if (position > 0) {
            JobSite js = fragment.jobSites.get(position - 1);
            fragment.workOrder.setJobSiteId(js.getId());
            fragment.jobSiteNameView.setText(js.getName());
            fragment.jobSiteNoteView.setText(js.getNote());
    	}
    	initialSelection = false;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
