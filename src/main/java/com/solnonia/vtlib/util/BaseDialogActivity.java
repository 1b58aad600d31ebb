/*
 * Hosts a dialog-style screen whose layout has a message, an optional custom panel and positive,
 * negative and neutral buttons. onCreate first reads the app component, session manager, device
 * preferences and foreground user session, then builds a themed inflater. It then inflates and
 * binds the layout and attaches one shared click listener to the buttons. Subclasses fill the
 * dialog after super.onCreate through setMessage, setCustomView and the set*Button methods, and
 * override onDialogButtonClick, which finishes the activity by default. Until onCreate assigns the
 * fields, every getter throws UninitializedPropertyAccessException.
 */
package com.solnonia.vtlib.util;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.IdRes;
import app.LayoutRes;
import app.di.component.AppComponent;

import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class BaseDialogActivity extends AppCompatActivity {
    public static final Companion Companion = new Companion(null);
    /**
     * Set in onCreate from the application singleton; the session manager and device preferences
     * are both read from it, so it is assigned first.
     */
    private AppComponent appComponent;
    private UserSessionManager appState;
    private FrameLayout customFrame;
    private FrameLayout customPanel;
    private VtDevicePreferences devicePrefs;
    /**
     * Built by applyTheme with the device theme. Subclasses get it through getDialogInflater, so
     * their custom views match the dialog layout's theme.
     */
    private LayoutInflater dialogInflater;
    private TextView messageView;
    private Button negativeButton;
    private Button neutralButton;
    private Button positiveButton;
    private IUserSession userSession;
    /**
     * Bundle key under which onSaveInstanceState stores the changing-configurations mask that
     * onCreate reads back on restore.
     */
    private final String configOrientationKey = "KEY_OLD_CONFIG_ORIENTATION";
    /**
     * One instance serves all three buttons; DialogClickListener tells them apart by view id and
     * passes the result to onDialogButtonClick.
     */
    private final View.OnClickListener buttonClickListener = new DialogClickListener(this);

    /**
     * Tells onDialogButtonClick which button was pressed. POSITIVE is also the fallback for any
     * view the listener cannot match to the negative or neutral button.
     */
    public enum DialogButton {
        POSITIVE,
        NEGATIVE,
        NEUTRAL
    }

    /**
     * The font style goes onto this activity's own theme with force set to true, so it overrides
     * values already there. themeResId is applied only through a ContextThemeWrapper, so only
     * views inflated with dialogInflater carry it. Needs devicePrefs, which is why onCreate calls
     * this after reading preferences and before inflating the layout.
     */
    private final void applyTheme() {
        VtDevicePreferences vtDevicePreferences = this.devicePrefs;
        if (vtDevicePreferences != null) {
            int themeResId = vtDevicePreferences.getThemeResId();
            VtDevicePreferences vtDevicePreferences2 = this.devicePrefs;
            if (vtDevicePreferences2 != null) {
                int fontStyleResId = vtDevicePreferences2.getFontStyleResId();
                getTheme().applyStyle(fontStyleResId, true);
                LayoutInflater from = LayoutInflater.from(new androidx.appcompat.view.ContextThemeWrapper(this, themeResId));
                Intrinsics.checkExpressionValueIsNotNull(from, "LayoutInflater.from(themeWrapper)");
                this.dialogInflater = from;
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("devicePrefs");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("devicePrefs");
        throw null;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Window features must be requested before any content is added, because requesting one
        // after setContentView throws, so this stays ahead of everything else.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        // Recreate when the previous instance was torn down by an orientation change
        if (bundle != null && (bundle.getInt(this.configOrientationKey) & 128) == 128) {
            // recreate() does not return from onCreate, so the steps below still run and bind this
            // instance before it is replaced.
            recreate();
        }
        VtApplication.Companion companion = VtApplication.Companion;
        this.appComponent = companion.getInstance().getAppComponent();
        AppComponent appComponent = this.appComponent;
        if (appComponent != null) {
            UserSessionManager applicationState = appComponent.getApplicationState();
            Intrinsics.checkExpressionValueIsNotNull(applicationState, "appComponent.applicationState");
            this.appState = applicationState;
            AppComponent appComponent2 = this.appComponent;
            if (appComponent2 != null) {
                VtDevicePreferences devicePrefs = appComponent2.getDevicePrefs();
                Intrinsics.checkExpressionValueIsNotNull(devicePrefs, "appComponent.devicePrefs");
                this.devicePrefs = devicePrefs;
                UserSessionManager userSessionManager = this.appState;
                if (userSessionManager != null) {
                    // The foreground session is fetched once and cached; getHosAlg, getUserPrefs
                    // and getUserSession all read this cached value.
                    this.userSession = userSessionManager.requireForegroundSession();
                    // Must run before the inflate below, because it is what assigns
                    // dialogInflater.
                    applyTheme();
                    LayoutInflater layoutInflater = this.dialogInflater;
                    if (layoutInflater != null) {
                        // Inflated with a null root, so the layout's root gets no layout params
                        // from a parent at inflate time; setContentView then attaches it to the
                        // window.
                        setContentView(layoutInflater.inflate(LayoutRes.dialog_activity_layout, null));
                        // These lookups only work after setContentView above; an id missing from
                        // the layout fails the not-null check and throws.
                        View viewById = findViewById(IdRes.message);
                        Intrinsics.checkExpressionValueIsNotNull(viewById, "findViewById(R.id.message)");
                        this.messageView = (TextView) viewById;
                        View viewById2 = findViewById(IdRes.standardPositiveBtn);
                        Intrinsics.checkExpressionValueIsNotNull(viewById2, "findViewById(R.id.standardPositiveBtn)");
                        this.positiveButton = (Button) viewById2;
                        View viewById3 = findViewById(IdRes.standardCancelBtn);
                        Intrinsics.checkExpressionValueIsNotNull(viewById3, "findViewById(R.id.standardCancelBtn)");
                        this.negativeButton = (Button) viewById3;
                        View viewById4 = findViewById(IdRes.standardNeutralBtn);
                        Intrinsics.checkExpressionValueIsNotNull(viewById4, "findViewById(R.id.standardNeutralBtn)");
                        this.neutralButton = (Button) viewById4;
                        View viewById5 = findViewById(IdRes.customPanel);
                        Intrinsics.checkExpressionValueIsNotNull(viewById5, "findViewById(R.id.customPanel)");
                        this.customPanel = (FrameLayout) viewById5;
                        View viewById6 = findViewById(IdRes.custom);
                        Intrinsics.checkExpressionValueIsNotNull(viewById6, "findViewById(R.id.custom)");
                        this.customFrame = (FrameLayout) viewById6;
                        Button button = this.positiveButton;
                        if (button != null) {
                            // All three buttons share the same listener, so click routing for the
                            // whole dialog lives in DialogClickListener and onDialogButtonClick.
                            button.setOnClickListener(this.buttonClickListener);
                            Button button2 = this.negativeButton;
                            if (button2 != null) {
                                button2.setOnClickListener(this.buttonClickListener);
                                Button button3 = this.neutralButton;
                                if (button3 != null) {
                                    button3.setOnClickListener(this.buttonClickListener);
                                    TextView textView = this.messageView;
                                    if (textView != null) {
                                        textView.setTextAlignment(2);
                                        return;
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("message");
                                        throw null;
                                    }
                                }
                                Intrinsics.throwUninitializedPropertyAccessException("neutral");
                                throw null;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("negative");
                            throw null;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("positive");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("dialogActivityLayoutInflater");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("appState");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("appComponent");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("appComponent");
        throw null;
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        if (bundle != null) {
            bundle.putInt(this.configOrientationKey, getChangingConfigurations());
        }
        super.onSaveInstanceState(bundle);
    }

    /**
     * Swaps the message for custom content. The message is set to GONE, so it takes no space, and
     * the custom panel is shown. Each call appends another child to customFrame, and passing a
     * view that already has a parent makes addView throw. Call only after onCreate has bound the
     * views.
     */
    protected final void setCustomView(View view) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        TextView textView = this.messageView;
        if (textView != null) {
            textView.setVisibility(View.GONE);
            FrameLayout frameLayout = this.customPanel;
            if (frameLayout != null) {
                frameLayout.setVisibility(View.VISIBLE);
                FrameLayout frameLayout2 = this.customFrame;
                if (frameLayout2 != null) {
                    frameLayout2.addView(view);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("custom");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("customPanel");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("message");
            throw null;
        }
    }

    /**
     * Only changes the text. If setCustomView has hidden the message, it stays hidden, because
     * nothing here restores its visibility.
     */
    protected final void setMessage(String message) {
        Intrinsics.checkParameterIsNotNull(message, "message");
        TextView textView = this.messageView;
        if (textView != null) {
            textView.setText(message);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("message");
            throw null;
        }
    }

    /**
     * visibility is a View visibility constant (VISIBLE, INVISIBLE or GONE), applied after the
     * label is set.
     */
    protected final void setNegativeButton(String text, int visibility) {
        Intrinsics.checkParameterIsNotNull(text, "text");
        Button button = this.negativeButton;
        if (button != null) {
            button.setText(text);
            Button button2 = this.negativeButton;
            if (button2 != null) {
                button2.setVisibility(visibility);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("negative");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("negative");
            throw null;
        }
    }

    /**
     * Same contract as setNegativeButton, for the neutral button: the label is set first, then the
     * View visibility constant.
     */
    protected final void setNeutralButton(String text, int visibility) {
        Intrinsics.checkParameterIsNotNull(text, "text");
        Button button = this.neutralButton;
        if (button != null) {
            button.setText(text);
            Button button2 = this.neutralButton;
            if (button2 != null) {
                button2.setVisibility(visibility);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("neutral");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("neutral");
            throw null;
        }
    }

    /**
     * Same contract as setNegativeButton, for the positive button.
     */
    protected final void setPositiveButton(String text, int visibility) {
        Intrinsics.checkParameterIsNotNull(text, "text");
        Button button = this.positiveButton;
        if (button != null) {
            button.setText(text);
            Button button2 = this.positiveButton;
            if (button2 != null) {
                button2.setVisibility(visibility);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("positive");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("positive");
            throw null;
        }
    }

    /**
     * Every button finishes the activity by default. Subclasses override this to act on the
     * DialogButton, and an override that does not call super leaves the activity open.
     */
    protected void onDialogButtonClick(View view, DialogButton dialogButton) {
        Intrinsics.checkParameterIsNotNull(view, "v");
        Intrinsics.checkParameterIsNotNull(dialogButton, "which");
        finish();
    }

    /**
     * Like every getter here, this throws UninitializedPropertyAccessException if called before
     * onCreate has assigned the field.
     */
    protected final VtDevicePreferences getDevicePrefs() {
        VtDevicePreferences vtDevicePreferences = this.devicePrefs;
        if (vtDevicePreferences != null) {
            return vtDevicePreferences;
        }
        Intrinsics.throwUninitializedPropertyAccessException("devicePrefs");
        throw null;
    }

    /**
     * Returns the inflater built by applyTheme, so views a subclass inflates with it use the
     * dialog's theme rather than the activity's base theme.
     */
    protected final LayoutInflater getDialogInflater() {
        LayoutInflater layoutInflater = this.dialogInflater;
        if (layoutInflater != null) {
            return layoutInflater;
        }
        Intrinsics.throwUninitializedPropertyAccessException("dialogActivityLayoutInflater");
        throw null;
    }

    protected final AppComponent getAppComponent() {
        AppComponent appComponent = this.appComponent;
        if (appComponent != null) {
            return appComponent;
        }
        Intrinsics.throwUninitializedPropertyAccessException("appComponent");
        throw null;
    }

    protected final UserSessionManager getAppState() {
        UserSessionManager userSessionManager = this.appState;
        if (userSessionManager != null) {
            return userSessionManager;
        }
        Intrinsics.throwUninitializedPropertyAccessException("appState");
        throw null;
    }

    /**
     * Asks the cached session on every call; a session that changes after onCreate is not picked
     * up here.
     */
    protected final IHosAlgorithm getHosAlg() {
        IUserSession iUserSession = this.userSession;
        if (iUserSession != null) {
            return iUserSession.getHosAlgorithm();
        }
        Intrinsics.throwUninitializedPropertyAccessException("userSession");
        throw null;
    }

    protected final IUserPreferenceUtil getUserPrefs() {
        IUserSession iUserSession = this.userSession;
        if (iUserSession != null) {
            return iUserSession.getUserPreferenceUtil();
        }
        Intrinsics.throwUninitializedPropertyAccessException("userSession");
        throw null;
    }

    protected final IUserSession getUserSession() {
        IUserSession iUserSession = this.userSession;
        if (iUserSession != null) {
            return iUserSession;
        }
        Intrinsics.throwUninitializedPropertyAccessException("userSession");
        throw null;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }
    }

    /**
     * Static accessors let DialogClickListener, in the same package, read the private button
     * fields; they throw if the buttons are not yet bound.
     */
    public static final Button getNegativeButton(BaseDialogActivity baseDialogActivity) {
        Button button = baseDialogActivity.negativeButton;
        if (button != null) {
            return button;
        }
        Intrinsics.throwUninitializedPropertyAccessException("negative");
        throw null;
    }

    public static final Button getNeutralButton(BaseDialogActivity baseDialogActivity) {
        Button button = baseDialogActivity.neutralButton;
        if (button != null) {
            return button;
        }
        Intrinsics.throwUninitializedPropertyAccessException("neutral");
        throw null;
    }
}
