package app.hos.refresh;

import androidx.core.app.m;

import io.reactivex.functions.Consumer;

/**
 * On each timer tick, calls a(0) on the held target. The tick value itself is ignored.
 */
final class RefreshConsumer<T> implements Consumer<Long> {
    @Override
    public final void accept(Long tick) {
        this.target.a(0);
    }

    RefreshConsumer(m target) {
        this.target = target;
    }

    final m target;
}
