/*
 * Observable property for the edit event type: after each change it forwards the new value to the
 * fragment's grid view, so the grid follows the current selection.
 */
package com.solnonia.drivertraq.viewlog;

import com.solnonia.hos.model.impl.EventType;

import kotlin.properties.ObservableProperty;
import kotlin.reflect.KProperty;

public final class EventTypeObservableProperty extends ObservableProperty {
    final Object initialValue;
    final ViewLogFragment fragment;

    public EventTypeObservableProperty(Object obj, Object obj2, ViewLogFragment viewLogFragment) {
        // The second argument is the property's starting value; the first is only kept in a field.
        super(obj2);
        this.initialValue = obj;
        this.fragment = viewLogFragment;
    }

    @Override
    protected void afterChange(KProperty property, Object oldValue, Object newValue) {
        // The cast lets a null value pass through to the grid.
        EventType eventType = (EventType) newValue;
        ViewLogFragment.getGridView(this.fragment).setEditEventType(eventType);
    }
}
