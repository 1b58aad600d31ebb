/*
 * Tests the debugging setting for logging uncaught exceptions, and the worker that removes old
 * files. After login, the debugging screen is opened from a freshly built settings activity and
 * its switch is turned on. That switch is expected to make CrashReportHandler the default handler.
 * The handler is then called with a crash: it must append the crash to this week's file and pass
 * the exception to the handler installed before it, which the test records. Next, an old log and
 * an old report are created, and DeleteOldFilesWorker must delete both while this week's log
 * stays. The default handler is JVM-wide, so tearDown restores the one saved when the class was
 * built.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.crash.CrashReportHandler;

import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.preferences.AppPreferencesActivity;
import com.solnonia.vtlib.work.workers.DeleteOldFilesWorker;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StubServer;
import start.StartApp;

/**
 * Crash and error logs: the debugging setting installs CrashReportHandler, which writes an uncaught
 * exception into the week's text file on external storage and passes it on; DeleteOldFilesWorker removes old logs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, StartApp.HostSyncManager.class})
public class CrashLogJobTest {
    private StubServer server;
    // Captured when the test object is built, before the test replaces it, so tearDown can restore
    // it.
    private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() throws Exception {
        // Without this, later tests in the same JVM would send their uncaught exceptions to this
        // test's handlers.
        Thread.setDefaultUncaughtExceptionHandler(before);
        if (server != null) server.stop();
        PartnerSession.reset();
    }

    @Test
    public void debuggingSwitchLogsUncaughtExceptionsWeeklyAndTheWorkerDeletesOldLogs() throws Exception {
        server = AppFlow.startServer();
        DriverLogin.logIn("driver1@demo", "driver1pass");
        Application ctx = RuntimeEnvironment.getApplication();
        // With this device preference on, the settings list includes the debugging entry clicked
        // below.
        VtApplication.Companion.getInstance().getAppComponent().getDevicePrefs().setShowDebuggingPreference(true);
        // A one-element array, because the lambda cannot assign a local variable. It receives what
        // the crash handler passes on.
        Throwable[] passedOn = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e);

        FragmentActivity settings = Robolectric.buildActivity(AppPreferencesActivity.class).setup().get();
        int placeholder = ctx.getResources().getIdentifier("fragmentPlaceholder", "id", ctx.getPackageName());
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(placeholder))
                .findPreference(ctx.getString(app.R.string.preference_title_debugging)).performClick();
        // Lets the fragment transaction started by the click commit, so the placeholder now holds
        // the debugging screen.
        PartnerSession.idle();
        Fragment debugging = settings.getSupportFragmentManager().findFragmentById(placeholder);
        SwitchPreference log = ((PreferenceFragmentCompat) debugging).findPreference(ctx.getString(app.R.string.preference_debug_log_uncaught_exceptions_key));
        // The switch starts off, so the handler check below shows that the click installed the
        // handler.
        assertFalse(log.isChecked());
        log.performClick();
        assertTrue(log.isChecked());
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue("the switch installs the crash handler", handler instanceof CrashReportHandler);

        RuntimeException crash = new IllegalStateException("crash for the log");
        // The handler is called directly instead of throwing, so the test thread does not end.
        handler.uncaughtException(Thread.currentThread(), crash);
        assertSame("the crash goes on to the handler that was there before", crash, passedOn[0]);
        // one file per week, named after its Monday
        String monday = LocalDate.now().withDayOfWeek(1).toString("yyyy-MM-dd");
        File logDir = new File(Environment.getExternalStorageDirectory(), "TruckLog/Error Logs");
        File weekly = new File(logDir, "exceptions_" + monday + ".txt");
        assertTrue(weekly + " written", weekly.isFile());
        assertTrue(new String(Files.readAllBytes(weekly.toPath()), StandardCharsets.UTF_8).contains("crash for the log"));

        // a log from 61 days ago and a report older than the retention days go; this week's log stays
        File oldLog = new File(logDir, "exceptions_" + LocalDate.now().minusDays(61).toString("yyyy-MM-dd") + ".txt");
        // createNewFile returns false if the file already exists, so the test needs storage
        // without a file of that name.
        assertTrue(oldLog.createNewFile());
        File reports = new File(Environment.getExternalStorageDirectory(), ctx.getString(app.R.string.app_name) + "/Certified Logs/driver1@demo");
        assertTrue(reports.mkdirs());
        File oldReport = new File(reports, "old.pdf");
        assertTrue(oldReport.createNewFile());
        int retention = ctx.getResources().getInteger(app.R.integer.app_report_retention_days);
        // The long literal keeps the product from overflowing an int. With 30 retention days, 31
        // times 86,400,000 is 2,678,400,000 ms, more than the int maximum of about 2.147 billion.
        assertTrue(oldReport.setLastModified(System.currentTimeMillis() - (retention + 1) * 86_400_000L));
        // Grants the storage permission in the shadow app, so the worker is allowed to delete
        // files.
        shadowOf(ctx).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        OneTimeWorkRequest run = OneTimeWorkRequest.from(DeleteOldFilesWorker.class);
        WorkManager.getInstance(ctx).enqueue(run);
        // Polls the work's state for at most 60 seconds, idling the main looper on each pass so
        // the worker's posted tasks can run.
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end
                && !WorkManager.getInstance(ctx).getWorkInfoById(run.getId()).get().getState().isFinished(); ) {
            PartnerSession.idle();
            Thread.sleep(100);
        }
        // If the loop timed out, the state here is not SUCCEEDED and the assertion fails.
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(ctx).getWorkInfoById(run.getId()).get().getState());
        assertFalse(oldLog.exists());
        assertFalse(oldReport.exists());
        // This week's log is newer than the cutoff and must survive the worker.
        assertTrue(weekly.exists());
    }
}
