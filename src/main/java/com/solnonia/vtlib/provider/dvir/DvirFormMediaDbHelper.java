/*
 * A media provider bound to the DVIR form-to-media map table's URI and columns; it adds no
 * behaviour of its own.
 */
package com.solnonia.vtlib.provider.dvir;

import android.content.Context;

import com.solnonia.vtlib.provider.VtContract;

public final class DvirFormMediaDbHelper extends MediaProvider {

    public DvirFormMediaDbHelper(Context context) {
        super(context, VtContract.DvirFormMediaMapTable.accessor.getUri(), VtContract.DvirFormMediaMapTable.accessor.getColumns());
    }

}
