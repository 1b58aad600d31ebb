/*
 * Given the equipment view and an EquipmentUtil, constructs a new AddOrEditEquipmentPresenter on
 * each call and returns it typed as EquipmentPresenter.
 */
package app.di.providers;

import app.equipment.AddOrEditEquipmentPresenter;
import app.equipment.AddOrEditEquipmentView;
import app.equipment.EquipmentPresenter;

import com.solnonia.vtlib.util.EquipmentUtil;

public abstract class ApiClientModule {

    static EquipmentPresenter provideApiClient(AddOrEditEquipmentView view, EquipmentUtil assetUtil) {
        return new AddOrEditEquipmentPresenter(view, assetUtil);
    }
}
