/*
 * Ignores the Disposable it receives and removes any pending message with code 2 from the host's
 * refresh handler, which is the same code that ScheduleRefreshTask posts.
 */
package app.hos.refresh;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

final class CancelRefreshConsumer<T> implements Consumer<Disposable> {
    @Override
    public final void accept(Disposable disposable) {
        HosTileFragment.getRefreshHandler(this.host).removeMessages(2);
    }

    CancelRefreshConsumer(HosTileFragment host) {
        this.host = host;
    }

    final HosTileFragment host;
}
