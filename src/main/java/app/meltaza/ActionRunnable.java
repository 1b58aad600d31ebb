/*
 * Adapts a no-argument Kotlin function to Runnable so it can be posted to a View. run invokes the
 * function and drops its result.
 */
package app.meltaza;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

final class ActionRunnable  implements Runnable {
    @Override
    public final void run() {
        this.action.invoke();
    }

    ActionRunnable( Function0 action) {
        this.action = action;
    }

    private final  Function0<Unit> action;
}
