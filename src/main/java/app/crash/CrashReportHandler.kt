package app.crash

import android.content.Context
import com.solnonia.vtlib.app.VtApplication

class CrashReportHandler : Thread.UncaughtExceptionHandler {
    // Handler that was installed before this one; every crash is passed on to it
    private val defaultHandler: Thread.UncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(thread: Thread, e: Throwable) {
        // Logged before passing on, because the handler passed to may end the process.
        ErrorLogger.logThrowable(e)
        defaultHandler.uncaughtException(thread, e)
    }

    companion object CrashHandlerManager {
        // Installs the handler only when the session's preference asks for it and it isn't installed yet
        fun install(context: Context) {
            val autoLogoutSet = VtApplication.getApplicationState(context).foregroundSession?.userPreferenceUtil?.isAutoLogoutEnabled ?: false
            // The type check keeps a second install from wrapping an existing CrashReportHandler,
            // which would then log each crash twice.
            if (autoLogoutSet && Thread.getDefaultUncaughtExceptionHandler() !is CrashReportHandler) {
                Thread.setDefaultUncaughtExceptionHandler(CrashReportHandler())
            }
        }

        // Restores the handler that was active before install
        fun uninstall() {
            if (Thread.getDefaultUncaughtExceptionHandler() is CrashReportHandler) {
                Thread.setDefaultUncaughtExceptionHandler((Thread.getDefaultUncaughtExceptionHandler() as CrashReportHandler).defaultHandler)
            }
        }
    }
}
