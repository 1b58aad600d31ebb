/*
 * Handles a disconnect request by stopping SolnoNiaConnectionService and then broadcasting a
 * result under the request's code and action.
 */
package app.hos.receivers;

import android.content.Context;
import android.content.Intent;

import com.solnonia.hos_integration.receivers.AbstractReceiver;
import com.solnonia.hos_integration.services.SolnoNiaConnectionService;
import com.solnonia.vtlib.model.IUserSession;

public final class WvaDisconnectReceiver extends AbstractReceiver {
    WvaDisconnectReceiver(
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
        // stopService is called whether or not the service is running, and the result broadcast
        // follows either way, with -1 when REQUEST_CODE is absent.
        getContext().stopService(new Intent(getContext(), SolnoNiaConnectionService.class));
        AbstractReceiver.Companion.broadcastResult(getContext(), intent.getIntExtra("REQUEST_CODE", -1), action);
    }

}
