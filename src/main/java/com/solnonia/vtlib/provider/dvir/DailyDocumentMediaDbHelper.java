/*
 * Media helper for the daily document media table: it passes that table's URI and column list to
 * MediaProvider and adds no behaviour of its own.
 */
package com.solnonia.vtlib.provider.dvir;

import android.content.Context;

import com.solnonia.vtlib.provider.VtContract;

public final class DailyDocumentMediaDbHelper extends MediaProvider {

    /**
     * Initializes an instance
     *
     * @param context the context
     */
    public DailyDocumentMediaDbHelper(Context context) {
        super(context, VtContract.MediaDriverDailyDocumentTable.getUri(), VtContract.MediaDriverDailyDocumentTable.getColumns());
    }
}
