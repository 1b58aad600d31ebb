/*
 * Runs the login screen of an account authentication flow and hands the entered credentials to an
 * injected AuthenticationCallbacks presenter. The auth token type and co-driver flag come from the
 * fragment arguments, while the account type and any prefilled identity come from the host
 * activity's intent; saved preferences and boolean resources shape the form. The presenter answers
 * through the LoginView methods, which show progress, error, network or version dialogs, or fall
 * back to a toast when the fragment is not resumed. Those dialogs call back through the listener
 * interfaces, which re-read the form and resubmit. The lifecycle order matters: onAttach fills the
 * argument-derived fields and preferences, onCreate injects dependencies, onCreateView binds the
 * views, and onActivityCreated prepares the progress dialog that setLoading relies on.
 */
package com.solnonia.vtlib.authentication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.BoolResourceIds;
import app.DrawableRes;
import app.IdRes;
import app.LayoutRes;
import app.StringRes;
import app.di.component.AuthInjector;
import app.dialogs.AlertDialogFragment;
import app.dialogs.AppVersionTooOldDialog;
import app.dialogs.LoginFailedDialogFragment;
import app.dialogs.NoNetworkDialog;
import app.dialogs.ProgressDialogFragment;
import app.network.ApiClient;

import com.solnonia.vtlib.activities.freeregistration.BaseRegistrationTask;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.impl.VtLanguage;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.util.NetworkUtil;
import com.solnonia.vtlib.util.extensions.HtmlUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

/**
 * Acts as the LoginView for the presenter and as the target of the no-network and version dialogs.
 * Many fields are filled after construction, so the accessors throw Kotlin's
 * uninitialized-property exception if they are read too early.
 */
