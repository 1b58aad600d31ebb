/*
 * Binds the media logic to the work-order media table's URI and columns, so WorkOrderProvider can
 * load and save each work order's media.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.Context;

import com.solnonia.vtlib.provider.VtContract;
import com.solnonia.vtlib.provider.dvir.MediaProvider;

public final class WorkOrderMediaDbHelper extends MediaProvider {
    public WorkOrderMediaDbHelper(Context context) {
        super(context, VtContract.MediaWorkorderTable.accessor.getUri(),
                VtContract.MediaWorkorderTable.accessor.getColumns());
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
    }
}
