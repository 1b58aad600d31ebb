/*
 * Shows the app name and version, then lets the injected loader decide where the app goes next.
 * Dependencies are injected first, and then `load()` runs once in `onCreate`. The loader answers
 * through the `SplashView` callbacks. The main, login and startup-screen routes all end in
 * `launchActivityAndFinish`, which clears the notification, starts a fresh task and finishes the
 * host activity. An error appears as a dialog that cannot be cancelled, and both its confirm
 * button and its request-code result lead to the startup screen.
 */
package com.solnonia.hvat.main_activity

import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import app.IdRes
import app.LayoutRes
import app.StringRes
import app.dialogs.AlertDialogFragment
import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer
import com.solnonia.vtlib.app.LaunchState
import com.solnonia.vtlib.app.VtApplication
import com.solnonia.vtlib.authentication.StartMainActivity
import com.solnonia.vtlib.util.AppHelper
import javax.inject.Inject

class SplashScreenFragment : Fragment(), SplashView, AlertDialogFragment.Listener {

    @Inject lateinit var splashPresenter: SplashLoader
    @Inject lateinit var notificationManager: NotificationManager

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection has to run before `splashPresenter` or `notificationManager` is touched,
        // because both are `lateinit` and would throw if read before they are set.
        VtApplication.getInstance().getAppComponent()
                .mainActivityInjectorBuilder()
                .setMainActivity(this)
                .build()
                .injectMainActivity(this)

        // A retained fragment keeps its instance across configuration changes and skips `onCreate`
        // when the activity is recreated, so `load()` is not repeated on rotation.
        retainInstance = true
        super.onCreate(savedInstanceState)
        splashPresenter.load()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(LayoutRes.activity_splash_screen, container, false)
        // The version-format string gets the app's version name put into its placeholder, and the
        // app name is then added in front of the result.
        val versionNumber = getString(StringRes.version_format)
                .format(AppHelper.INSTANCE.getVersionName(requireContext()))
        val versionText = "${resources.getString(StringRes.app_name)} $versionNumber"
        (view.findViewById<View>(IdRes.appVersionTV) as TextView).text = versionText
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun cancelNotification() {
        // Only the notification with this id is cancelled; any others are left alone.
        notificationManager.cancel(15415)
    }

    override fun showError(errorMessage: SplashPresenter.ErrorMessageModel) {
        // If the fragment is not visible, the error is dropped without showing anything.
        if (isVisible) {
            val args = Bundle()
            args.putBoolean("EXTRA_IS_CANCELABLE", false)
            val dialog = (AlertDialogFragment.Companion).newInstance(errorMessage.title, errorMessage.message, null, args)
            dialog.isCancelable = false
            // The target fragment and `REQUEST_CODE` send a result from the dialog back to
            // `onActivityResult`, which then opens the startup screen.
            dialog.setTargetFragment(this, REQUEST_CODE)
            dialog.show(requireFragmentManager(), DIALOG_TAG)
        }
    }

    override fun onConfirm(fragment: DialogFragment) {
        // Confirming goes to `StartMainActivity`, the same place as `showStartupScreen`, but
        // without its `isAdded` check.
        launchActivityAndFinish(Intent(activity, StartMainActivity::class.java))
    }

    override fun onDismissed(fragment: DialogFragment) {
    }

    override fun navigateToMain() {
        if (isAdded) {
            val intent = Intent(activity, MainActivityDrawer::class.java)
            intent.putExtra("from_splash_screen", true)

            // Passes along the launch type this activity was started with, or -1 if none was
            // given.
            intent.putExtra("launch_type", requireActivity().intent.getIntExtra("launch_type", -1))
            launchActivityAndFinish(intent)
        }
    }

    override fun navigateToLogin() {
        if (isAdded) {
            launchActivityAndFinish(Intent(activity, MainActivity::class.java))
        }
    }

    override fun showStartupScreen() {
        if (isAdded) {
            launchActivityAndFinish(
                    Intent(activity, StartMainActivity::class.java)
            )
        }
    }

    /**
     * This route does not cancel the notification. If a launch is pending, its intent (when there
     * is one) is started and the activity finishes, and any exception falls back to
     * `ExitActivity`. With no pending launch, the app exits right away.
     */
    override fun showFirstLaunch() {
        if (!isAdded) return
        if (LaunchState.getPendingFlag()) {
            try {
                if (LaunchState.getPendingIntent() != null) {
                    startActivity(LaunchState.getPendingIntent())
                }
                requireActivity().finish()
            } catch (t: Exception) {
                Log.e(LOG_TAG, "Error launching main activity from this package:${requireActivity().packageName}", t)
                ExitActivity.exit(activity)
            }
        } else {
            ExitActivity.exit(activity)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE) {
            showStartupScreen()
        }
    }

    private fun launchActivityAndFinish(intent: Intent) {
        cancelNotification()
        // `CLEAR_TASK` together with `NEW_TASK` clears the existing task, so pressing Back from
        // the new screen cannot return to the splash.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        requireActivity().finish()
    }

    companion object {
        private val LOG_TAG = SplashScreenFragment::class.java.simpleName
        private const val DIALOG_TAG = "errorMessageDialog"
        private const val REQUEST_CODE = 1
    }
}
