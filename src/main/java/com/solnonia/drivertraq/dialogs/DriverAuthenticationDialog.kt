/*
 * Asks for the password of the account named in the fragment arguments and, if allowed, offers a
 * make-driver checkbox. onCreateDialog looks up that account's session and throws if there is
 * none. It then wires the OK and cancel buttons to separate listener classes, which reach back
 * into the dialog through the companion's static accessors. performAuthentication first compares
 * the password with the one stored on the device and contacts the server only when they differ. It
 * keeps one request disposable, so at most one server check runs at a time, and that request is
 * disposed in onDestroy.
 */
package com.solnonia.drivertraq.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.R
import app.di.component.AppComponent
import app.dialogs.ConfirmationDialog
import com.solnonia.hos.model.impl.EventType
import com.solnonia.vtlib.authentication.account.AccountStore
import com.solnonia.vtlib.authentication.authenticator.LoginSessionFetcher
import com.solnonia.vtlib.exceptions.ObjectNotFoundException
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.util.UserPermissionChecker

class DriverAuthenticationDialog : BaseDialogFragment(), CompoundButton.OnCheckedChangeListener {
    /**
     * Receives the account name, this dialog and the make-driver choice. It is set through
     * setListener, or taken from the host context in onAttach.
     */
    interface AuthenticationListener {
        fun onAccountAuthenticated(accountName: String, dialog: DriverAuthenticationDialog, makeDriver: Boolean)
    }

    /**
     * Notified when the account has no stored password. Both the attached context and the target
     * fragment are called if they implement it.
     */
    interface OnAccountNotFoundListener {
        fun onAccountNotFound(accountName: String)
    }

    companion object {
        // Static accessors for the listener classes of this dialog.
        @JvmStatic fun authenticate(d: DriverAuthenticationDialog, username: String, password: String, onSuccess: () -> Unit, onFailure: () -> Unit) =
            d.performAuthentication(username, password, onSuccess, onFailure)
        @JvmStatic fun getAccountName(d: DriverAuthenticationDialog) = d.accountName
        @JvmStatic fun getListener(d: DriverAuthenticationDialog) = d.listener
        @JvmStatic fun getMakeDriverCheckBox(d: DriverAuthenticationDialog) = d.makeDriver
        @JvmStatic fun getPasswordField(d: DriverAuthenticationDialog) = d.passwordField
        @JvmStatic fun getProgressBar(d: DriverAuthenticationDialog) = d.progressBar
        @JvmStatic fun getTag(d: DriverAuthenticationDialog) = d.tag

        /**
         * The argument keys written here are read back in onCreateDialog. Because the instance is
         * retained, an in-flight request survives a configuration change.
         */
        fun newInstance(accountName: String, hideMakeDriver: Boolean): DriverAuthenticationDialog {
            val args = Bundle()
            args.putString("ACCOUNT_NAME", accountName)
            args.putBoolean("HIDE_MAKE_DRIVER", hideMakeDriver)
            val fragment = DriverAuthenticationDialog()
            fragment.setArguments(args)
            fragment.setRetainInstance(true)
            return fragment
        }
    }

    /**
     * Receives the answer from the make-driver ConfirmationDialog opened in onCheckedChanged.
     */
    private val confirmListener = DialogStateListener(this)
    private val tag: String = DriverAuthenticationDialog::class.java.simpleName
    private var accountNotFoundListener: OnAccountNotFoundListener? = null
    /**
     * This field, serverAuthenticator and userUtils are expected to be set by the inject call in
     * injectComponent before they are used.
     */
    lateinit var accountGeneral: AccountStore
    private lateinit var accountName: String
    private var listener: AuthenticationListener? = null
    private lateinit var makeDriver: CheckBox
    private lateinit var passwordField: EditText
    private lateinit var progressBar: LinearLayout
    /**
     * When this is non-null and not disposed, a server check is in flight. Both
     * performAuthentication and onResume rely on that.
     */
    private var requestDisposable: io.reactivex.disposables.Disposable? = null
    /**
     * Assigned only in onCreateDialog when the session is found. Any earlier use throws.
     */
    private lateinit var sessionToAuthenticate: IUserSession
    lateinit var serverAuthenticator: LoginSessionFetcher
    lateinit var userUtils: UserPermissionChecker

    /**
     * Returns this so it can be chained. If the host context implements AuthenticationListener,
     * onAttach later replaces the listener set here.
     */
    fun setListener(listener: AuthenticationListener): DriverAuthenticationDialog {
        this.listener = listener
        return this
    }

    override fun injectComponent(applicationComponent: AppComponent) {
        val builder = applicationComponent.driverAuthenticationComponentBuilder()
        builder.setDialog(this)
        builder.build().inject(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnAccountNotFoundListener) {
            this.accountNotFoundListener = context
        }
        if (context is AuthenticationListener) {
            this.listener = context
        }
    }

