/*
 * A media provider bound to the DVIR signature table's URI and column set; it adds no behaviour of
 * its own.
 */
package com.solnonia.vtlib.provider.dvir;

import android.content.Context;

import com.solnonia.vtlib.provider.VtContract;

public final class DvirAreaMediaDbHelper extends MediaProvider {

    public DvirAreaMediaDbHelper(Context context) {
        super(context, VtContract.DvirSignatureTable.accessor.getUri(), VtContract.DvirSignatureTable.accessor.getColumns());
    }

}
