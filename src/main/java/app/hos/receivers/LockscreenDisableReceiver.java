/*
 * Handles a request to set the lock screen's disabled flag. It reads a boolean extra, stores it in
 * the foreground session's user preferences, then broadcasts a result for the request code and
 * action. ReceiverFactory creates it, and it reaches the factory's session manager through
 * appStateOf.
 */
package app.hos.receivers;

import android.content.Context;
import android.content.Intent;

import com.solnonia.hos_integration.receivers.AbstractReceiver;
import com.solnonia.vtlib.model.IUserSession;

public final class LockscreenDisableReceiver extends AbstractReceiver {
    LockscreenDisableReceiver(
            ReceiverFactory factory,
            final Intent intent,
            final String action,
            final IUserSession session,
            Context context,
            Intent intent2,
            IUserSession session2
    ) {
        super(context, intent2, session2);
        this.factory = factory;
        this.intent = intent;
        this.action = action;
        this.session = session;
    }

    final ReceiverFactory factory;

    final Intent intent;

    final String action;

    final IUserSession session;

    @Override
    public void execute() {
        // A missing extra defaults to false, so a request without it sets the disabled flag to
        // false.
        boolean disabled = intent.getBooleanExtra("DISABLE_LOCKSCREEN", false);
        // The preference goes to the foreground session taken from the factory's session manager,
        // not to the session stored in this receiver.
        ReceiverFactory.appStateOf(factory).requireForegroundSession().getUserPreferenceUtil().setLockscreenDisabled(disabled);
        // The result is broadcast only after the preference is written. A missing REQUEST_CODE is
        // reported as -1.
        AbstractReceiver.Companion.broadcastResult(getContext(), intent.getIntExtra("REQUEST_CODE", -1), action);
    }

}
