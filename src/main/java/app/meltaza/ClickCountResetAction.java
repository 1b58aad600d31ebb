/*
 * No-argument function that sets the host listener's click count back to zero, which lets its next
 * click through. It returns Unit.
 */
package app.meltaza;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ClickCountResetAction extends Lambda implements Function0 {
    @Override
    public Object invoke() {
        resetClickCount();
        return Unit.INSTANCE;
    }

    public final void resetClickCount(){
        DebouncedClickListener.setClickCount(this.host, 0);
    }

    ClickCountResetAction(DebouncedClickListener host) {
        // Arity 0, since invoke takes no arguments.
        super(0);
        this.host = host;
    }

    final  DebouncedClickListener host;
}
