/*
 * Forwards touches on a row's form spinner to the adapter's selection listener, passing that row's
 * spinner and the event.
 */
package com.solnonia.drivertraq.dvir;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

final class SpinnerTouchListener implements View.OnTouchListener {
    final AssetDvirSelectionAdapter adapter;
    final AssetDvirSelectionAdapter.AssetRowHolder holder;

    SpinnerTouchListener(AssetDvirSelectionAdapter assetDvirSelectionAdapter, AssetDvirSelectionAdapter.AssetRowHolder assetRowHolder) {
        this.adapter = assetDvirSelectionAdapter;
        this.holder = assetRowHolder;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        AssetDvirSelectionAdapter.SelectionListener selectionListener = AssetDvirSelectionAdapter.getListener(this.adapter);
        // With no listener set, the touch is still swallowed.
        if (selectionListener != null) {
            Spinner dvirFormSpinner = this.holder.getDvirFormSpinnerView();
            selectionListener.onSpinnerTouched(dvirFormSpinner, event);
        }
        // Returning true consumes the event, so the spinner's own touch handling, including
        // opening its dropdown, doesn't run.
        return true;
    }
}
