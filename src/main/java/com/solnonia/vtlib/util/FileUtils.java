/*
 * Builds the on-device locations for exported certified-log and DVIR PDF files and for the two
 * signature image folders. Most path getters create their directory on demand through ensureDir.
 * The logs live under an app folder named by the app_name string in external storage, and the
 * signatures live in fixed folders under the public Pictures directory. Also closes streams
 * without throwing IOException and turns a file into a shareable Uri.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import app.BoolResourceIds;
import app.StringRes;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.vtlib.model.impl.Dvir;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class FileUtils {
    /**
     * Single shared instance; the constructor is private, so callers go through INSTANCE.
     */
    public static final FileUtils INSTANCE = new FileUtils();
    /**
     * Built once in the static initializer below, and created on disk only when a getter passes it
     * to ensureDir.
     */
    private static final String signaturesDir;
    private static final String workOrderSignaturesDir;

    /**
     * Root app folder: the external storage root plus the localized app_name string, so changing
     * that string moves every log path below it.
     */
    private final File getAppDir(Context context) {
        return new File(Environment.getExternalStorageDirectory(), context.getResources().getString(StringRes.app_name));
    }

    private final File getCertifiedLogsDir(Context context) {
        return new File(getAppDir(context) + "/Certified Logs");
    }

    private final File getDvirReportsDir(Context context) {
        return new File(getAppDir(context) + "/DVIR Reports");
    }

    private FileUtils() {
    }

    static {
        File externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        signaturesDir = externalStoragePublicDirectory + File.separator + "ExampleFleet" + File.separator + "DvirSignatures";
        File externalStoragePublicDirectory2 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        workOrderSignaturesDir = externalStoragePublicDirectory2 + File.separator + "ExampleFleet" + File.separator + "WorkOrderSignatures";
    }

    public final File getSignaturesDir() {
        return ensureDir(signaturesDir);
    }

    public final File getWorkOrderSignaturesDir() {
        return ensureDir(workOrderSignaturesDir);
    }

    /**
     * Returns the two root folders without creating them; unlike the other getters, this does not
     * call ensureDir.
     */
    public final List<File> getLogDirs(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        return CollectionsKt.listOf(new File[]{getCertifiedLogsDir(context), getDvirReportsDir(context)});
    }

    /**
     * Gives <Certified Logs>/<username>/<username>_DOT_<localDate>.pdf. The user's folder is
     * created if missing, but the file itself is not.
     */
    public final File getCertifiedLogFile(Context context, IDriverDaily iDriverDaily) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(iDriverDaily, "daily");
        return new File(getCertifiedLogDir(context, iDriverDaily.getUsername()), buildLogFileName(iDriverDaily));
    }

    /**
     * Gives <DVIR Reports>/<accountName>/<accountName>_DVIR_<start time as
     * yyyy-MM-dd_HH-mm-ss>.pdf. The account folder is created if missing.
     */
    public final File getDvirFile(Context context, Dvir dvir, String accountName) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(dvir, "dvir");
        Intrinsics.checkParameterIsNotNull(accountName, "accountName");
        return new File(getDvirDir(context, accountName), buildDvirFileName(accountName, dvir));
    }

    private final File getDvirDir(Context context, String accountName) {
        return ensureDir(getDvirReportsDir(context) + "/" + accountName);
    }

    private final File getCertifiedLogDir(Context context, String username) {
        return ensureDir(getCertifiedLogsDir(context) + "/" + username);
    }

    /**
     * mkdirs also creates any missing parent folders. Its result is not checked, so the File is
     * returned whether or not creation succeeded.
     */
    private final File ensureDir(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    private final String buildLogFileName(IDriverDaily iDriverDaily) {
        return iDriverDaily.getUsername() + "_DOT_" + iDriverDaily.getLocalDate() + ".pdf";
    }

    private final String buildDvirFileName(String accountName, Dvir dvir) {
        // The start time's date and time of day, down to the second, make up the file name, so two
        // DVIRs for the same account that start in the same second map to the same file.
        return accountName + "_DVIR_" + dvir.getStartTime().toString("yyyy-MM-dd_HH-mm-ss") + ".pdf";
    }

    /**
     * A null argument does nothing. An IOException from close is logged and swallowed, while any
     * other exception still propagates.
     */
    public final void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e("VtFileUtils", "Could not close stream", e);
            }
        }
    }

    public final Uri getUriForFile(Context context, File file) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(file, "file");
        // On API levels below 24 a plain file Uri is returned, unless the app's boolean resource
        // flag is set. Otherwise the FileProvider path is used.
        if (Build.VERSION.SDK_INT < 24 && !context.getResources().getBoolean(BoolResourceIds.is_knox_enabled_app)) {
            Uri fromFile = Uri.fromFile(file);
            Intrinsics.checkExpressionValueIsNotNull(fromFile, "Uri.fromFile(file)");
            return fromFile;
        }
        // The authority comes from a string resource and must match the app's declared
        // FileProvider; FileProvider throws IllegalArgumentException for a file outside its
        // configured paths.
        Uri uriForFile = FileProvider.getUriForFile(context, context.getString(StringRes.file_provider_authority), file);
        Intrinsics.checkExpressionValueIsNotNull(uriForFile, "FileProvider.getUriForFi…rovider_authority), file)");
        return uriForFile;
    }
}
