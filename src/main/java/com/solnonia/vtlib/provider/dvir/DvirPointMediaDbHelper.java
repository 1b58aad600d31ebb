/*
 * A media provider bound to the DVIR point-to-media table's URI and columns; it adds no behaviour
 * of its own.
 */
package com.solnonia.vtlib.provider.dvir;

import android.content.Context;

import com.solnonia.vtlib.provider.VtContract;

public final class DvirPointMediaDbHelper extends MediaProvider {

    public DvirPointMediaDbHelper(Context context) {
        super(context, VtContract.DvirPointToMediaTable.accessor.getUri(), VtContract.DvirPointToMediaTable.accessor.getColumns());
    }

}
