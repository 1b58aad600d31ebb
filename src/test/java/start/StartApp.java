/*
 * Walks the app's start under Robolectric and prints each screen to the console. start() launches
 * the launcher intent, then loops on waitForNext, which idles the main looper and returns either
 * the next intent the app started or null after a quiet spell. Each intent goes through Task,
 * which keeps a back stack of ActivityControllers and drives their lifecycle in Android's order.
 * When the walk falls quiet it may press the accept button or fill in the login form, and the run
 * ends at the first quiet spell with nothing left to do. HostAccountManager and HostSyncManager
 * are shadows, also registered by other test classes, that run AccountManager.addAccount and
 * ContentResolver.requestSync by binding the app's own declared services in-process. HostFuture
 * carries the result of addAccount back to its caller.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/**
 * Starts the app in its host, Robolectric: the application from the manifest, then the launcher activity, then
 * every activity the app starts, printing each screen. As the user it accepts the EULA screen (unless
 * -Dstart.acceptEula=false); with -Dstart.login=USER (a user of stubs/server/data.json) it starts the server
 * stand-in, types the user and password into the login screen and presses its button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, StartApp.HostSyncManager.class})
public class StartApp {

    // Milliseconds without a new activity after which the app counts as settled; a finishing
    // activity restarts the count.
    private static final long QUIET_MS = Long.getLong("start.quietMs", 3000);
    // Used for the single wait after the login button is pressed, in place of QUIET_MS.
    private static final long LOGIN_WAIT_MS = Long.getLong("start.loginWaitMs", 60000);
    // Only the exact value "false" turns acceptance off; unset or any other value leaves it on.
    private static final boolean ACCEPT_EULA = !"false".equals(System.getProperty("start.acceptEula"));

    private final Task task = new Task();
    private Application app;
    // screens numbers the printed screens; toasts remembers the toast count last seen, so each
    // change prints one line.
    private int screens;
    private int toasts;

    @Test
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        System.out.println("== Application: " + app.getClass().getName());
        String login = System.getProperty("start.login", "");
        // The server starts only when a login is asked for; the finally block stops it only in
        // that case.
        StubServer server = login.isEmpty() ? null : StubServer.start(StubServer.DEFAULT_PORT);
        try {
            // No component is set, so Task resolves the launcher activity through the package
            // manager.
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            // Drops any activity starts recorded before the launch, so they are not replayed as
            // the app's next screens.
            shadowOf(app).clearNextStartedActivities();
            launch(launcher);
            boolean loggedIn = false;
            // Remembers which activity's accept button was pressed, so the same screen is not
            // pressed twice if it stays on top.
            Activity accepted = null;
            while (true) {
                Intent next = waitForNext(QUIET_MS);
                // Acceptance is tried only when nothing was started, and only on a new top
                // activity whose acceptBtn is shown; continue then waits afresh.
                if (next == null && ACCEPT_EULA && top() != accepted && isShown(find(top(), "acceptBtn"))) {
                    accepted = top();
                    System.out.println("-- pressing acceptBtn (the user accepts the EULA; -Dstart.acceptEula=false to stop here)");
                    find(top(), "acceptBtn").performClick();
                    continue;
                }
                // The login is typed at most once; the wait after it uses LOGIN_WAIT_MS instead of
                // QUIET_MS.
                if (next == null && !loggedIn && !login.isEmpty() && isLoginScreen(top())) {
                    typeLogin(top(), login);
                    loggedIn = true;
                    next = waitForNext(LOGIN_WAIT_MS);
                }
                // Nothing started, nothing to accept and no login left to type: the walk ends
                // here.
                if (next == null) {
                    break;
                }
                launch(next);
            }
            Activity last = top();
            System.out.println("== End: " + (last == null ? "no activity left" : last.getClass().getName()));
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    /** Starts the activity that the intent resolves to and prints its screen. */
    private void launch(Intent intent) throws Exception {
        // Null when the intent resolves to no activity of the app; only a line is printed and the
        // stack is unchanged.
        ActivityController<? extends Activity> controller = task.launch(intent);
        if (controller == null) {
            System.out.println("== No activity for " + intent);
            return;
        }
        // Runs what onResume posted before the screen is printed.
        idle();
        printScreen(controller.get());
    }

    private Activity top() {
        return task.top();
    }

    /** Runs the main looper until the app starts an activity or stays quiet for the given time. */
    private Intent waitForNext(long quietMs) throws InterruptedException {
        long end = System.currentTimeMillis() + quietMs;
        while (System.currentTimeMillis() < end) {
            idle();
            Intent next = task.nextStarted();
            if (next != null) {
                return next;
            }
            // A finishing top is removed and the quiet spell restarts, as the activity below
            // resumes and may start something of its own.
            if (top() != null && top().isFinishing()) {
                finishTop();
                end = System.currentTimeMillis() + quietMs;
                continue;
            }
            // Toasts shown while waiting are printed as they appear.
            printToasts();
            Thread.sleep(50);
        }
        return null;
    }

    /** The top activity finished: it goes, and the one below shows again. */
    private void finishTop() {
        System.out.println("-- " + top().getClass().getName() + " finished");
        // Null when the stack is now empty; nothing is printed then.
        ActivityController<? extends Activity> below = task.finishTop();
        if (below != null) {
            idle();
            printScreen(below.get());
        }
    }

    private void idle() {
        // Each call advances the main looper by 100 ms of its own time, whatever the wall clock
        // does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static boolean isShown(View view) {
        return view != null && view.isShown();
    }

    private boolean isLoginScreen(Activity activity) {
        // The login screen is recognised only by an EditText whose id is accountNameEt.
        return activity != null && find(activity, "accountNameEt") instanceof EditText;
    }

    /** Types the user and the password into the login screen and presses its button. */
    private void typeLogin(Activity activity, String user) throws Exception {
        // A password given as a system property wins; otherwise it is looked up by login in the
        // stub data's users array, the last match winning, and an empty string is typed when none
        // matches.
        String password = System.getProperty("start.password");
        if (password == null) {
            JsonElement data = JsonParser.parseReader(new FileReader(StubServer.DEFAULT_DATA));
            for (JsonElement u : data.getAsJsonObject().getAsJsonArray("users")) {
                if (user.equals(u.getAsJsonObject().get("login").getAsString())) {
                    password = u.getAsJsonObject().get("password").getAsString();
                }
            }
        }
        System.out.println("-- typing " + user + " and the password, pressing the login button");
        ((EditText) find(activity, "accountNameEt")).setText(user);
        ((EditText) find(activity, "passwordEt")).setText(password == null ? "" : password);
        find(activity, "loginBtn").performClick();
        idle();
    }

    private View find(Activity activity, String idName) {
        if (activity == null) {
            return null;
        }
        // getIdentifier returns 0 for a name with no id resource, so find yields null and callers
        // treat the view as absent.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        // Searching from the decor view covers the whole window, not just the content layout.
        return id == 0 ? null : activity.getWindow().getDecorView().findViewById(id);
    }

    private void printScreen(Activity activity) {
        screens++;
        System.out.println();
        System.out.println("== Screen " + screens + ": " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : "")
                + (activity.getTitle() != null ? "  title: " + activity.getTitle() : ""));
        printViews(activity.getWindow().getDecorView(), "  ");
        // Dialogs still showing are printed after the activity's views, indented deeper.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                System.out.println("  -- dialog " + dialog.getClass().getName());
                printViews(dialog.getWindow().getDecorView(), "     ");
            }
        }
        printToasts();
    }

    private void printToasts() {
        int count = ShadowToast.shownToastCount();
        // Only a change in the count prints, and only the latest text, so two toasts between
        // checks print once, as the later one.
        if (count != toasts) {
            toasts = count;
            System.out.println("  -- toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Prints each shown text, field and control of the view tree, in layout order. */
    private void printViews(View view, String indent) {
        // isShown is false for a view whose parent is hidden, so a hidden container skips its
        // whole subtree.
        if (!view.isShown()) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            // getResourceEntryName throws Resources.NotFoundException for an id with no resource
            // entry; such views print without an id.
            try {
                id = " " + view.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                id = "";
            }
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // CompoundButton extends Button, so it is tested first: a CheckBox prints as check,
            // not button.
            String kind = view instanceof EditText ? "field" : view instanceof CompoundButton ? "check"
                    : view instanceof Button ? "button" : "text";
            String text = tv.getText() == null ? "" : tv.getText().toString();
            String line = kind + id + ": \"" + text + "\"";
            // A hint prints only when the field is empty, as on screen.
            if (tv.getHint() != null && text.isEmpty()) {
                line += " (hint \"" + tv.getHint() + "\")";
            }
            if (view instanceof CompoundButton) {
                line += ((CompoundButton) view).isChecked() ? " [x]" : " [ ]";
            }
            if (!view.isEnabled()) {
                line += " (disabled)";
            }
            // Plain texts with neither text nor hint are left out; fields, buttons and checks
            // print even when empty.
            if (!text.isEmpty() || tv.getHint() != null || !"text".equals(kind)) {
                System.out.println(indent + line);
            }
        } else if (view.isClickable() && !id.isEmpty()) {
            System.out.println(indent + "control" + id + " (" + view.getClass().getSimpleName() + ")");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children keep the parent's indent, so the output is a flat list in layout order.
                printViews(group.getChildAt(i), indent);
            }
        }
    }

    /**
     * The task's back stack as Android walks it: the activity an intent resolves to starts on top (the one below
     * pauses, and stops, or is destroyed if it finished), a finished top goes and hands its result down.
     */
    public static final class Task {
        /**
         * push and peek work at the head of the ArrayDeque, so peek is the top activity.
         */
        private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        /**
         * Intents started for a result, with their request codes, keyed by the intent object.
         */
        private final Map<Intent, Integer> forResult = new HashMap<>();
        /**
         * Activities that finished inside onCreate; they were never started or resumed, so their
         * pause and stop are skipped.
         */
        private final java.util.Set<Activity> createdOnly = new java.util.HashSet<>();

        public Activity top() {
            return stack.isEmpty() ? null : stack.peek().get();
        }

        /** Starts the activity the intent resolves to on top; null when no activity of the app takes it. */
        public ActivityController<? extends Activity> launch(Intent intent) throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            // An explicit component wins over resolution; name stays null when neither gives one.
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : ri != null ? ri.activityInfo.name : null;
            if (name == null) {
                return null;
            }
            ActivityController<? extends Activity> prev = stack.peek();
            // The old top pauses before the new one is created, then stops only once the new one
            // is visible, as on a device.
            if (prev != null && !createdOnly.contains(prev.get())) {
                prev.pause();
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            // buildActivity attaches the intent, so getIntent in the new activity returns it.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            stack.push(controller);
            controller.create();
            // Example: an activity that calls finish() in onCreate only goes through create here
            // and is recorded in createdOnly.
            if (controller.get().isFinishing()) { // Android skips start and resume of an activity finished in onCreate
                createdOnly.add(controller.get());
            } else {
                controller.start().postCreate(null).resume().visible();
            }
            // A finishing previous activity is destroyed and leaves the stack; stop comes first
            // only if it had been started.
            if (prev != null) {
                if (prev.get().isFinishing()) {
                    if (!createdOnly.remove(prev.get())) {
                        prev.stop();
                    }
                    prev.destroy();
                    stack.remove(prev);
                } else {
                    prev.stop();
                }
            }
            return controller;
        }

        /** The user leaves the app (Home): the top activity pauses, saves its state and stops, as Android does. */
        public void toBackground() {
            stack.peek().pause().saveInstanceState(new Bundle()).stop();
        }

        /** The next activity the app (or the top activity) asked for, or null. */
        public Intent nextStarted() {
            // With an empty stack the application's record is read, as there is no activity to
            // start from.
            if (stack.isEmpty()) {
                return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            ShadowActivity.IntentForResult started = shadowOf(top()).getNextStartedActivityForResult();
            if (started == null) {
                return null;
            }
            // Activity.startActivity passes through startActivityForResult with -1, so only a code
            // of 0 or more is a real request for a result.
            if (started.requestCode >= 0) {
                forResult.put(started.intent, started.requestCode);
            }
            return started.intent;
        }

        /** The top activity finished: destroys it, hands its result to the one below and resumes that one (returned). */
        public ActivityController<? extends Activity> finishTop() {
            // pop removes the top; the activity below becomes the head.
            ActivityController<? extends Activity> done = stack.pop();
            Activity finished = done.get();
            ShadowActivity shadow = shadowOf(finished);
            // remove returns true for an activity that finished in onCreate, which then only gets
            // destroy.
            if (!createdOnly.remove(finished)) {
                done.pause();
                // What the main looper already holds for the screen runs before it stops and goes, as on a device, where
                // its stop and destroy come later as messages of their own (a content change posted just before the pause
                // would otherwise reach a fragment already detached).
                shadowOf(Looper.getMainLooper()).idle();
                done.stop();
            }
            done.destroy();
            ActivityController<? extends Activity> below = stack.peek();
            if (below != null) {
                // Removing the entry means the result is handed down once, and only if the
                // finished activity was started for a result.
                if (forResult.remove(finished.getIntent()) != null) {
                    shadowOf(below.get()).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                }
                // The one below was stopped when the finished one started, so it restarts before
                // resuming.
                below.restart().resume();
            }
            return below;
        }
    }

    /**
     * The system's part of AccountManager.addAccount, which Robolectric's ShadowAccountManager does not do:
     * bind the authenticator service declared for the account type, call its addAccount, start the intent
     * it returns from the calling activity, and complete the future when the authenticator answers.
     */
    @Implements(AccountManager.class)
    public static class HostAccountManager extends ShadowAccountManager {

        @Implementation
        @Override
        protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] requiredFeatures,
                Bundle addAccountOptions, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
            // Made before any setup, so a failure anywhere below completes it through the catch.
            HostFuture future = new HostFuture(callback, handler);
            try {
                Application app = RuntimeEnvironment.getApplication();
                // The action the system binds authenticators by, limited to the app's own package.
                Intent bind = new Intent("android.accounts.AccountAuthenticator").setPackage(app.getPackageName());
                ServiceInfo si = null;
                // Meta-data is requested so authenticatorType can read each service's XML; if
                // several services declare the type, the last one wins.
                for (ResolveInfo ri : app.getPackageManager().queryIntentServices(bind, PackageManager.GET_META_DATA)) {
                    if (accountType.equals(authenticatorType(app, ri.serviceInfo))) {
                        si = ri.serviceInfo;
                    }
                }
                if (si == null) {
                    // Caught below and stored in the future, so getResult throws it as an
                    // AuthenticatorException.
                    throw new AuthenticatorException("No authenticator for " + accountType);
                }
                shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
                bind.setClassName(app, si.name);
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(si.name);
                Service service = Robolectric.buildService(cls, bind).create().get();
                IBinder binder = service.onBind(bind);
                // Copied so that adding the package name leaves the caller's bundle untouched.
                Bundle options = addAccountOptions == null ? new Bundle() : new Bundle(addAccountOptions);
                options.putString(AccountManager.KEY_ANDROID_PACKAGE_NAME, app.getPackageName());
                // Called in-process through the binder; the response may arrive during this call
                // or later.
                IAccountAuthenticator.Stub.asInterface(binder).addAccount(new IAccountAuthenticatorResponse.Stub() {
                    @Override
                    public void onResult(Bundle result) {
                        // A returned intent means the authenticator needs UI: it starts from the
                        // calling activity and the future stays open for a later answer. Without
                        // an activity, the bundle holding the intent becomes the result.
                        Intent intent = result == null ? null : result.getParcelable(AccountManager.KEY_INTENT);
                        if (intent != null && activity != null) {
                            activity.startActivity(intent);
                        } else {
                            future.set(result, null);
                        }
                    }

                    @Override
                    public void onRequestContinued() {
                    }

                    @Override
                    public void onError(int code, String message) {
                        // Cancellation maps to OperationCanceledException; every other code
                        // becomes an AuthenticatorException.
                        future.set(null, code == AccountManager.ERROR_CODE_CANCELED
                                ? new OperationCanceledException(message) : new AuthenticatorException(message));
                    }
                }, accountType, authTokenType, requiredFeatures, options);
            } catch (Exception e) {
                future.set(null, e);
            }
            return future;
        }

        private static String authenticatorType(Application app, ServiceInfo si) throws Exception {
            // getInt yields 0 when the key is absent, which counts as no authenticator XML.
            int xml = si.metaData == null ? 0 : si.metaData.getInt("android.accounts.AccountAuthenticator");
            if (xml == 0) {
                return null;
            }
            XmlResourceParser parser = app.getResources().getXml(xml);
            String ns = "http://schemas.android.com/apk/res/android";
            // Stops at the first account-authenticator tag; its accountType may be a string
            // resource reference or a literal.
            while (parser.next() != XmlResourceParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlResourceParser.START_TAG && "account-authenticator".equals(parser.getName())) {
                    int res = parser.getAttributeResourceValue(ns, "accountType", 0);
                    // getAttributeResourceValue returns the default 0 for a literal value, which
                    // is then read as text.
                    return res != 0 ? app.getString(res) : parser.getAttributeValue(ns, "accountType");
                }
            }
            return null;
        }
    }

    /**
     * The system's sync manager, which Robolectric only records: ContentResolver.requestSync binds the sync
     * adapter service declared for the authority and starts the sync, which runs on the adapter's own thread.
     */
    @Implements(ContentResolver.class)
    public static class HostSyncManager extends ShadowContentResolver {

        @Implementation
        protected static void requestSync(Account account, String authority, Bundle extras) {
            // The system binds the adapter later, on the app's main thread, whatever thread asked.
            new Handler(Looper.getMainLooper()).post(() -> bindAndSync(account, authority, extras));
        }

        /** Requests waiting for the running sync of their account and authority, as the system queues them. */
        private static final java.util.Map<String, java.util.List<Bundle>> pending = new java.util.HashMap<>();
        /**
         * The application instance the pending map belongs to; a different instance means it is
         * cleared.
         */
        private static Application owner;

        /** True while no sync runs or waits (run on the main thread, as the queue is kept there). */
        public static boolean idle() {
            // An entry exists only while a sync for that key runs, so an empty map means none runs
            // or waits.
            return pending.isEmpty();
        }

        /** One sync at a time per account and authority: a request made meanwhile runs when it finishes. */
        private static void bindAndSync(Account account, String authority, Bundle extras) {
            Application app = RuntimeEnvironment.getApplication();
            if (app == null) { // the test has ended
                return;
            }
            if (owner != app) { // a new test is a new process
                owner = app;
                pending.clear();
            }
            // Example: account "a" with authority "b" gives the key "a/b".
            String key = account.name + "/" + authority;
            if (pending.containsKey(key)) {
                // The check compares text: a request is dropped when its bundle's text already
                // appears in the text of the queued list, and a null extras compares as "null".
                if (!pending.get(key).toString().contains(String.valueOf(extras))) { // equal requests wait as one
                    pending.get(key).add(extras);
                }
                return;
            }
            // The key is marked running before any binding, so a request arriving during the sync
            // is queued rather than started twice.
            pending.put(key, new java.util.ArrayList<>());
            try {
                Intent bind = new Intent("android.content.SyncAdapter").setPackage(app.getPackageName());
                // Each sync adapter service the package declares is bound and started for the
                // request.
                for (ResolveInfo ri : app.getPackageManager().queryIntentServices(bind, 0)) {
                    bind.setClassName(app, ri.serviceInfo.name);
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> cls = (Class<? extends Service>) Class.forName(ri.serviceInfo.name);
                    IBinder binder = Robolectric.buildService(cls, bind).create().get().onBind(bind);
                    // Inside startSync the adapter reads SYSTEM_UID as its caller; reset restores
                    // the caller after each adapter.
                    ShadowBinder.setCallingUid(android.os.Process.SYSTEM_UID); // the sync manager is the system
                    ISyncAdapter.Stub.asInterface(binder).startSync(new ISyncContext.Stub() {
                        @Override
                        public void sendHeartbeat() {
                        }

                        @Override
                        public void onFinished(SyncResult result) {
                            System.out.println("-- sync of " + account.name + " finished: " + result);
                            // onFinished can arrive on the adapter's thread; posting keeps every
                            // change to pending on the main thread.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                // A finish from an earlier application instance finds nothing and
                                // is ignored.
                                java.util.List<Bundle> next = owner == app ? pending.remove(key) : null;
                                if (next == null) {
                                    return;
                                }
                                // The same request is retried after 1000 ms of looper time.
                                if (result.syncAlreadyInProgress) { // begun elsewhere: the system tries again later
                                    new Handler(Looper.getMainLooper()).postDelayed(
                                            () -> bindAndSync(account, authority, extras), 1000);
                                }
                                // The first queued request starts a new sync, which makes a fresh
                                // entry; the rest join it. Example: queue [A, B] runs A and leaves
                                // [B] waiting.
                                if (!next.isEmpty()) {
                                    bindAndSync(account, authority, next.remove(0));
                                    if (pending.containsKey(key)) {
                                        pending.get(key).addAll(next);
                                    }
                                }
                            });
                        }
                    }, authority, account, extras == null ? new Bundle() : extras);
                    ShadowBinder.reset();
                }
            } catch (Exception e) {
                // The key is freed so later requests are not held behind a sync that never
                // started.
                pending.remove(key);
                throw new IllegalStateException(e);
            }
        }
    }

    /** The future AccountManager hands back; its callback runs on the handler, or the main thread. */
    static final class HostFuture implements AccountManagerFuture<Bundle> {
        /**
         * callback and handler are fixed at construction; the other fields change only inside
         * synchronized methods.
         */
        private final AccountManagerCallback<Bundle> callback;
        private final Handler handler;
        private Bundle result;
        private Exception error;
        private boolean done;

        HostFuture(AccountManagerCallback<Bundle> callback, Handler handler) {
            this.callback = callback;
            this.handler = handler;
        }

        synchronized void set(Bundle result, Exception error) {
            // The first set wins; later answers or cancels are ignored.
            if (done) {
                return;
            }
            this.result = result;
            this.error = error;
            done = true;
            // Wakes any thread blocked in getResult.
            notifyAll();
            // The callback is always posted, to the given handler or else the main looper, never
            // run inline.
            if (callback != null) {
                (handler != null ? handler : new Handler(Looper.getMainLooper())).post(() -> callback.run(this));
            }
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            set(null, new OperationCanceledException());
            // Returns true even when the future was already done and the cancel had no effect.
            return true;
        }

        @Override
        public synchronized boolean isCancelled() {
            // True after cancel or an authenticator error with the cancel code; a timeout in
            // getResult does not count.
            return error instanceof OperationCanceledException;
        }

        @Override
        public synchronized boolean isDone() {
            return done;
        }

        @Override
        public Bundle getResult() throws OperationCanceledException, java.io.IOException, AuthenticatorException {
            // A timeout of 0 means wait without a deadline.
            return getResult(0, TimeUnit.MILLISECONDS);
        }

        @Override
        public synchronized Bundle getResult(long timeout, TimeUnit unit)
                throws OperationCanceledException, java.io.IOException, AuthenticatorException {
            try {
                // Example: 5 seconds gives a deadline 5 000 ms from now; 0 gives Long.MAX_VALUE.
                long end = timeout == 0 ? Long.MAX_VALUE : System.currentTimeMillis() + unit.toMillis(timeout);
                while (!done && System.currentTimeMillis() < end) {
                    // Waits in slices of 1 to 1 000 ms and rechecks the clock; wait releases the
                    // monitor so set can enter.
                    wait(Math.max(1, Math.min(1000, end - System.currentTimeMillis())));
                }
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a cancellation.
                throw new OperationCanceledException(e);
            }
            if (!done) {
                // The future stays open after a timeout; a later call can still get the answer.
                throw new OperationCanceledException("timed out");
            }
            // Declared exception types are rethrown as they are.
            if (error instanceof OperationCanceledException) {
                throw (OperationCanceledException) error;
            }
            if (error instanceof java.io.IOException) {
                throw (java.io.IOException) error;
            }
            if (error instanceof AuthenticatorException) {
                throw (AuthenticatorException) error;
            }
            // Any other stored failure, such as a class that could not be loaded during binding,
            // is wrapped in an AuthenticatorException.
            if (error != null) {
                throw new AuthenticatorException(error);
            }
            return result;
        }
    }
}
