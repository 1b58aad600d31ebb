/*
 * Wraps a Kotlin no-argument function as a Runnable so it can be posted to an Android Handler.
 */
package app.eld.malfunction;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

final class PostedAction implements Runnable {
    private final Function0<Unit> action;

    PostedAction(Function0<Unit> action) {
        this.action = action;
    }

    @Override
    public final void run() {
        this.action.invoke();
    }
}
