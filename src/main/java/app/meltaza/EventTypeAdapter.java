/*
 * Spinner adapter over event types. Each label comes from a string resource looked up by name,
 * with the type's own label passed along as well. In the drop-down, an option is disabled only
 * when all of these hold: the daily is certified, the option equals the event type of the
 * session's first history, that history is stamped at or before the reference time, and the
 * session's last history is neither edited nor deleted. The closed view shows the label without
 * this check.
 */
package app.meltaza;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.util.VehicleBusHelper;

import java.util.List;

import org.joda.time.DateTime;

public final class EventTypeAdapter 
        extends ArrayAdapter<EventType> {
    public EventTypeAdapter(Context context, DateTime referenceTime, int textViewResourceId, int textViewId,
                             List<? extends EventType> eventTypes, IDriverDaily daily) {
        super(context, textViewResourceId, textViewId, (List<EventType>) eventTypes);
        this.referenceTime = referenceTime;
        this.resource = textViewResourceId;
        this.fieldId = textViewId;
        this.eventTypes = (List<EventType>) eventTypes;
        this.daily = daily;
        // The foreground session is captured once here, so isEnabled keeps using this session even
        // if another one comes to the foreground later.
        this.userSession = VtApplication.Companion.getApplicationState(context).requireForegroundSession();
    }

    @Override
    public View getDropDownView(int position,  View convertView,  ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        TextView spinnerItem = (TextView) view.findViewById(this.fieldId);
        String itemValue = VehicleBusHelper.Companion.getStringResourceByName(getContext(), getItem(position).getLabelResourceName(), getItem(position).getLabel());
        spinnerItem.setText(itemValue);
        // The text view is disabled to grey the row. The spinner also consults isEnabled to decide
        // whether the row can be chosen.
        spinnerItem.setEnabled(isEnabled(position));
        return view;
    }

    @Override
    public View getView(int position,  View convertView,  ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(this.resource, parent, false);
        } else {
            view = convertView;
        }
        TextView spinnerItem = (TextView) view.findViewById(this.fieldId);
        String itemValue = VehicleBusHelper.Companion.getStringResourceByName(getContext(), getItem(position).getLabelResourceName(), getItem(position).getLabel());
        spinnerItem.setText(itemValue);
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // Example: certified daily, option X, first history of type X at 08:00, reference 09:00,
        // last history neither edited nor deleted, so the option is disabled. With a reference of
        // 07:00 it stays enabled.
        if (this.daily.isCertified()) {
            IUserSession userSession = this.userSession;
            IDriverHistory prevHist = userSession.getHosAlgorithm().getLastHistory();
            IDriverHistory currentHist = this.userSession.getHosAlgorithm().getFirstHistory();
            // compareTo <= 0 means the first history's timestamp is at or before the reference
            // time.
            if ((currentHist.getEventType() == getItem(position)) && (currentHist.getTimestamp().compareTo(this.referenceTime) <= 0)) {
                // An edited or deleted last history keeps the option selectable.
                if (!prevHist.isEdited() && !prevHist.isDeleted()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public EventType getItem(int position) {
        return this.eventTypes.get(position);
    }

    private DateTime referenceTime;
    private final  List<EventType> eventTypes;
    private final IDriverDaily daily;
    private final  int fieldId;
    private final IUserSession userSession;
    private final int resource;
}
