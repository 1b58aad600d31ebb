/*
 * Stores the state picked in a spinner on the owning dialog. It reads from its own list rather
 * than an enum.
 */
package app.equipment;

import android.view.View;
import android.widget.AdapterView;

import com.solnonia.hos.model.impl.State;
import com.solnonia.vtlib.util.extensions.OnItemSelectedCompat;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class StateSelectionListener implements OnItemSelectedCompat
{
	/**
	 * The raw list is kept by reference and indexed by spinner position, so it must match the
	 * adapter's order and contain only State values.
	 */
	StateSelectionListener(AddOrEditEquipmentDialog owner, ArrayList states)
	{
		this.owner = owner;
		this.states = states;
	}

	final AddOrEditEquipmentDialog owner;

	final ArrayList states;

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		Intrinsics.checkParameterIsNotNull(parent, "parent");
		// The cast throws ClassCastException if the element at this position is not a State.
		AddOrEditEquipmentDialog.setState(this.owner, (State)this.states.get(position));
	}

	public void onNothingSelected(AdapterView<?> parent)
	{
		Intrinsics.checkParameterIsNotNull(parent, "parent");
		OnItemSelectedCompat.DefaultImpls.onNothingSelected(this, parent);
	}
}
