/*
 * Base click listener that forwards only the first click of a burst to onSingleClick. Each click
 * raises a counter. When the counter reaches 1, the subclass handler runs, and a reset of the
 * counter to zero is then posted to the view after the configured delay, even if the handler
 * throws. Clicks before that reset are ignored. The static accessors let ClickCountResetAction
 * clear the counter.
 */
package app.meltaza;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class DebouncedClickListener
        implements View.OnClickListener {

    public static final int getClickCount(DebouncedClickListener listener) {
        return listener.clickCount;
    }

    public static final void setClickCount(DebouncedClickListener listener, int clickCount) {
        listener.clickCount = clickCount;
    }

    @Override
    public void onClick(View view) {
        clickCount++;
        // Second and later clicks before the reset fall through. With the default of 150 ms, a
        // double tap 80 ms apart runs onSingleClick once.
        if (clickCount == 1) {
            try{
                onSingleClick(view);
            }finally {
                Function0<Unit> action = this.resetClickCountRunnable;
                Object actionRunnable = action;
                if (action != null) {
                    actionRunnable = new ActionRunnable(action);
                }

                // Reset the click count after a given delay
                view.postDelayed((Runnable) actionRunnable, this.clickDelayedMs);
            }
        }
    }

    protected DebouncedClickListener(long clickDelayedMs) {
        this.clickDelayedMs = clickDelayedMs;
        this.resetClickCountRunnable = new ClickCountResetAction(this);
    }

    protected DebouncedClickListener(){
        // Mask bit 1 selects the 150 ms default, so the no-argument constructor waits 150 ms
        // rather than 0.
        this(0L, 1, null);
    }

    protected abstract void onSingleClick(View view);

    public DebouncedClickListener(long clickDelayedMs, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? 150L : clickDelayedMs);
    }

    private  int clickCount;
    private final  long clickDelayedMs;
    private final  Function0<Unit> resetClickCountRunnable;
}
