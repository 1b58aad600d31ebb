/*
 * Supplies the duty-status dialog's presenter and its change model; the presenter is returned
 * under the ActionCallback type.
 */
package app.di.providers;

import com.solnonia.drivertraq.dialogs.dutystatus.ActionCallback;
import com.solnonia.drivertraq.dialogs.dutystatus.DutyStatusChangeModel;
import com.solnonia.drivertraq.dialogs.dutystatus.DutyStatusPresenter;
import com.solnonia.drivertraq.dialogs.dutystatus.DutyStatusView;

import app.di.component.AppComponent;
import app.driverhistory.EventFactory;
import javax.inject.Provider;

public abstract class DialogsModule {
    static ActionCallback provideDialogController(DutyStatusView view,
                                                  Provider<DutyStatusChangeModel> changeModelProvider,
                                                  Provider<EventFactory> eventFactoryProvider,
                                                  AppComponent component) {
        // Each provider is called once here. The presenter keeps those two objects, so values the
        // providers return later never reach it.
        return new DutyStatusPresenter(view, changeModelProvider.get(), eventFactoryProvider.get(), component);
    }

    /**
     * Every call returns a new model built with no arguments.
     */
    static DutyStatusChangeModel provideDialogHelper() {
        return new DutyStatusChangeModel();
    }
}
