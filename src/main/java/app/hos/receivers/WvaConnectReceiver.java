/*
 * Forwards a connect request to SolnoNiaConnectionService. It starts the service with an Intent
 * that carries the incoming action and every extra of the incoming intent. Unlike the disconnect
 * and lock-screen receivers, it broadcasts no result itself.
 */
package app.hos.receivers;

import android.content.Context;
import android.content.Intent;

import com.solnonia.hos_integration.receivers.AbstractReceiver;
import com.solnonia.hos_integration.services.SolnoNiaConnectionService;
import com.solnonia.vtlib.model.IUserSession;

public final class WvaConnectReceiver extends AbstractReceiver {
    WvaConnectReceiver(
            ReceiverFactory factory,
            String action,
            Intent intent,
            IUserSession session,
            Context context,
            Intent intent2,
            IUserSession session2
    ) {
        super(context, intent2, session2);
        this.factory = factory;
        this.action = action;
        this.intent = intent;
        this.session = session;
    }

    final ReceiverFactory factory;

    final String action;

    final Intent intent;

    final IUserSession session;

    @Override
    public void execute() {
        // The explicit class target sends this Intent only to SolnoNiaConnectionService.
        Intent service = new Intent(getContext(), SolnoNiaConnectionService.class);
        service.setAction(action);
        // putExtras(Intent) copies the source intent's extras, so REQUEST_CODE and every other
        // extra reach the service.
        service.putExtras(intent);
        getContext().startService(service);
    }

}
