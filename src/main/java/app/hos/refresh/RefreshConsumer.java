package app.hos.refresh;

import androidx.core.app.NotificationManagerCompat;

import io.reactivex.functions.Consumer;

/**
 * On each timer tick, calls cancel(0) on the held target. The tick value itself is ignored.
 */
final class RefreshConsumer<T> implements Consumer<Long> {
    @Override
    public final void accept(Long tick) {
        this.target.cancel(0);
    }

    RefreshConsumer(NotificationManagerCompat target) {
        this.target = target;
    }

    final NotificationManagerCompat target;
}
