/*
 * Maps the checked radio button in the event type group to an EventType and stores it as the
 * fragment's edit event type.
 */
package com.solnonia.drivertraq.viewlog;

import android.widget.RadioGroup;

import app.IdRes;

import com.solnonia.hos.model.impl.EventType;

final class EventTypeCheckedListener implements RadioGroup.OnCheckedChangeListener {
    final ViewLogFragment fragment;

    EventTypeCheckedListener(ViewLogFragment viewLogFragment) {
        this.fragment = viewLogFragment;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Any other id, including -1 when the group's selection is cleared, sets null.
        ViewLogFragment.setEditEventType(this.fragment, i == IdRes.offDutyEventCv ? EventType.OffDuty : i == IdRes.sleeperEventCv ? EventType.Sleeper : i == IdRes.drivingEventCv ? EventType.Driving : i == IdRes.onDutyEventCv ? EventType.OnDuty : i == IdRes.waitingAtWellEventCv ? EventType.WaitingAtSite : null);
    }
}
