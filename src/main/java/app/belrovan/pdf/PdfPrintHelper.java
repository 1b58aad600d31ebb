/*
 * Abstract base for PDF reports printed from HTML. The constructor gathers services from the
 * application's component and the user session. loadTemplate and loadCss read text from the app's
 * assets, encodeResourceImage turns a drawable into an encoded string, and printToPdf prints an
 * already loaded WebView to a file. Subclasses reach the services through the getters.
 */
package app.belrovan.pdf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.view.LayoutInflater;
import android.webkit.WebView;

import app.di.component.AppComponent;

import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.media.MediaUtils;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.util.EquipmentUtil;
import com.solnonia.vtlib.util.DvirManager;
import com.solnonia.vtlib.util.HosAccountProperties;
import com.solnonia.vtlib.util.UserPermissionChecker;

import java.io.File;
import java.io.InputStream;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.Charsets;

import print.pdf.PdfPrint;

public abstract class PdfPrintHelper {
    public static final Companion Companion = new Companion(null);
    private final AppComponent appComponent;
    private final Context appContext;
    private final VtDevicePreferences devicePreferences;
    private final HosAccountProperties accountPropertyUtil;
    private final DvirManager dvirUtil;
    private final EquipmentUtil equipmentUtil;
    private final LayoutInflater inflater;
    private final IUserSession userSession;
    private final UserPermissionChecker userUtils;

    public final AppComponent getAppComponent() {
        return appComponent;
    }

    public final HosAccountProperties getAccountPropertyUtil() {
        return accountPropertyUtil;
    }

    /**
     * getContext and getAppContext return the same application context, not the context passed to
     * the constructor.
     */
    public final Context getContext() {
        return appContext;
    }

    public final Context getAppContext() { return appContext; }


    public final DvirManager getDvirUtil() {
        return dvirUtil;
    }

    public final EquipmentUtil getEquipmentUtil() {
        return equipmentUtil;
    }

    public final LayoutInflater getInflater() {
        return inflater;
    }

    public final IUserSession getUserSession() {
        return userSession;
    }

    /**
     * Looked up from the session on each call rather than cached.
     */
    public final IUserPreferenceUtil getUserPreferenceUtil() {
        return userSession.getUserPreferenceUtil();
    }

    public final UserPermissionChecker getUserUtils() {
        return userUtils;
    }

    /**
     * The inflater keeps the passed context, while every other context use goes through its
     * application context.
     */
    public PdfPrintHelper(Context context) {
        appComponent = VtApplication.Companion.getInstance().getAppComponent();
        accountPropertyUtil = appComponent.getAccountPropertyUtil();
        appContext = context.getApplicationContext();
        devicePreferences = appComponent.getDevicePrefs();
        dvirUtil = appComponent.getDvirUtil();
        equipmentUtil = appComponent.getEquipmentUtil();
        userSession = VtApplication.Companion.from(context).getUserSession();
        userUtils = appComponent.getUserUtils();
        inflater = LayoutInflater.from(context);
        // setTheme changes the single application context shared across the process, so other code
        // inflating with it also gets this theme.
        appContext.setTheme(devicePreferences.getThemeResId());
    }

    public void saveReport() {
    }

    public final String loadCss(String forCss) {
        try {
            // For example, forCss "daily" opens PdfTemplates/daily.css and returns its bytes
            // decoded as UTF-8.
            InputStream inputStream = this.getContext().getAssets().open("PdfTemplates/" + forCss + ".css");
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            return new String(buffer, Charsets.UTF_8);
        } catch (Throwable thrown) {
            // An IOException, such as a missing asset, reaches the caller unchecked through
            // sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    public final String loadTemplate(String forTemplate) {
        try {
            // Same reading steps as loadCss, but for PdfTemplates/<name>.html.
            InputStream inputStream = this.getContext().getAssets().open("PdfTemplates/" + forTemplate + ".html");
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            return new String(buffer, Charsets.UTF_8);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void printToPdf(WebView webView, File destinationFile, PdfPrint.Callback callback) {
        // US Letter page at 300 by 300 dpi with zero minimum margins.
        PrintAttributes attributes = (new PrintAttributes.Builder()).setMediaSize(PrintAttributes.MediaSize.NA_LETTER).setResolution(new PrintAttributes.Resolution("pdf", "pdf", 300, 300)).setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        Object printCompanion = PdfPrint.Companion;
        PdfPrint printer = new PdfPrint(attributes);
        // The adapter prints whatever the WebView has loaded, which is why PageLoadClient calls
        // this from onPageFinished.
        PrintDocumentAdapter adapter = webView.createPrintDocumentAdapter();
        // The outcome arrives later through callback, not as a return value.
        printer.print(adapter, destinationFile, callback);
    }

    public final String encodeResourceImage(int imageRes, int maxDimension) {
        Resources rs = this.getContext().getResources();
        // The decoded bitmap is passed with maxDimension to MediaUtils.scaleBitmap, then
        // PdfImageUtil encodes the result into the returned string.
        Bitmap baseImage = BitmapFactory.decodeResource(rs, imageRes);
        Bitmap scaledLogo = MediaUtils.scaleBitmap(baseImage, maxDimension);
        return PdfImageUtil.companion.encodeBitmap(scaledLogo, false);
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call, so callers need no throws clause; the
        // return type only lets them write throw sneakyThrow(...).
        throw (T) thrown;
    }

    public enum RenderMode {
    LEGACY,
    OPTIMIZED;
    }

    public static final class Companion {
        private Companion() {


        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
