package app.equipment;

import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.util.UserPermissionChecker;

public final class EquipmentFragmentInjector implements dagger.MembersInjector<AddOrEditEquipmentDialog>
{
	/**
	 * Each injector writes one dialog field directly, and the field stays null until its injector
	 * runs.
	 */
	public static void injectPresenter(AddOrEditEquipmentDialog dialog, EquipmentPresenter presenter)
	{
		dialog.addOrEditEquipmentPresenter = presenter;
	}

	public static void injectPreferences(AddOrEditEquipmentDialog dialog, VtDevicePreferences devicePrefs)
	{
		dialog.devicePrefs = devicePrefs;
	}

	public static void injectHelper(AddOrEditEquipmentDialog dialog, UserPermissionChecker userUtils)
	{
		dialog.userUtils = userUtils;
	}

	/**
	 * Does nothing; the fields are set only through the static inject methods.
	 */
	@Override
	public void injectMembers(AddOrEditEquipmentDialog instance) {
	}
}
