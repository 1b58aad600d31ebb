package app.data.observer;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Tells its ModelObserver to look for a newer stored version whenever the watched content changes.
 */
final class ContentChangeObserver extends ContentObserver {

    private final ModelObserver<?> owner;

    ContentChangeObserver(ModelObserver<?> owner, Handler handler) {
        super(handler);
        this.owner = owner;
    }

    @Override
    public void onChange(boolean selfChange) {
        owner.reload();
    }
}
