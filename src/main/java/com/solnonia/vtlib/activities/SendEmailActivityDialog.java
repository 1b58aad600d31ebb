/*
 * Hosts a dialog where the user enters an email address and then sends either driver daily logs or
 * a DVIR record by email. onCreate takes its collaborators from the application component, reads
 * the address, the driver daily ids and the DVIR id from the intent or saved state, and builds a
 * themed inflater. onStart inflates the dialog and wires its cancel and OK buttons to listener
 * objects that hold this activity. The send tasks and listeners read its state through the static
 * and instance getters, and the two send methods run the work off the main thread and handle the
 * result on it.
 */
package com.solnonia.vtlib.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.IdRes;
import app.LayoutRes;
import app.StringRes;
import app.di.component.AppComponent;
import app.network.ApiClient;

import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DriverDailyProvider;
import com.solnonia.vtlib.provider.dvir.DvirProvider;
import com.solnonia.vtlib.util.EmailUtil;

import io.reactivex.Observable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SendEmailActivityDialog extends AppCompatActivity {
    private final String TAG = SendEmailActivityDialog.class.getSimpleName();
    /**
     * The collaborators below are all set in onCreate from the application component, and the
     * getters throw if one is read before that.
     */
    private UserSessionManager appState;
    private VtDevicePreferences devicePrefs;
    private DriverDailyProvider driverDailyDbHelper;
    /**
     * Ids of the driver daily records to email. onCreate sets this to an empty array when the
     * intent carries none, so it is never null after onCreate.
     */
    private long[] driverDailyIds;
    private DvirProvider dvirDbHelper;
    /**
     * Id of the DVIR record to email. -1 means no id was passed.
     */
    private long dvirId;
    private EmailUtil emailUtil;
    /**
     * Address text for the field. It is restored from saved state or the intent, and onStop
     * updates it from the field so typing survives a stop and start.
     */
    private String emailSendTo;
    private TextView emailAddressEt;
    /**
     * Rebuilt on every onStart; onStop dismisses it and needs it to be set.
     */
    private AlertDialog dialog;
    /**
     * Bundle keys that onSaveInstanceState writes and onCreate reads back to carry the typed
     * address and the changing-configuration flags across recreation.
     */
    private final String previousEmailAddressesKey;
    private final String configOrientationKey;
    private ApiClient okHttpHelper;
    /**
     * Set by applyTheme in onCreate and read in onStart to inflate the dialog view.
     */
    private LayoutInflater dialogActivityLayoutInflater;
    /**
     * Preferences of the foreground user session, taken in onCreate.
     */
    private IUserPreferenceUtil userPrefs;
    /**
     * These keys are not read by this class's own methods; they are exposed through the getters
     * below.
     */
    private final String emailAddressKey;
    private final String userIdKey;
    private final String appNameKey;
    private final String logDateKey;
    private final String dvirTimestampKey;
    private final String dvirTypeKey;
    public static final Companion companion = new Companion((DefaultConstructorMarker) null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    /**
     * Fixes the key strings and starts dvirId at -1, the same value onCreate falls back to.
     */
    public SendEmailActivityDialog() {
        configOrientationKey = "KEY_OLD_CONFIG_ORIENTATION";
        previousEmailAddressesKey = "KEY_PREVIOUS_EMAIL_ADDRESSES";
        emailAddressKey = "email-address";
        userIdKey = "user-id";
        appNameKey = "app-name";
        logDateKey = "log-date";
        dvirTimestampKey = "dvir-timestamp";
        dvirTypeKey = "dvir-type";
        dvirId = -1L;
    }

    /**
     * Static forwarders to the package-private send methods, so callers holding an instance can
     * start a send.
     */
    public static final void sendLogEmail(SendEmailActivityDialog dialog) {
        dialog.sendLogEmail();
    }

    public static final void sendDvirEmail(SendEmailActivityDialog dialog) {
        dialog.sendDvirEmail();
    }

    /**
     * Each checked static getter returns its field or, while it is still null, throws an
     * UninitializedPropertyAccessException that names the property. A read before onCreate, or
     * before onStart for the text field, fails at once instead of passing null along.
     */
    public static final UserSessionManager getAppState(SendEmailActivityDialog dialog) {
        UserSessionManager appState = dialog.appState;
        if (appState == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appState");
            throw null;
        }
        return appState;
    }

    public static final DriverDailyProvider getDriverDailyDbHelper(SendEmailActivityDialog dialog) {
        DriverDailyProvider driverDailyDbHelper = dialog.driverDailyDbHelper;
        if (driverDailyDbHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("driverDailyDbHelper");
            throw null;
        }
        return driverDailyDbHelper;
    }

    public static final long[] getDriverDailyIds(SendEmailActivityDialog dialog) {
        long[] driverDailyIds = dialog.driverDailyIds;
        if (driverDailyIds == null) {
            Intrinsics.throwUninitializedPropertyAccessException("driverDailyIds");
            throw null;
        }
        return driverDailyIds;
    }

    public static final DvirProvider getDvirDbHelper(SendEmailActivityDialog dialog) {
        DvirProvider dvirDbHelper = dialog.dvirDbHelper;
        if (dvirDbHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dvirDbHelper");
            throw null;
        }
        return dvirDbHelper;
    }

    /**
     * No check is needed, because the primitive id always has a value, -1 when unset.
     */
    public static final long getDvirId(SendEmailActivityDialog dialog) {
        return dialog.dvirId;
    }

    public static final TextView getEmailAddressET(SendEmailActivityDialog dialog) {
        TextView emailAddressEt = dialog.emailAddressEt;
        if (emailAddressEt == null) {
            Intrinsics.throwUninitializedPropertyAccessException("emailAddressET");
            throw null;
        }
        return emailAddressEt;
    }

    public static final EmailUtil getEmailUtil(SendEmailActivityDialog dialog) {
        EmailUtil emailUtil = dialog.emailUtil;
        if (emailUtil == null) {
            Intrinsics.throwUninitializedPropertyAccessException("emailUtil");
            throw null;
        }
        return emailUtil;
    }

    public static final ApiClient getOkHttpHelper(SendEmailActivityDialog dialog) {
        ApiClient okHttpHelper = dialog.okHttpHelper;
        if (okHttpHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("okHttpHelper");
            throw null;
        }
        return okHttpHelper;
    }

    /**
     * The key getters return fixed strings set in the constructor and cannot throw.
     */
    public static final String getAppNameKey(SendEmailActivityDialog dialog) {
        return dialog.appNameKey;
    }

    public static final String getDvirTimestampKey(SendEmailActivityDialog dialog) {
        return dialog.dvirTimestampKey;
    }

    public static final String getDvirTypeKey(SendEmailActivityDialog dialog) {
        return dialog.dvirTypeKey;
    }

    public static final String getEmailAddressKey(SendEmailActivityDialog dialog) {
        return dialog.emailAddressKey;
    }

    public static final String getLogDateKey(SendEmailActivityDialog dialog) {
        return dialog.logDateKey;
    }

    public static final String getUserIdKey(SendEmailActivityDialog dialog) {
        return dialog.userIdKey;
    }

    public static final String getTAG(SendEmailActivityDialog dialog) {
        return dialog.TAG;
    }

    public static final IUserPreferenceUtil getUserPrefs(SendEmailActivityDialog dialog) {
        IUserPreferenceUtil userPrefs = dialog.userPrefs;
        if (userPrefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("userPrefs");
            throw null;
        }
        return userPrefs;
    }

    /**
     * Getters of the tasks and listeners that send the email.
     */
    public final UserSessionManager getAppState() { return getAppState(this); }
    /**
     * The instance getters delegate to the checked static forms, except getDvirId and the key and
     * tag getters, which read the fields directly.
     */
    public final DriverDailyProvider getDriverDailyDbHelper() { return getDriverDailyDbHelper(this); }
    public final long[] getDriverDailyIds() { return getDriverDailyIds(this); }
    public final DvirProvider getDvirDbHelper() { return getDvirDbHelper(this); }
    public final long getDvirId() { return dvirId; }
    public final TextView getEmailAddressEt() { return getEmailAddressET(this); }
    public final EmailUtil getEmailUtil() { return getEmailUtil(this); }
    public final ApiClient getOkHttpHelper() { return getOkHttpHelper(this); }
    public final String getAppNameKey() { return appNameKey; }
    public final String getDvirTimestampKey() { return dvirTimestampKey; }
    public final String getDvirTypeKey() { return dvirTypeKey; }
    public final String getEmailAddressKey() { return emailAddressKey; }
    public final String getLogDateKey() { return logDateKey; }
    public final String getUserIdKey() { return userIdKey; }
    public final String getTag() { return TAG; }
    public final IUserPreferenceUtil getUserPrefs() { return getUserPrefs(this); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before any content is added, so it comes ahead of
        // super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Each collaborator is checked for null as it is stored, so a missing one fails here and
        // not at its first use.
        AppComponent appComponent = VtApplication.Companion.getInstance().getAppComponent();
        UserSessionManager applicationState = appComponent.getApplicationState();
        Intrinsics.checkExpressionValueIsNotNull(applicationState, "appComponent.applicationState");
        this.appState = applicationState;
        VtDevicePreferences preferences = appComponent.getDevicePrefs();
        Intrinsics.checkExpressionValueIsNotNull(preferences, "appComponent.devicePrefs");
        this.devicePrefs = preferences;
        DriverDailyProvider driverDailyProvider = appComponent.getDriverDailyDbHelper();
        Intrinsics.checkExpressionValueIsNotNull(driverDailyProvider, "appComponent.driverDailyDbHelper");
        this.driverDailyDbHelper = driverDailyProvider;
        DvirProvider dvirProvider = appComponent.getDvirDbHelper();
        Intrinsics.checkExpressionValueIsNotNull(dvirProvider, "appComponent.dvirDbHelper");
        this.dvirDbHelper = dvirProvider;
        EmailUtil util = appComponent.getEmailUtil();
        Intrinsics.checkExpressionValueIsNotNull(util, "appComponent.emailUtil");
        this.emailUtil = util;
        ApiClient apiClient = appComponent.getOkHttpHelper();
        Intrinsics.checkExpressionValueIsNotNull(apiClient, "appComponent.okHttpHelper");
        this.okHttpHelper = apiClient;
        UserSessionManager sessionManager = this.appState;

        if (sessionManager != null) {
            this.userPrefs = sessionManager.requireForegroundSession().getUserPreferenceUtil();
            // With saved state, the address is what onSaveInstanceState stored, or empty if that
            // key is absent. On a first launch it comes from EXTRA_EMAIL_SEND_TO, and is empty if
            // the intent or the extra is missing.
            if (savedInstanceState != null) {
                String previousEmailAddresses = savedInstanceState.getString(this.previousEmailAddressesKey, "");
                Intrinsics.checkExpressionValueIsNotNull(previousEmailAddresses, "savedInstanceState.getSt\u2026IOUS_EMAIL_ADDRESSES, \"\")");
                this.emailSendTo = previousEmailAddresses;
                // 0x80 is the orientation bit of the saved changing configurations
                boolean orientationChanged = (savedInstanceState.getInt(this.configOrientationKey) & 128) == 128;
                if (orientationChanged) {
                    this.recreate();
                }
            } else {
                Intent intent = this.getIntent();
                String sendTo;
                if (intent != null) {
                    sendTo = intent.getStringExtra("EXTRA_EMAIL_SEND_TO");
                } else {
                    sendTo = null;
                }

                if (sendTo == null) {
                    sendTo = "";
                }

                this.emailSendTo = sendTo;
            }

            long[] ids;
            // Labeled block: break skips the fallback when the intent holds a driver daily id
            // array. Otherwise ids becomes an empty array, so the send code never sees null.
            readIds:
            {
                Intent idsIntent = this.getIntent();
                if (idsIntent != null) {
                    ids = idsIntent.getLongArrayExtra("EXTRA_DRIVER_DAILY_IDS");
                    if (ids != null) {
                        break readIds;
                    }
                }

                ids = new long[0];
            }

            this.driverDailyIds = ids;
            Intent dvirIntent = this.getIntent();
            long id;
            if (dvirIntent != null) {
                id = dvirIntent.getLongExtra("EXTRA_DVIR_ID", -1L);
            } else {
                id = -1L;
            }

            this.dvirId = id;
            // applyTheme must run before onStart, which needs the inflater it creates.
            this.applyTheme();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("appState");
            throw null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the typed address and the current changing-configuration flags. Reading the text
        // field throws if onStart has not built the view yet.
        super.onSaveInstanceState(outState);
        if (outState != null) {
            String key = this.previousEmailAddressesKey;
            TextView emailAddress = this.emailAddressEt;
            if (emailAddress != null) {
                outState.putString(key, emailAddress.getText().toString());
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("emailAddressET");
                throw null;
            }
        }

        if (outState != null) {
            outState.putInt(this.configOrientationKey, this.getChangingConfigurations());
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The inflater wraps the device theme, so the dialog view is inflated in that theme and
        // not in the activity's.
        LayoutInflater inflater = this.dialogActivityLayoutInflater;
        if (inflater == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dialogActivityLayoutInflater");
            throw null;
        }
        // A new view and dialog are made on every start. The field is filled from emailSendTo,
        // which onStop updated, so the address typed before a stop reappears.
        View view = inflater.inflate(LayoutRes.dialog_send_email, null);
        View emailView = view.findViewById(IdRes.emailAddressET);
        Intrinsics.checkExpressionValueIsNotNull(emailView, "view.findViewById(R.id.emailAddressET)");
        this.emailAddressEt = (TextView) emailView;
        TextView emailAddress = this.emailAddressEt;
        if (emailAddress == null) {
            Intrinsics.throwUninitializedPropertyAccessException("emailAddressET");
            throw null;
        }
        String sendTo = this.emailSendTo;
        if (sendTo == null) {
            Intrinsics.throwUninitializedPropertyAccessException("emailSendTo");
            throw null;
        }
        emailAddress.setText(sendTo);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(StringRes.send_email_title).setView(view);
        AlertDialog alertDialog = builder.create();
        Intrinsics.checkExpressionValueIsNotNull(alertDialog, "AlertDialog.Builder(this\u2026                .create()");
        this.dialog = alertDialog;
        Dialog currentDialog = this.dialog;
        if (currentDialog == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dialog");
            throw null;
        }
        // Touching outside does not close the dialog. Back finishes the activity; otherwise only
        // the layout's cancel and OK buttons act.
        currentDialog.setCanceledOnTouchOutside(false);
        currentDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface cancelledDialog) {
                // Cancelling the dialog, for example with Back, also ends the host activity, so no
                // empty activity is left behind.
                SendEmailActivityDialog.this.finish();
            }
        });
        currentDialog = this.dialog;
        if (currentDialog == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dialog");
            throw null;
        }
        currentDialog.show();
        // The listeners are attached after show(). Each one holds this activity and reaches its
        // state through the getters.
        CloseClickListener cancelListener = new CloseClickListener(this);
        ((Button) view.findViewById(IdRes.cancelBtn)).setOnClickListener(cancelListener);
        SendEmailClickListener okListener = new SendEmailClickListener(this);
        ((Button) view.findViewById(IdRes.okBtn)).setOnClickListener(okListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Dialog currentDialog = this.dialog;
        if (currentDialog == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dialog");
            throw null;
        }

        // Copies the current text before the dismiss so the next onStart shows it. If onStart
        // never built the field, the previous value is kept.
        TextView emailAddress = this.emailAddressEt;
        if (emailAddress != null) {
            this.emailSendTo = emailAddress.getText().toString();
        }

        currentDialog.dismiss();
    }

    /**
     * Fills the log email and sends it. The task runs on the io scheduler and its result arrives
     * on the main thread. onErrorReturn turns a failure into an ordinary item, so the result
     * consumer runs whether or not the task succeeded.
     */
    final void sendLogEmail() {
        // The chain is built from SendEmailTask with an error handler and a result consumer, then
        // started with subscribe(). sendDvirEmail builds the same chain around SendDvirEmailTask.
        Observable.fromCallable(new SendEmailTask(this)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).onErrorReturn(new SendEmailErrorHandler(this)).doOnNext(new SendEmailResultConsumer(this)).subscribe();
    }

    final void sendDvirEmail() {
        Observable.fromCallable(new SendDvirEmailTask(this)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).onErrorReturn(new SendEmailFallbackErrorHandler(this)).doOnNext(new SendEmailToastConsumer(this)).subscribe();
    }

    /**
     * Needs devicePrefs from onCreate and throws naming that property if it is missing. The font
     * style is applied to the activity theme, and the dialog inflater is built over a
     * ContextThemeWrapper for the device theme.
     */
    private final void applyTheme() {
        VtDevicePreferences prefs = this.devicePrefs;
        String propertyName;
        int theme;
        if (prefs != null) {

            theme = prefs.getThemeResId();
            VtDevicePreferences fontPrefs = this.devicePrefs;
            if (fontPrefs != null) {

                int textThemeResId = fontPrefs.getFontStyleResId();
                // Passing true lets the font style override attributes the theme already sets.
                this.getTheme().applyStyle(textThemeResId, true);
                ContextThemeWrapper themeWrapper = new ContextThemeWrapper(this, theme);
                LayoutInflater inflater = LayoutInflater.from(themeWrapper);
                Intrinsics.checkExpressionValueIsNotNull(inflater, "LayoutInflater.from(themeWrapper)");
                this.dialogActivityLayoutInflater = inflater;
                return;
            }

            propertyName = "devicePrefs";
        } else {
            propertyName = "devicePrefs";
        }

        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
        throw null;
    }

    /**
     * Value holder for one error message. The constructor rejects null, and two models are equal
     * exactly when their messages are equal.
     */
    public static final class ErrorMessageModel {
        private final String errorMessage;

        public final String getErrorMessage() {
            return this.errorMessage;
        }

        public ErrorMessageModel(String errorMessage) {
            Intrinsics.checkParameterIsNotNull(errorMessage, "errorMessage");
            this.errorMessage = errorMessage;
        }

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof ErrorMessageModel) {
                    ErrorMessageModel model = (ErrorMessageModel) other;
                    if (Intrinsics.areEqual(this.errorMessage, model.errorMessage)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            String message = this.errorMessage;
            // After construction the message is never null, so the 0 branch is only a guard.
            return message != null ? message.hashCode() : 0;
        }

        @Override
        public String toString() {
            return "ErrorMessageModel(errorMessage=" + this.errorMessage + ")";
        }
    }
}
