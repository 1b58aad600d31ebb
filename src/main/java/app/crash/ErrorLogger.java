/*
 * Appends exception reports and tagged messages to one text file per week under external storage,
 * and deletes old files. Every write starts with getLogFile, which makes the folder and the week's
 * file, then opens that file in append mode, writes through a PrintWriter, flushes and closes. A
 * null file or a failed open returns false. Exception reports hold the app version, the stack
 * trace, the direct cause, and device and firmware fields. The static helpers and every logMessage
 * overload end in the synchronized logThrowableToFile or logMessageToFile on INSTANCE, with the
 * application instance as Context unless a Context is passed in.
 */
package app.crash;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import app.hos.main.R;

import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.util.AppHelper;
import com.solnonia.vtlib.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public final class ErrorLogger {

    /**
     * The constructor is private, so this is the only instance and every synchronized instance
     * method uses its monitor; two threads logging at once append one report after the other.
     */
    public static final ErrorLogger INSTANCE = new ErrorLogger();

    private static final String TAG = ErrorLogger.class.getSimpleName();

    /**
     * Built once when the class loads, from the external storage root; getLogFile and
     * deleteOldLogFiles both work in this folder.
     */
    private static final String LOG_DIR_PATH = Environment.getExternalStorageDirectory() +
            File.separator + "TruckLog" + File.separator +
            "Error Logs";

    private ErrorLogger() {
    }

    private String buildAppVersionString(Context context) {
        StringBuilder log = new StringBuilder();
        log.append(context.getString(R.string.app_name));
        log.append(" Version ");
        log.append(AppHelper.INSTANCE.getVersionName(context));
        return log.toString();
    }

    // One log file per week, named after the first day of the current week.
    private String todayLogFileName() {
        // Joda weeks start on Monday, so every call from Monday to Sunday gives that week's Monday
        // and all of that week's reports share one file; deleteOldLogFiles later parses the
        // yyyy-MM-dd part of this name.
        LocalDate firstDayOfWeek = LocalDate.now().dayOfWeek().withMinimumValue();
        return "exceptions_" + firstDayOfWeek.toString("yyyy-MM-dd") + ".txt";
    }

    /**
     * Returns the current week's file, creating the directory and file when absent. Returns null
     * if either cannot be created. mkdirs also creates the missing TruckLog parent.
     */
    public File getLogFile() {
        File logDir = new File(LOG_DIR_PATH);

        // exists is checked first because mkdirs returns false when the folder is already there,
        // which would otherwise count as a failure.
        if (!logDir.exists()) {
            if (!logDir.mkdirs()) {
                return null;
            }
        }

        File logFile = new File(logDir, todayLogFileName());

        // createNewFile returns false for a file that already exists, the usual case after the
        // week's first write, so its result is ignored and only an IOException counts as failure.
        try {
            //noinspection ResultOfMethodCallIgnored
            logFile.createNewFile();
        } catch (IOException e) {
            Log.e(TAG, "Unable to create file: " + logFile.getAbsolutePath(), e);
            return null;
        }
        return logFile;
    }

    /**
     * Writes one report block, with most lines ending in CRLF; the caller owns the writer and
     * flushes and closes it.
     */
    private void writeExceptionDetails(Context context, PrintWriter writer, Throwable exception) {
        writer.print("--------------------------\r\n");
        writer.print(buildAppVersionString(context));
        writer.print('\n');
        writer.print("Exception Time: ");
        // A Joda DateTime prints as ISO-8601 with the default zone's offset.
        writer.print(DateTime.now());
        writer.print('\n');
        writer.print("Exception: ");
        writer.print(exception.toString());
        writer.print("\r\n\r\n");

        writer.print("--------- Stack trace ----\r\n");
        // printStackTrace already prints the Caused by chain, so the section below repeats the
        // direct cause on its own; deeper causes appear only inside this trace.
        exception.printStackTrace(writer);

        writer.print("--------------------------\r\n");
        writer.print("--------- Cause ----------\r\n");
        Throwable cause = exception.getCause();
        // With no cause, the Cause header is still written and its section stays empty.
        if (cause != null) {
            writer.print(cause.toString());
            writer.print("\r\n\r\n");
            //noinspection ThrowableNotThrown
            cause.printStackTrace(writer);
        }

        writer.print("\r\n\r\n");
        writer.print("--------- Device ---------\r\n");
        writer.print("Brand: ");
        writer.print(Build.BRAND);
        writer.print("\r\n");
        writer.print("Device: ");
        writer.print(Build.DEVICE);
        writer.print("\r\n");
        writer.print("Model: ");
        writer.print(Build.MODEL);
        writer.print("\r\n");
        writer.print("Id: ");
        writer.print(Build.ID);
        writer.print("\r\n");
        writer.print("Product: ");
        writer.print(Build.PRODUCT);
        writer.print("\r\n\r\n");

        writer.print("--------- Firmware -------\r\n");
        writer.print("SDK: ");
        writer.print(Build.VERSION.SDK_INT);
        writer.print("\r\n");
        writer.print("Release: ");
        writer.print(Build.VERSION.RELEASE);
        writer.print("\r\n");
        writer.print("Incremental: ");
        writer.print(Build.VERSION.INCREMENTAL);
        writer.print("VersionName: ");
        writer.print("1.0");
        writer.print("\r\n");
        writer.print("VersionCode: ");
        writer.print(1);
        writer.print("\r\n");

        writer.print("--------------------------\r\n");
        writer.print("\r\n\r\n");
    }

    /**
     * Locks the class object, then logThrowableToFile takes INSTANCE's monitor; the application
     * instance is the Context used for the app name and version.
     */
    public static synchronized boolean logThrowable(Throwable exception) {
        return INSTANCE.logThrowableToFile(VtApplication.Companion.getInstance(), exception);
    }

    public boolean logException(Throwable exception) {
        return logThrowable(exception);
    }

    /**
     * Returns true only after the file opened and the report was written and flushed. A null from
     * getLogFile, or a FileNotFoundException (also sent to logcat), returns false.
     */
    public synchronized boolean logThrowableToFile(Context context, Throwable exception) {
        boolean success = false;
        File logFile = getLogFile();
        if (logFile != null) {

            FileOutputStream stream = null;
            PrintWriter writer = null;

            try {
                // The second argument selects append mode, so earlier reports of the week are
                // kept.
                stream = new FileOutputStream(logFile, true);
                writer = new PrintWriter(stream);
                writeExceptionDetails(context, writer, exception);
                writer.flush();
                success = true;
            } catch (FileNotFoundException e) {
                Log.e(TAG, "Unable to open file: " + logFile.getAbsolutePath(), e);
            } finally {
                // The stream is also closed directly, for the case where it opened but the
                // PrintWriter was never created.
                FileUtils.INSTANCE.closeQuietly(writer);
                FileUtils.INSTANCE.closeQuietly(stream);
            }
        }

        return success;
    }

    /**
     * Uses the application instance as Context and calls logMessageToFile while holding the same
     * lock.
     */
    public synchronized boolean logMessage(String tag, String msg, Throwable exception) {
        return logMessageToFile(VtApplication.Companion.getInstance(), tag, msg, exception);
    }

    // The forms the callers use: a message without exception, and the compiled default-argument calls.
    public static boolean logMessage(String tag, String msg) {
        // Passes a null exception, so only the message header is written.
        return INSTANCE.logMessage(tag, msg, null);
    }

    /**
     * Takes no Context and goes through the three-argument logMessage, so the application instance
     * is used.
     */
    public boolean logMessageToFile(String tag, String msg, Throwable exception) { return logMessage(tag, msg, exception); }

    /**
     * mask and marker are ignored; the other arguments reach logger.logMessage unchanged.
     */
    public static boolean logMessage(ErrorLogger logger, String tag, String msg, Throwable exception, int mask, Object marker) {
        return logger.logMessage(tag, msg, exception);
    }

    /**
     * Same forwarding as the overload above; mask and marker have no effect.
     */
    public static boolean logMessage$default(ErrorLogger logger, String tag, String msg, Throwable exception, int mask, Object marker) {
        return logger.logMessage(tag, msg, exception);
    }

    /**
     * Same forwarding again; mask and marker have no effect.
     */
    public static boolean log$default(ErrorLogger logger, String tag, String msg, Throwable exception, int mask, Object marker) {
        return logger.logMessage(tag, msg, exception);
    }

    /**
     * Keeps the caller's Context and ignores mask and marker.
     */
    public static boolean logMessageToFile$default(ErrorLogger logger, Context context, String tag, String msg, Throwable exception, int mask, Object marker) {
        return logger.logMessageToFile(context, tag, msg, exception);
    }

    /**
     * Writes a header with date, timestamp, tag and message, and then a full exception report only
     * when exception is not null. The result follows the same rules as logThrowableToFile.
     */
    public synchronized boolean logMessageToFile(Context context, String tag, String msg, Throwable exception) {
        boolean success = false;
        File logFile = getLogFile();
        if (logFile != null) {

            FileOutputStream stream = null;
            PrintWriter writer = null;

            try {
                stream = new FileOutputStream(logFile, true);
                writer = new PrintWriter(stream);

                DateTime logTime = DateTime.now();
                writer.print("--------------------------\r\n");
                // Prints the date as yyyy-MM-dd, followed by the full ISO timestamp from the same
                // reading of the clock.
                writer.print(logTime.toLocalDate());
                writer.print("   ");
                DateTime localDateTime = logTime.toDateTime();
                writer.print(localDateTime);
                writer.print("   ");
                writer.print(tag);
                writer.print(" ");
                writer.print(msg);
                writer.print("\r\n");
                writer.print("--------------------------\r\n");
                writer.print("\r\n\r\n");

                if (exception != null) {
                    writeExceptionDetails(context, writer, exception);
                }

                writer.flush();
                success = true;
            } catch (FileNotFoundException e) {
                Log.e(TAG, "Unable to open file: " + logFile.getAbsolutePath(), e);
            } finally {
                FileUtils.INSTANCE.closeQuietly(writer);
                FileUtils.INSTANCE.closeQuietly(stream);
            }

            // When the open failed, the exception gets a second attempt through
            // logThrowableToFile, which reopens the file. Its result is not returned, and the
            // reentrant lock lets this nested synchronized call proceed.
            if (!success && exception != null) {
                INSTANCE.logThrowableToFile(context, exception);
            }
        }

        return success;
    }

    // Deletes log files dated more than 60 days ago, and log files without a date in their name.
    public void deleteOldLogFiles() {
        // Age is counted from the date in the file name, not from the file's modification time.
        int fileMaxAgeDays = 60;
        // find takes the first yyyy-MM-dd shaped run anywhere in the name, such as the one
        // todayLogFileName puts after exceptions_.
        Pattern pattern = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
        final File logDir = new File(LOG_DIR_PATH);

        if (logDir.exists() && logDir.isDirectory()) {
            // listFiles returns null on an I/O error, and then nothing is deleted.
            File[] files = logDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    // Subfolders are skipped.
                    if (file.isFile()) {
                        Matcher matcher = pattern.matcher(file.getName());
                        // This is the date of epoch millisecond 0 in the default zone, which is
                        // decades back, so any name without a date compares as earlier than today.
                        LocalDate logDate = new LocalDate(0);
                        if (matcher.find()) {
                            // A digit run that is not a real calendar date makes this parse throw,
                            // which ends the loop and leaves the remaining files unchecked.
                            logDate = new LocalDate(matcher.group()).plusDays(fileMaxAgeDays);
                        }

                        // The comparison is strictly earlier: a file named for day D gets logDate
                        // D+60, is kept through day D+60 and is deleted from D+61 on. The result
                        // of delete is ignored.
                        if (logDate.compareTo(LocalDate.now()) < 0) {
                            file.delete();
                        }
                    }
                }
            }
        }
    }
}
