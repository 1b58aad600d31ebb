package jobs;

import android.accounts.Account;
import android.app.Application;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The system's sync manager as in StartApp.HostSyncManager, but it binds the declared sync adapter service once (on
 * the main thread, see bind()) and then starts each requested sync on it from any thread, as the system does; the
 * sync runs on the adapter's own thread.
 */
@Implements(ContentResolver.class)
public class BoundSyncManager extends ShadowContentResolver {

    private static volatile ISyncAdapter adapter;
    private static final java.util.Set<String> waiting = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private static final java.util.Set<Object> running = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** True while no sync runs or waits to run again. */
    public static boolean idle() {
        return running.isEmpty() && waiting.isEmpty();
    }

    /** Binds the sync adapter service; call on the main thread before the app requests a sync. */
    static void bind() throws Exception {
        waiting.clear(); // what an earlier test's app left (the main looper that held its retries is new)
        running.clear();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("android.content.SyncAdapter").setPackage(app.getPackageName());
        for (ResolveInfo ri : app.getPackageManager().queryIntentServices(intent, 0)) {
            intent.setClassName(app, ri.serviceInfo.name);
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(ri.serviceInfo.name);
            IBinder binder = Robolectric.buildService(cls, intent).create().get().onBind(intent);
            adapter = ISyncAdapter.Stub.asInterface(binder);
        }
    }

    @Resetter
    public static void unbind() {
        adapter = null;
        waiting.clear();
        running.clear();
    }

    @Implementation
    protected static void requestSync(Account account, String authority, Bundle extras) {
        if (adapter == null) {
            throw new IllegalStateException("sync adapter not bound");
        }
        try {
            ShadowBinder.setCallingUid(android.os.Process.SYSTEM_UID); // the sync manager is the system
            Object sync = new Object();
            ISyncAdapter bound = adapter;
            running.add(sync);
            adapter.startSync(new ISyncContext.Stub() {
                @Override
                public void sendHeartbeat() {
                }

                @Override
                public void onFinished(SyncResult result) {
                    System.out.println("-- sync of " + account.name + " finished: " + result);
                    // The system runs the request again once the running one ends, once for equal requests (not for an
                    // earlier test's app: its retry would never run, and the test would never be idle).
                    String again = account.name + authority + extras;
                    if (result.syncAlreadyInProgress && adapter == bound && waiting.add(again)) {
                        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> {
                            waiting.remove(again);
                            if (adapter != null) {
                                requestSync(account, authority, extras);
                            }
                        }, 1000);
                    }
                    running.remove(sync);
                }
            }, authority, account, extras == null ? new Bundle() : extras);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            ShadowBinder.reset();
        }
    }
}