public final class AuthenticatorFragment extends Fragment implements LoginView,
		NoNetworkDialog.NoNetworkDialogListener, AppVersionTooOldDialog.AppVersionTooOldDialogListener {

    /**
     * Read from the host activity's ACCOUNT_TYPE intent extra in onAttach and passed with every
     * submission to the presenter.
     */
    private String accountType;
    /**
     * Application context kept from onAttach; the toasts and the progress dialog text use it
     * instead of the activity.
     */
    private Context appContext;
    /**
     * Taken from the required AUTH_TYPE argument; onAttach throws if it is absent, so it is set
     * whenever the fragment is attached.
     */
    private String authTokenType;
    EditText accountNameEt;
    EditText passwordEt;
    /**
     * Private preferences file named by accountPrefsKey; the saved login, password and
     * remember-password flag are read from it.
     */
    SharedPreferences privatePrefs;
    /**
     * Starts empty and is set only from the sign-up result in onActivityResult. It controls
     * whether the sign-up success panel is shown and is the address used when the confirmation
     * email is resent.
     */
    private String signedUpEmail;
    private TextView signupNotificationMessageTv;
    private LinearLayout signUpSuccessLL;
    /**
     * When true and no identity comes from the intent, the saved last login is not prefilled, so a
     * co-driver starts with an empty account field.
     */
    private boolean isAddingCodriver;
    /**
     * Either reused from the fragment manager by tag or newly created in onActivityCreated;
     * setLoading throws if it runs before that.
     */
    private ProgressDialogFragment progressDialog;
    /**
     * Only ever cleared in this class, in onDestroyView, and only if it was created.
     */
    private HashMap findViewByIdCache;

    /**
     * Public dependencies that the injector sets in onCreate; each one is checked for null where
     * it is used.
     */
    public AuthenticationCallbacks authenticatorPresenter;
    public VtDevicePreferences devicePrefs;
    public NetworkUtil networkUtils;
    public ApiClient okHttpHelper;

    /**
     * Starts signedUpEmail as an empty string so the success message can be built before any
     * sign-up has happened.
     */
    public AuthenticatorFragment() {
        signedUpEmail = "";
    }

    public static final Companion Companion = new Companion();
    /**
     * Request codes passed to setTargetFragment so that the no-network dialog (2) and the version
     * dialog (3) can be told apart.
     */
    private final int loginDialogRequestCode = 2;
    private final int appVersionDialogRequestCode = 3;
    /**
     * Preference keys; the login and password keys are also exposed through the static accessors
     * below for code that holds only a fragment reference.
     */
    final String lastLoginKey = "com.solnonia.vtlib.authentication.AuthenticatorFragment.LAST_LOGIN";
    final String lastPasswordKey = "com.solnonia.vtlib.authentication.AuthenticatorFragment.LAST_PASSWD";
    private final String accountPrefsKey = "com.solnonia.vtlib.authentication.AuthenticatorFragment.ACCOUNT_PREFS";
    /**
     * Key of the stored boolean that decides whether the saved password is prefilled and whether
     * the remember box starts checked.
     */
    private final String savePasswordKey = "com.solnonia.vtlib.authentication.AuthenticatorFragment.SAVE_PASSWD";

    /**
     * Static accessors for code that holds a fragment reference; the view and preference accessors
     * throw if the field has not been bound yet.
     */
    public static final EditText getAccountNameEt(AuthenticatorFragment fragment) {
        EditText accountNameEt = fragment.accountNameEt;
        if (accountNameEt == null) {
            Intrinsics.throwUninitializedPropertyAccessException("accountNameEt");
            throw null;
        }
        return accountNameEt;
    }

    public static final String getLastLoginKey(AuthenticatorFragment fragment) {
        return fragment.lastLoginKey;
    }

    public static final String getLastPasswordKey(AuthenticatorFragment fragment) {
        return fragment.lastPasswordKey;
    }

    public static final String getSignedUpEmail(AuthenticatorFragment fragment) {
        return fragment.signedUpEmail;
    }

    public static final EditText getPasswordEt(AuthenticatorFragment fragment) {
        EditText passwordEt = fragment.passwordEt;
        if (passwordEt == null) {
            Intrinsics.throwUninitializedPropertyAccessException("passwordEt");
            throw null;
        }
        return passwordEt;
    }

    /**
     * Valid only after onAttach, which opens this preferences file.
     */
    public static final SharedPreferences getPrivatePrefs(AuthenticatorFragment fragment) {
        SharedPreferences privatePrefs = fragment.privatePrefs;
        if (privatePrefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("privatePrefs");
            throw null;
        }
        return privatePrefs;
    }

    public static final String getSavePasswordKey(AuthenticatorFragment fragment) {
        return fragment.savePasswordKey;
    }

    /**
     * Static entry point that forwards to the instance performLogin, so the submission path is the
     * same whichever way it is reached.
     */
    public static final void performLogin(AuthenticatorFragment fragment, String accountName, String password) {
        fragment.performLogin(accountName, password);
    }

    /**
     * Returns the injected value or throws if injection has not run yet; it cannot return null.
     */
    public final VtDevicePreferences getDevicePrefs() {
        VtDevicePreferences vtDevicePreferences = this.devicePrefs;
        if (vtDevicePreferences != null) {
            return vtDevicePreferences;
        }
        Intrinsics.throwUninitializedPropertyAccessException("devicePrefs");
        throw null;
    }

    public final ApiClient getOkHttpHelper() {
        ApiClient apiClient = this.okHttpHelper;
        if (apiClient != null) {
            return apiClient;
        }
        Intrinsics.throwUninitializedPropertyAccessException("okHttpHelper");
        throw null;
    }

    /**
     * First lifecycle step that sets state. A missing arguments bundle or a missing AUTH_TYPE ends
     * in IllegalArgumentException, and a missing ACCOUNT_TYPE intent extra fails the not-null
     * check, so the fragment cannot run without both values.
     */
    @Override
    public void onAttach(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        super.onAttach(context);

        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull(applicationContext, "context.applicationContext");
        this.appContext = applicationContext;

        // MODE_PRIVATE keeps the saved login and password in a file that only this app can read.
        SharedPreferences sharedPreferences = context.getSharedPreferences(this.accountPrefsKey, Context.MODE_PRIVATE);
        Intrinsics.checkExpressionValueIsNotNull(sharedPreferences, "context.getSharedPrefere\u2026ME, Context.MODE_PRIVATE)");
        this.privatePrefs = sharedPreferences;

        // The early return on success skips the throw below; every path that reaches the throw is
        // missing AUTH_TYPE.
        Bundle args = getArguments();
        if (args != null) {
            String string = args.getString("AUTH_TYPE");
            if (string != null) {
                this.authTokenType = string;

                Bundle bundle = getArguments();
                // Defaults to false when the flag is absent.
                this.isAddingCodriver = bundle != null ? bundle.getBoolean("IS_ADDING_CODRIVER", false) : false;

                FragmentActivity requireActivity = requireActivity();
                Intrinsics.checkExpressionValueIsNotNull(requireActivity, "requireActivity()");
                // The account type comes from the activity's intent, not from the fragment
                // arguments, so the host activity has to supply it.
                String stringExtra = requireActivity.getIntent().getStringExtra("ACCOUNT_TYPE");
                Intrinsics.checkExpressionValueIsNotNull(stringExtra, "requireActivity().intent\u2026ctivity.ARG_ACCOUNT_TYPE)");
                this.accountType = stringExtra;
                return;
            }
        }

        throw new IllegalArgumentException("AUTH_TYPE argument required");
    }

    /**
     * Injection runs before super.onCreate, so the presenter and the other dependencies exist by
     * the time onCreateView uses them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AuthInjector.Builder authInjectorBuilder = VtApplication.Companion.getInstance().getAppComponent().authInjectorBuilder();
        // Gives the injector this fragment as the auth view before building the component that
        // fills the public dependency fields.
        authInjectorBuilder.setAuth(this);
        authInjectorBuilder.build().injectAuth(this);

        super.onCreate(savedInstanceState);
        // Keeps the same instance across configuration changes, so fields such as signedUpEmail
        // and progressDialog survive a rotation.
        setRetainInstance(true);
    }

    /**
     * Builds the form in a fixed order, because setupPasswordFields and setupSignUp read the
     * preferences and dependencies that were set earlier.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
        AuthenticationCallbacks authenticatorPresenter = this.authenticatorPresenter;
        if (authenticatorPresenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("authenticatorPresenter");
            throw null;
        }
        // The presenter is told about a cancelled login each time the view is created, before any
        // new input is taken.
        authenticatorPresenter.onLoginCancelled();
        View currentView = layoutInflater.inflate(LayoutRes.fragment_login, viewGroup, false);
        Intrinsics.checkExpressionValueIsNotNull(currentView, "view");
        setupAccountName(currentView);
        setupLanguageOptions(currentView);
        setupPasswordFields(currentView);
        setupForgotPassword(currentView);
        setupSignUp(currentView);
        // The login button's click handling is delegated to a listener object that holds this
        // fragment.
        View findViewById = currentView.findViewById(IdRes.loginBtn);
        findViewById.setOnClickListener(new LoginButtonListener(this));
        Resources resources = getResources();
        Intrinsics.checkExpressionValueIsNotNull(resources, "resources");
        // Masking screenLayout leaves only the size class. Small and normal phones get the mobile
        // background, while large and xlarge screens keep the window's existing background.
        int screenSize = resources.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // small and normal screens get the mobile background
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL || screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            FragmentActivity requireActivity = requireActivity();
            Intrinsics.checkExpressionValueIsNotNull(requireActivity, "requireActivity()");
            requireActivity.getWindow().setBackgroundDrawableResource(DrawableRes.mobile_login_background);
        }
        return currentView;
    }

    private final void setupAccountName(View view) {
        View findViewById = view.findViewById(IdRes.accountNameEt);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "view.findViewById(R.id.accountNameEt)");
        this.accountNameEt = (EditText) findViewById;

        FragmentActivity requireActivity = requireActivity();
        Intrinsics.checkExpressionValueIsNotNull(requireActivity, "requireActivity()");
        // Each extra may be null, and the branches below test for that before using them.
        String stringExtra = requireActivity.getIntent().getStringExtra("HOS_USER_ID");
        FragmentActivity requireActivity2 = requireActivity();
        Intrinsics.checkExpressionValueIsNotNull(requireActivity2, "requireActivity()");
        String stringExtra2 = requireActivity2.getIntent().getStringExtra("HOS_DOMAIN");
        FragmentActivity requireActivity3 = requireActivity();
        Intrinsics.checkExpressionValueIsNotNull(requireActivity3, "requireActivity()");
        String stringExtra3 = requireActivity3.getIntent().getStringExtra("ACCOUNT_NAME");

		String accountName;
        // Both HOS parts must be present; if only one is present this branch is skipped and
        // ACCOUNT_NAME is tried next.
        if ((stringExtra != null) && (stringExtra2 != null)) {
            accountName = stringExtra + "@" + stringExtra2;
            EditText accountNameEt = this.accountNameEt;
            if (accountNameEt == null) {
                Intrinsics.throwUninitializedPropertyAccessException("accountNameEt");
                throw null;
            }
            accountNameEt.setEnabled(false);
        } else if (stringExtra3 != null) {
            accountName = stringExtra3;
        } else {
            // Empty string is the default when no login has been saved.
            if (!this.isAddingCodriver) {
                SharedPreferences sharedPreferences = this.privatePrefs;
                if (sharedPreferences != null) {
                    accountName = sharedPreferences.getString(this.lastLoginKey, "");
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("privatePrefs");
                    throw null;
                }
            } else {
                // ACCOUNT_NAME is null on this path, so a co-driver gets no prefilled name.
                accountName = stringExtra3;
            }

            // Without an identity from the intent, the field is explicitly enabled for typing.
            EditText accountNameEt2 = this.accountNameEt;
            if (accountNameEt2 != null) {
                accountNameEt2.setEnabled(true);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("accountNameEt");
                throw null;
            }
        }

        EditText accountNameEt3 = this.accountNameEt;
        if (accountNameEt3 != null) {
            accountNameEt3.setText(accountName);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("accountNameEt");
            throw null;
        }
    }

    /**
     * Prefills the password only when the remember flag is stored as true; the remember and
     * show-password boxes get their own listener objects.
     */
    private final void setupPasswordFields(View view) {
        View findViewById = view.findViewById(IdRes.passwordEt);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "view.findViewById(R.id.passwordEt)");
        this.passwordEt = (EditText) findViewById;

        SharedPreferences sharedPreferences = this.privatePrefs;
        if (sharedPreferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("privatePrefs");
            throw null;
        }
        boolean savePassword = sharedPreferences.getBoolean(this.savePasswordKey, false);
        // An empty string is used if the flag is set but no password was stored.
        if (savePassword) {
            EditText editText = this.passwordEt;
            if (editText == null) {
                Intrinsics.throwUninitializedPropertyAccessException("passwordEt");
                throw null;
            }
            SharedPreferences sharedPreferences2 = this.privatePrefs;
            if (sharedPreferences2 != null) {
                editText.setText(sharedPreferences2.getString(this.lastPasswordKey, ""));
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("privatePrefs");
                throw null;
            }
        }

        // The box shows the saved flag even when the resource flag disables it, so its state stays
        // visible while it cannot be changed.
        CheckBox checkBox = view.findViewById(IdRes.savePasswordCb);
        Intrinsics.checkExpressionValueIsNotNull(checkBox, "savePasswordCb");
        checkBox.setChecked(savePassword);
        // The activate_save_password resource decides whether the user can toggle the box; when it
        // is off the label is also recolored.
        checkBox.setEnabled(getResources().getBoolean(BoolResourceIds.activate_save_password));
        if (!getResources().getBoolean(BoolResourceIds.activate_save_password)) {
            checkBox.setTextColor(-7829368);
        }
        checkBox.setOnCheckedChangeListener(new RememberMeCheckedListener(this));
        CheckBox checkBox2 = view.findViewById(IdRes.showPasswordCb);
        checkBox2.setOnCheckedChangeListener(new ShowPasswordCheckedListener(this));
    }

    /**
     * The forgot-password link is hidden and disabled when its resource flag is false; the click
     * listener is attached either way.
     */
    private final void setupForgotPassword(View view) {
        TextView textView = view.findViewById(IdRes.forgotPasswordTv);
        Intrinsics.checkExpressionValueIsNotNull(textView, "forgotPassword");
        textView.setEnabled(getResources().getBoolean(BoolResourceIds.activate_forgot_password));
        if (!getResources().getBoolean(BoolResourceIds.activate_forgot_password)) {
            textView.setVisibility(View.GONE);
        }
        textView.setOnClickListener(new ForgotPasswordListener(this));
    }

    /**
     * Does nothing unless free registration is supported. In that case signUpSuccessLL and
     * signupNotificationMessageTv stay unbound, so showSignupSuccessMessage would throw if called.
     */
    private final void setupSignUp(View view) {
        VtDevicePreferences devicePrefs = this.devicePrefs;
        if (devicePrefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("devicePrefs");
            throw null;
        }
        if (!devicePrefs.getSupportFreeRegistration()) {
            return;
        }

        View findViewById = view.findViewById(IdRes.signUpSuccessLL);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "view.findViewById(R.id.signUpSuccessLL)");
        this.signUpSuccessLL = (LinearLayout) findViewById;
        View findViewById2 = view.findViewById(IdRes.signupNotificationMessageTv);
        Intrinsics.checkExpressionValueIsNotNull(findViewById2, "view.findViewById(R.id.s\u2026nupNotificationMessageTv)");
        this.signupNotificationMessageTv = (TextView) findViewById2;
        TextView signupTv = view.findViewById(IdRes.signupTv);
        Intrinsics.checkExpressionValueIsNotNull(signupTv, "signUpTv");
        signupTv.setVisibility(View.VISIBLE);
        signupTv.setOnClickListener(new SignUpClickListener(this));
        // The resend link sits inside the success panel and gets its own listener holding this
        // fragment.
        view.findViewById(IdRes.resendTv).setOnClickListener(new LoginClickListener(this));

        // Called at once so a retained signedUpEmail is shown again after the view is rebuilt.
        showSignupSuccessMessage();
    }

    /**
     * Dims all three language buttons and then brings the one that matches the default locale back
     * to full opacity, so exactly one of them looks selected.
     */
    private final void setupLanguageOptions(View view) {
        View findViewById = view.findViewById(IdRes.langEnLL);
        View findViewById2 = view.findViewById(IdRes.langEsLL);
        View findViewById3 = view.findViewById(IdRes.langFrLL);
        findViewById.setOnClickListener(new EnglishClickListener(this));
        findViewById3.setOnClickListener(new FrenchClickListener(this));
        findViewById2.setOnClickListener(new SpanishClickListener(this));
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "langEnLL");
        findViewById.setAlpha(0.4f);
        Intrinsics.checkExpressionValueIsNotNull(findViewById2, "langEsLL");
        findViewById2.setAlpha(0.4f);
        Intrinsics.checkExpressionValueIsNotNull(findViewById3, "langFrLL");
        findViewById3.setAlpha(0.4f);

        // VtLanguage.fromLocale maps the device locale; only Canadian French and Mexican Spanish
        // pick those buttons.
        VtLanguage.Companion companion = VtLanguage.Companion;
        Locale locale = Locale.getDefault();
        Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.getDefault()");
        switch (companion.fromLocale(locale)) {
            case CANADA_FRENCH:
                findViewById3.setAlpha(1.0f);
                return;
            case MEXICO_SPANISH:
                findViewById2.setAlpha(1.0f);
                return;
            // Every other value, including English, highlights the English button.
            default:
                findViewById.setAlpha(1.0f);
                return;
        }
    }

    /**
     * Needs setupSignUp to have bound both views first; otherwise the uninitialized-property
     * exception is thrown.
     */
    private final void showSignupSuccessMessage() {
        // htmlEncode escapes the email, so characters such as < or & are shown as text and do not
        // become markup inside the colored span.
        String signupMessage = getString(StringRes.signup_success_message) + " <font color=#0000FF>" + TextUtils.htmlEncode(this.signedUpEmail) + "</font>";
        TextView textView = this.signupNotificationMessageTv;
        if (textView != null) {
            textView.setText(HtmlUtils.fromHtmlString(signupMessage));
            // The message text is always set, but the panel only becomes visible once an email is
            // known; with the initial empty value it keeps its layout visibility.
            if (!TextUtils.isEmpty(this.signedUpEmail)) {
                LinearLayout linearLayout = this.signUpSuccessLL;
                if (linearLayout != null) {
                    linearLayout.setVisibility(View.VISIBLE);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("signUpSuccessLL");
                    throw null;
                }
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("signupNotificationMessageTv");
        throw null;
    }

    /**
     * Sends credentials as they are given by the caller, with the last flag false; of the paths
     * shown, only onContinueLoginWithoutUpdate passes true.
     */
    final void performLogin(String accountName, String password) {
        AuthenticationCallbacks authenticatorPresenter = this.authenticatorPresenter;
        if (authenticatorPresenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("authenticatorPresenter");
            throw null;
        }
        String accountType = this.accountType;
        if (accountType == null) {
            Intrinsics.throwUninitializedPropertyAccessException("accountType");
            throw null;
        }
        String authTokenType = this.authTokenType;
        if (authTokenType == null) {
            Intrinsics.throwUninitializedPropertyAccessException("authTokenType");
            throw null;
        }
        authenticatorPresenter.onRegistrationSubmitted(accountName, password, accountType, authTokenType, false);
    }

    /**
     * Called by the no-network dialog. It trims both fields, so " bob " becomes "bob", and hands
     * them to onCredentialsEntered instead of onRegistrationSubmitted.
     */
    @Override
    public void onContinueWithoutNetwork(DialogFragment dialog, String str) {
        Intrinsics.checkParameterIsNotNull(dialog, "dialog");
        EditText accountNameEt = this.accountNameEt;
        if (accountNameEt == null) {
            Intrinsics.throwUninitializedPropertyAccessException("accountNameEt");
            throw null;
        }
        String accountName = accountNameEt.getText().toString().trim();
        EditText passwordEt = this.passwordEt;
        if (passwordEt == null) {
            Intrinsics.throwUninitializedPropertyAccessException("passwordEt");
            throw null;
        }
        // The password is trimmed too, so leading or trailing spaces in it are dropped before it
        // is sent.
        String password = passwordEt.getText().toString().trim();
        AuthenticationCallbacks authenticatorPresenter = this.authenticatorPresenter;
        if (authenticatorPresenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("authenticatorPresenter");
            throw null;
        }
        authenticatorPresenter.onCredentialsEntered(accountName, password);
    }

    /**
     * Exiting from either dialog closes the whole host activity, not just this fragment.
     */
    @Override
    public void onExit(DialogFragment dialog) {
        requireActivity().finish();
    }

    /**
     * Version-dialog path that resubmits the trimmed form with the last flag true.
     */
    @Override
    public void onContinueLoginWithoutUpdate(DialogFragment dialog) {
        Intrinsics.checkParameterIsNotNull(dialog, "dialog");
        EditText accountNameEt = this.accountNameEt;
        if (accountNameEt == null) {
            Intrinsics.throwUninitializedPropertyAccessException("accountNameEt");
            throw null;
        }
        String accountName = accountNameEt.getText().toString().trim();
        EditText passwordEt = this.passwordEt;
        if (passwordEt == null) {
            Intrinsics.throwUninitializedPropertyAccessException("passwordEt");
            throw null;
        }
        String password = passwordEt.getText().toString().trim();
        AuthenticationCallbacks authenticatorPresenter = this.authenticatorPresenter;
        if (authenticatorPresenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("authenticatorPresenter");
            throw null;
        }
        String accountType = this.accountType;
        if (accountType == null) {
            Intrinsics.throwUninitializedPropertyAccessException("accountType");
            throw null;
        } else {
            String authTokenType = this.authTokenType;
            if (authTokenType != null) {
                authenticatorPresenter.onRegistrationSubmitted(accountName, password, accountType, authTokenType, true);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("authTokenType");
                throw null;
            }
        }
    }

    /**
     * Resubmits the trimmed form with the flag false, like performLogin, but reads the values from
     * the fields and not from a caller.
     */
    @Override
    public void onNeutralClick(DialogFragment dialog) {
        Intrinsics.checkParameterIsNotNull(dialog, "dialog");
        EditText accountNameEt = this.accountNameEt;
        if (accountNameEt == null) {
            Intrinsics.throwUninitializedPropertyAccessException("accountNameEt");
            throw null;
        }
        String accountName = accountNameEt.getText().toString().trim();
        EditText passwordEt = this.passwordEt;
        if (passwordEt == null) {
            Intrinsics.throwUninitializedPropertyAccessException("passwordEt");
            throw null;
        }
        String password = passwordEt.getText().toString().trim();
        AuthenticationCallbacks authenticatorPresenter = this.authenticatorPresenter;
        if (authenticatorPresenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("authenticatorPresenter");
            throw null;
        }
        String accountType = this.accountType;
        if (accountType == null) {
            Intrinsics.throwUninitializedPropertyAccessException("accountType");
            throw null;
        } else {
            String authTokenType = this.authTokenType;
            if (authTokenType != null) {
                authenticatorPresenter.onRegistrationSubmitted(accountName, password, accountType, authTokenType, false);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("authTokenType");
                throw null;
            }
        }
    }

    /**
     * Both callbacks only check their argument and take no further action.
     */
    @Override
    public void onUpdate(DialogFragment dialog) {
        Intrinsics.checkParameterIsNotNull(dialog, "dialog");
    }

    @Override
    public void onRetry(DialogFragment dialog) {
        Intrinsics.checkParameterIsNotNull(dialog, "dialog");
    }

    /**
     * Passes the result to the host activity if it implements AuthResultListener; a detached
     * fragment (null activity) skips it, and a host that does not implement the interface fails
     * the cast.
     */
    @Override
    public void onAuthResult(int i, Intent intent) {
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        AuthenticatorPresenter.AuthResultListener authResultListener = (AuthenticatorPresenter.AuthResultListener) getActivity();
        if (authResultListener != null) {
            authResultListener.onAuthResult(i, intent);
        }
    }

    /**
     * Reuses a progress dialog already registered under "ProgressDialog", so a restored one is not
     * duplicated. Otherwise it creates one with an empty title and the authenticating text.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) requireFragmentManager().findFragmentByTag("ProgressDialog");
        if (progressDialogFragment == null) {
            ProgressDialogFragment.Companion companion = ProgressDialogFragment.Companion;
            Context context = this.appContext;
            if (context != null) {
                String string = context.getString(StringRes.authenticating);
                Intrinsics.checkExpressionValueIsNotNull(string, "appContext.getString(R.string.authenticating)");
                // the third argument is left to its default value
                progressDialogFragment = ProgressDialogFragment.Companion.newInstance(companion, "", string, false, 4, null);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("appContext");
                throw null;
            }
        }
        this.progressDialog = progressDialogFragment;
    }

    /**
     * true shows the prepared dialog and false dismisses it; both require onActivityCreated to
     * have run first.
     */
    @Override
    public void setLoading(boolean loading) {
        if (loading) {
            ProgressDialogFragment progressDialogFragment = this.progressDialog;
            if (progressDialogFragment != null) {
                FragmentManager requireFragmentManager = requireFragmentManager();
                Intrinsics.checkExpressionValueIsNotNull(requireFragmentManager, "requireFragmentManager()");
                // the tag is left to its default value
                ProgressDialogFragment.showProgress(progressDialogFragment, requireFragmentManager, null, 2, null);
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("progressDialog");
            throw null;
        }
        ProgressDialogFragment progressDialogFragment2 = this.progressDialog;
        if (progressDialogFragment2 != null) {
            progressDialogFragment2.dismissProgress();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("progressDialog");
            throw null;
        }
    }

    /**
     * Shows a dialog only while the fragment is resumed, because committing a dialog fragment
     * after state is saved can fail; otherwise the message is shown as a short toast.
     */
    @Override
    public void showError(String message) {
        Intrinsics.checkParameterIsNotNull(message, "message");
        if (isResumed()) {
            LoginFailedDialogFragment.newInstance(message).show(requireFragmentManager(), "LoginFailedDialog");
            return;
        }
        Context context = this.appContext;
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("appContext");
            throw null;
        }
    }

    /**
     * Builds the no-network dialog from the presenter's flag and error code together with the
     * current network availability, and targets it at this fragment so its choices come back to
     * the listener methods.
     */
    @Override
    public void showStatus(boolean allowContinueWithoutNetwork, String accountName, int errorCode) {
        Intrinsics.checkParameterIsNotNull(accountName, "accountName");
        if (isResumed()) {
            NoNetworkDialog.Companion companion = NoNetworkDialog.Companion;
            Resources resources = getResources();
            Intrinsics.checkExpressionValueIsNotNull(resources, "resources");
            NetworkUtil networkUtils = this.networkUtils;
            if (networkUtils == null) {
                Intrinsics.throwUninitializedPropertyAccessException("networkUtils");
                throw null;
            }
            NoNetworkDialog newInstance = companion.newInstance(resources, accountName, errorCode, allowContinueWithoutNetwork, networkUtils.isNetworkAvailable(), true);
            // Request code 2 identifies this dialog to the target fragment.
            newInstance.setTargetFragment(this, this.loginDialogRequestCode);
            newInstance.show(requireFragmentManager(), null);
            return;
        }
        // When not resumed, the status details are dropped and a fixed no-network login failure
        // text is shown in a long toast.
        Context context = this.appContext;
        if (context != null) {
            Toast.makeText(context, context.getString(StringRes.error_login_failed_no_network), Toast.LENGTH_LONG).show();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("appContext");
            throw null;
        }
    }

    /**
     * Shows the version-too-old dialog with the given text and whether login without updating is
     * allowed. When the fragment is not resumed, only the text is shown as a toast.
     */
    @Override
    public void showProgress(String message, boolean canLoginWithoutUpdate) {
        Intrinsics.checkParameterIsNotNull(message, "message");
        if (isResumed()) {
            AppVersionTooOldDialog newInstance = AppVersionTooOldDialog.Companion.newInstance(message, canLoginWithoutUpdate);
            newInstance.setTargetFragment(this, this.appVersionDialogRequestCode);
            newInstance.show(requireFragmentManager(), "AppVersionTooOldDialog");
            return;
        }
        Context context = this.appContext;
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("appContext");
            throw null;
        }
    }

    /**
     * Reports success straight to the host activity with RESULT_OK, marking it as a login without
     * sync for the given account name under the "authAccount" key.
     */
    @Override
    public void showMessage(String accountName) {
        Intrinsics.checkParameterIsNotNull(accountName, "accountName");

        Intent intent = new Intent().putExtra("LOGIN_WITHOUT_SYNC", true).putExtra("authAccount", accountName);
        Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
        onAuthResult(Activity.RESULT_OK, intent);
    }

    /**
     * Only request code 1 with RESULT_OK is handled, and then the intent and its extras must be
     * non-null or an NPE is thrown. The returned email, defaulting to "", is kept and the success
     * panel is refreshed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Intent data = intent;
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    String email = extras.getString("result_intent_extra_email", "");
                    Intrinsics.checkExpressionValueIsNotNull(email, "data!!.extras!!.getStrin\u2026y.EXTRA_INTENT_EMAIL, \"\")");
                    this.signedUpEmail = email;
                    showSignupSuccessMessage();
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
    }

    /**
     * Clears the view cache together with the view, since the retained instance outlives it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }

    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this.findViewByIdCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Factory that puts AUTH_TYPE and IS_ADDING_CODRIVER in the arguments under the same keys that
     * onAttach reads, so the fragment can be recreated from its arguments.
     */
    public static final class Companion {
        private Companion() {
        }

        public final AuthenticatorFragment newInstance(String authType, boolean isAddingCodriver) {
            Intrinsics.checkParameterIsNotNull(authType, "authType");
            Bundle bundle = new Bundle();
            bundle.putString("AUTH_TYPE", authType);
            bundle.putBoolean("IS_ADDING_CODRIVER", isAddingCodriver);
            AuthenticatorFragment authenticatorFragment = new AuthenticatorFragment();
            authenticatorFragment.setArguments(bundle);
            return authenticatorFragment;
        }
    }

    /**
     * Inner task that reuses the registration request flow to resend the confirmation email to
     * signedUpEmail, showing its UI through this fragment's activity and fragment manager.
     */
    final class ResendEmailTask extends BaseRegistrationTask {
        public ResendEmailTask(ApiClient apiClient) {
            super(apiClient);
            Intrinsics.checkParameterIsNotNull(apiClient, "okHttpHelper");
        }

        @Override
        public String getErrorTitle() {
            String string = AuthenticatorFragment.this.getString(StringRes.error_email_resend_failed);
            Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.error_email_resend_failed)");
            return string;
        }

        @Override
        protected Activity getHostActivity() {
            FragmentActivity requireActivity = AuthenticatorFragment.this.requireActivity();
            Intrinsics.checkExpressionValueIsNotNull(requireActivity, "this@AuthenticatorFragment.requireActivity()");
            return requireActivity;
        }

        @Override
        protected FragmentManager getFragmentManagerForUi() {
            FragmentManager requireFragmentManager = AuthenticatorFragment.this.requireFragmentManager();
            Intrinsics.checkExpressionValueIsNotNull(requireFragmentManager, "this@AuthenticatorFragme\u2026.requireFragmentManager()");
            return requireFragmentManager;
        }

        /**
         * Sends the signed-up email as both the account name and the email, and sets resetPassword
         * to "true".
         */
        @Override
        public Map<String, String> buildRequestParams() {
            HashMap hashMap = new HashMap();
            hashMap.put("accountName", AuthenticatorFragment.this.signedUpEmail);
            hashMap.put("resetPassword", "true");
            hashMap.put("email", AuthenticatorFragment.this.signedUpEmail);
            return hashMap;
        }

        /**
         * Shows a confirmation alert tagged "ResentEmail" whose message has the email filled into
         * the resource string's format placeholder.
         */
        @Override
        protected void onRegistrationSuccess() {
            AlertDialogFragment.Companion companion = AlertDialogFragment.Companion;
            String string = AuthenticatorFragment.this.getString(StringRes.email_resent);
            String string2 = AuthenticatorFragment.this.getString(StringRes.email_resent_message);
            Intrinsics.checkExpressionValueIsNotNull(string2, "getString(R.string.email_resent_message)");
            Object[] objArr = new Object[1];
            objArr[0] = AuthenticatorFragment.this.signedUpEmail;
            // The array is copied only to match the varargs call; it holds just signedUpEmail.
            String format = String.format(string2, Arrays.copyOf(objArr, objArr.length));
            Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(format, *args)");
            companion.newInstance(string, format, null, null).show(AuthenticatorFragment.this.requireFragmentManager(), "ResentEmail");
        }
    }
}
