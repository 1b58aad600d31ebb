/*
 * Watches one stored model for newer versions and passes each new version number to a listener. A
 * constructor captures the model id and the last known version. register checks the store once,
 * then subscribes the ContentChangeObserver to the URI from loadAuthority. reload compares the
 * stored version with the known one and advances it before notifying; unregister stops the
 * notifications.
 */
package app.data.observer;

import android.content.ContentResolver;
import android.os.Handler;

import com.solnonia.hos.model.IModel;
import com.solnonia.vtlib.provider.dao.BaseDao;

import kotlin.jvm.internal.Intrinsics;

public final class ModelObserver<T extends IModel> {

    private final ContentChangeObserver observer;
    private final ContentResolver resolver;
    private final BaseDao<T> dbHelper;
    /**
     * Zero or less means there is no model to watch, and register then does nothing.
     */
    private long modelId;
    private long modelVersion;
    private DataChangedListener listener;

    public interface DataChangedListener {
        void onDataChanged(long modelId, long modelVersion);
    }

    public ModelObserver(ContentResolver contentResolver, BaseDao<T> dbHelper, T currentModel, DataChangedListener dataChangedListener) {
        Intrinsics.checkParameterIsNotNull(contentResolver, "contentResolver");
        Intrinsics.checkParameterIsNotNull(dbHelper, "dbHelper");
        Intrinsics.checkParameterIsNotNull(dataChangedListener, "dataChangedListener");
        // new Handler() binds to the calling thread's Looper, so this constructor must run on a
        // thread that has one.
        observer = new ContentChangeObserver(this, new Handler());

        if (currentModel == null) {
            modelId = 0L;
            modelVersion = 0L;
        } else {
            modelId = currentModel.getId();
            modelVersion = currentModel.getVersionNum();
        }

        resolver = contentResolver;
        this.dbHelper = dbHelper;
        this.listener = dataChangedListener;
    }

    public ModelObserver(ContentResolver contentResolver, BaseDao<T> dbHelper, long modelId, long modelVersion,
                         DataChangedListener dataChangedListener) {
        Intrinsics.checkParameterIsNotNull(contentResolver, "contentResolver");
        Intrinsics.checkParameterIsNotNull(dbHelper, "dbHelper");
        Intrinsics.checkParameterIsNotNull(dataChangedListener, "dataChangedListener");
        observer = new ContentChangeObserver(this, new Handler());

        this.resolver = contentResolver;
        this.dbHelper = dbHelper;
        this.modelId = modelId;
        this.modelVersion = modelVersion;
        this.listener = dataChangedListener;
    }

    public final void unregister() {
        resolver.unregisterContentObserver(observer);
    }

    public final void register() {
        // Reloads before subscribing so that a change made since the known version was read is
        // still reported once.
        if (modelId > 0) {
            reload();
            // With notifyForDescendants false, only changes reported for this exact URI reach the
            // observer.
            resolver.registerContentObserver(dbHelper.loadAuthority(), false, observer);
        }
    }

    // Notifies the listener when the stored model has a newer version than the one known here.
    final void reload() {
        Long newerVersion = dbHelper.getVersionNumIfNewer(modelId, modelVersion);

        if (newerVersion != null) {
            // Stored before notifying, so the listener sees the new version and later reloads
            // compare against it: with 3 known and 5 stored, the listener gets onDataChanged(id,
            // 5).
            modelVersion = newerVersion;

            if (listener != null) {
                listener.onDataChanged(modelId, modelVersion);
            }
        }
    }
}
