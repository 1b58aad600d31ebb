/*
 * Dagger members injector for the dialog. It fills three fields: the presenter, the device
 * preferences and the permission checker. injectMembers asks each provider once per call and hands
 * the value to the matching static setter.
 */
package app.equipment;

import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.util.UserPermissionChecker;

import javax.inject.Provider;

public final class EquipmentFragmentInjector implements dagger.MembersInjector<AddOrEditEquipmentDialog>
{
	private final Provider<EquipmentPresenter> presenterProvider;
	private final Provider<VtDevicePreferences> devicePrefsProvider;
	private final Provider<UserPermissionChecker> userUtilsProvider;

	public EquipmentFragmentInjector(Provider<EquipmentPresenter> presenterProvider,
			Provider<VtDevicePreferences> devicePrefsProvider,
			Provider<UserPermissionChecker> userUtilsProvider)
	{
		this.presenterProvider = presenterProvider;
		this.devicePrefsProvider = devicePrefsProvider;
		this.userUtilsProvider = userUtilsProvider;
	}

	/**
	 * The static setters assign one field each, so a single dependency can be set without the
	 * other two.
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

	@Override
	public void injectMembers(AddOrEditEquipmentDialog instance)
	{
		// Fields are set in this order: presenter, preferences, checker. A provider that throws
		// leaves the fields after it unset.
		injectPresenter(instance, presenterProvider.get());
		injectPreferences(instance, devicePrefsProvider.get());
		injectHelper(instance, userUtilsProvider.get());
	}
}