    /**
     * Serves both the showPassword and makeDriver checkboxes, which are registered in
     * onCreateDialog.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (buttonView.id == R.id.showPassword) {
            // 144 shows the password as plain text, 129 masks it
            this.passwordField.setInputType(if (isChecked) 144 else 129)
            // Puts the cursor back at the end of the text after the input type changes.
            this.passwordField.setSelection(this.passwordField.length())
        } else if (buttonView.id == R.id.makeDriver && isChecked) {
            val message = String.format(getString(R.string.make_driver_confirm_message), *arrayOf<Any>(userUtils.getUserDisplayName(this.sessionToAuthenticate.getUserPreferenceUtil().getUserId())))
            val title = getString(R.string.make_driver)
            val d = ConfirmationDialog.newInstance(title, message)
            d.setListener(this.confirmListener)
            d.show(requireFragmentManager(), "ConfirmMakeDriver")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogView = requireActivity().layoutInflater.inflate(R.layout.dialog_switch_driver_authentication, null as ViewGroup?)
        // Defaults to empty so that the session lookup still runs when there are no arguments.
        this.accountName = ""
        var hideMakeDriverCheckbox = false
        val args = getArguments()
        if (args != null) {
            hideMakeDriverCheckbox = args.getBoolean("HIDE_MAKE_DRIVER", false)
            this.accountName = args.getString("ACCOUNT_NAME", "")
        }
        this.passwordField = dialogView.findViewById(R.id.passwordField)
        this.progressBar = dialogView.findViewById(R.id.progressBar)
        this.makeDriver = dialogView.findViewById(R.id.makeDriver)
        this.makeDriver.setOnCheckedChangeListener(this)
        // A null session skips all of the wiring and falls through to the throw at the end of the
        // method.
        val session = appState.findSessionByAccountName(this.accountName)
        if (session != null) {
            this.sessionToAuthenticate = session
            // When the background session's last history event is Driving, the make-driver option
            // is hidden even if the arguments allowed it.
            if (appState.requireBackgroundSession().getHosAlgorithm().getLastHistory().getEventType() === EventType.Driving) {
                hideMakeDriverCheckbox = true
            }
            if (this.sessionToAuthenticate.isActive || hideMakeDriverCheckbox) {
                // An already active session is never offered the make-driver option.
                this.makeDriver.setVisibility(View.GONE)
            }
            dialogView.findViewById<CheckBox>(R.id.showPassword).setOnCheckedChangeListener(this)
            dialogView.findViewById<TextView>(R.id.passwordFieldLabel).setText(String.format(getString(R.string.sda_enter_password_label), *arrayOf<Any>(this.accountName)))
            dialogView.findViewById<View>(R.id.driverAuthOkBtn).setOnClickListener(ConfirmButtonListener(this))
            dialogView.findViewById<View>(R.id.driverAuthCancelBtn).setOnClickListener(DriverAuthenticationDismissClickListener(this))
            val alertDialog = AlertDialog.Builder(requireContext()).setView(dialogView).create()
            val window = alertDialog.getWindow()
            // The soft-input focus listener is attached only when the alert dialog has a window.
            if (window != null) {
                this.passwordField.setOnFocusChangeListener(SoftInputFocusListener(alertDialog))
            }
            return alertDialog
        }
        throw ObjectNotFoundException(this.tag + " Session not found for " + this.accountName)
    }

    override fun onDestroyView() {
        // With retainInstance, the dismiss message is cleared before the view is torn down, so the
        // retained fragment is not dismissed together with the old dialog.
        if (retainInstance) getDialog()?.setDismissMessage(null)
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Disposing the pending server check stops its result consumer from running after destroy.
        this.requestDisposable?.dispose()
        super.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
        // Only the not-found listener is cleared here; the authentication listener is kept.
        this.accountNotFoundListener = null
    }

    override fun onResume() {
        super.onResume()
        // After a resume, such as when the view is recreated, the progress bar is shown again
        // while a check is still running.
        if (this.requestDisposable != null && !this.requestDisposable!!.isDisposed) {
            this.progressBar.setVisibility(View.VISIBLE)
        }
    }

    private fun performAuthentication(username: String, password: String, onSuccess: () -> Unit, onFailure: () -> Unit) {
        // While a request is running, a repeated call does nothing and neither callback fires.
        if (this.requestDisposable == null || this.requestDisposable!!.isDisposed) {
            this.progressBar.setVisibility(View.VISIBLE)
            val currentPassword = this.accountGeneral.getPassword(this.sessionToAuthenticate.getAccount())
            // No stored password: the account is no longer available on this device
            if (currentPassword == null) {
                // No stored password: the session is removed, each listener that exists is
                // notified, the dialog closes, a toast names the account, and onFailure runs.
                this.appState.removeSession(this.accountName)
                if (this.accountNotFoundListener != null) {
                    this.accountNotFoundListener!!.onAccountNotFound(this.accountName)
                }
                if (getTargetFragment() is OnAccountNotFoundListener) {
                    (getTargetFragment() as OnAccountNotFoundListener).onAccountNotFound(this.accountName)
                }
                dismiss()
                Toast.makeText(getActivity(), String.format(getString(R.string.sda_account_not_found), *arrayOf<Any>(this.accountName)), Toast.LENGTH_LONG).show()
                onFailure()
            } else if (currentPassword == password) {
                onSuccess()
            } else {
                // On a mismatch, the server check runs on the io scheduler and its result is
                // handed on the main thread to AuthResultConsumer along with both callbacks.
                this.requestDisposable = io.reactivex.Observable.fromCallable(AuthenticateCallable<Boolean>(this, username, password)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(AuthResultConsumer(onSuccess, onFailure))
            }
        }
    }
}
