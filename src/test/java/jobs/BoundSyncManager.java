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

    /** Binds the sync adapter service; call on the main thread before the app requests a sync. */
    static void bind() throws Exception {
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
    }

    @Implementation
    protected static void requestSync(Account account, String authority, Bundle extras) {
        if (adapter == null) {
            throw new IllegalStateException("sync adapter not bound");
        }
        try {
            ShadowBinder.setCallingUid(android.os.Process.SYSTEM_UID); // the sync manager is the system
            adapter.startSync(new ISyncContext.Stub() {
                @Override
                public void sendHeartbeat() {
                }

                @Override
                public void onFinished(SyncResult result) {
                    System.out.println("-- sync of " + account.name + " finished: " + result);
                }
            }, authority, account, extras == null ? new Bundle() : extras);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            ShadowBinder.reset();
        }
    }
}
