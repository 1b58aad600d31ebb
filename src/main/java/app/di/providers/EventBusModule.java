package app.di.providers;

import app.driverhistory.EventFactory;
import com.solnonia.drivertraq.dialogs.a.CountryCycleSelectorPresenter;
import com.solnonia.drivertraq.dialogs.a.CountryCycleSelectorPresenterImpl;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.util.DriverDailyUtil;
import org.greenrobot.eventbus.EventBus;

public abstract class EventBusModule {
   /**
    * The presenter holds the foreground session as of creation, not the manager. EventBus is passed
    * through unchanged.
    */
   static CountryCycleSelectorPresenter createEventDialogs(UserSessionManager sessionManager, DriverDailyUtil driverDailyUtil, EventBus eventBus, EventFactory eventFactory) {
      return new CountryCycleSelectorPresenterImpl(sessionManager.requireForegroundSession(), driverDailyUtil, eventBus, eventFactory);
   }
}
