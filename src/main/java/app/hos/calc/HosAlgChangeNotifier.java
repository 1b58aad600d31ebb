/*
 * Runnable that hands one changed algorithm to each listener the manager holds, calling them in
 * iteration order on whichever thread runs it.
 */
package app.hos.calc;

import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.OnHosAlgChangeListener;


final class HosAlgChangeNotifier implements Runnable {
    final IHosAlgorithm algorithm;
    final HosAlgUpdateManagerImpl manager;

    @Override
    public final void run() {
        // The listener collection is fetched when run executes, not when the notifier is built.
        for (OnHosAlgChangeListener listener : HosAlgUpdateManagerImpl.getChangeListeners(this.manager)) {
            listener.onHosAlgChanged(this.algorithm);
        }
    }

    HosAlgChangeNotifier(HosAlgUpdateManagerImpl manager, IHosAlgorithm algorithm) {
        this.manager = manager;
        this.algorithm = algorithm;
    }
}
