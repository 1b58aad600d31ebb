/*
 * Handles a tap on a work order's navigate action. It first records the order as assigned through
 * the adapter, then asks for turn-by-turn navigation to the job site's full address. If no app
 * resolves that URI, it falls back to a maps web URL built from latitude and longitude. If that
 * also resolves to nothing, it shows a short toast and starts no activity.
 */
package com.solnonia.hvat.workorder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.solnonia.vtlib.model.impl.JobSite;
import com.solnonia.vtlib.model.impl.WorkOrder;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

final class NavigateToJobSiteClickListener implements View.OnClickListener {
    
    final WorkOrder workOrder;
    final WorkOrderListFragment.WorkOrderCursorAdapter holder;
    final JobSite jobSite;
    
    @Override
    public final void onClick(View view) {
        // The assignment runs before any resolution check, so it happens even when no app is
        // found.
        WorkOrderListFragment.WorkOrderCursorAdapter.onOrderAssigned(this.holder, workOrder);
        
        Intent maps = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + jobSite.getFullAddress()));
        Activity activity = this.holder.this$0.requireActivity();
        Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
        // resolveActivity returns null when no installed activity handles the intent.
        if (maps.resolveActivity(activity.getPackageManager()) == null) {
            // No navigation app; fall back to a maps URL for the coordinates
            Object[] objArr = {jobSite.getLatitude(), jobSite.getLongitude()};
            // Each coordinate is formatted with %s, so latitude 45.5 and longitude -73.6 give
            // daddr=45.5,-73.6.
            String mapUrl = String.format("http://maps.google.com/maps?daddr=%s,%s", Arrays.copyOf(objArr, objArr.length));
            Intrinsics.checkExpressionValueIsNotNull(mapUrl, "java.lang.String.format(format, *args)");
            maps = new Intent(Intent.ACTION_VIEW, Uri.parse(mapUrl));
            Activity activity1 = this.holder.this$0.requireActivity();
            Intrinsics.checkExpressionValueIsNotNull(activity1, "requireActivity()");
            if (maps.resolveActivity(activity1.getPackageManager()) == null) {
                Toast.makeText(this.holder.this$0.requireActivity(), "No navigation applications found.", 
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Reached with either the navigation intent or the web fallback, whichever resolved.
        this.holder.this$0.requireActivity().startActivity(maps);
    }

    NavigateToJobSiteClickListener(WorkOrderListFragment.WorkOrderCursorAdapter holder, WorkOrder workOrder,
                                   JobSite jobSite) {
        this.holder = holder;
        this.workOrder = workOrder;
        this.jobSite = jobSite;
    }
}
