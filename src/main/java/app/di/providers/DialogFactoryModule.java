/*
 * Creates the start-break presenter with whichever session is in the foreground when the presenter
 * is created.
 */
package app.di.providers;

import android.content.Context;

import app.driverhistory.EventFactory;
import com.solnonia.drivertraq.dialogs.startbreak.StartBreakPresenter;
import com.solnonia.drivertraq.dialogs.startbreak.StartBreakPresenterImpl;
import com.solnonia.vtlib.app.UserSessionManager;

public abstract class DialogFactoryModule {
   static StartBreakPresenter createDialogFactory(Context context, UserSessionManager sessionManager, EventFactory eventFactory) {
      // The presenter receives the session itself, not the manager, so it does not see a later
      // session change.
      return new StartBreakPresenterImpl(context, sessionManager.requireForegroundSession(), eventFactory);
   }
}
