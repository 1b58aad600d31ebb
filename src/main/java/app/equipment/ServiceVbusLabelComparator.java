/*
 * Orders VbusDeviceType values by the natural ordering of their labels. INSTANCE is a stateless
 * shared comparator, so one copy serves every sort.
 */
package app.equipment;

import java.util.Comparator;

import com.solnonia.vtlib.services.service_vbus.VbusDeviceType;

final class ServiceVbusLabelComparator<T> implements Comparator<VbusDeviceType>
{
	public final int compare(VbusDeviceType first, VbusDeviceType second)
	{
		return first.getLabel().compareTo(second.getLabel());
	}

	public static final app.equipment.ServiceVbusLabelComparator INSTANCE = new app.equipment.ServiceVbusLabelComparator();
}
