/*
 * Spinner adapter that shows each edit reason in the device's app language. The closed view and
 * the drop-down choose the text the same way. Spanish text is used when the language is Mexico
 * Spanish and that text is not blank. French text is used when the language is Canada French and
 * that text is not blank. Otherwise the default reason is shown. getItem reads the list given to
 * the constructor directly.
 */
package app.meltaza;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solnonia.vtlib.model.impl.EditReason;
import com.solnonia.vtlib.model.impl.VtLanguage;
import com.solnonia.vtlib.preferences.VtDevicePreferences;

import java.util.List;

import kotlin.text.StringsKt;

public final class EditReasonAdapter 
        extends ArrayAdapter<EditReason> {
    public EditReasonAdapter(Context context,  int textViewResourceId, int textViewId,
                              List<EditReason> editReasons,  VtDevicePreferences devicePrefs) {
        super(context, textViewResourceId, textViewId, editReasons);
        this.resource = textViewResourceId;
        this.fieldId = textViewId;
        this.editReasons = editReasons;
        this.devicePrefs = devicePrefs;
    }

    @Override
    public View getDropDownView(int position,  View convertView,  ViewGroup parent) {
        // The parent inflates or reuses the drop-down row, and only its text field is overwritten
        // here.
        View view = super.getDropDownView(position, convertView, parent);
        TextView spinnerItem = (TextView) view.findViewById(fieldId);
        EditReason reason = getItem(position);
        // Example: with Canada French set and a blank French reason, the default text is shown.
        // The Spanish text is checked only for Mexico Spanish.
        String itemValue = ((this.devicePrefs.getAppVtLanguage() != VtLanguage.MEXICO_SPANISH) || StringsKt.isBlank((CharSequence)reason.getSpanishReason())) ? (((this.devicePrefs.getAppVtLanguage() != VtLanguage.CANADA_FRENCH) || StringsKt.isBlank((CharSequence)reason.getFrenchReason())) ? reason.getReason() : reason.getFrenchReason()) : reason.getSpanishReason();
        spinnerItem.setText(itemValue);
        return view;
    }

    @Override
    public View getView(int position,  View convertView,  ViewGroup parent) {
        View view;
        // Reuses a recycled row when one is given. Otherwise it inflates the layout without
        // attaching it, because the adapter view attaches rows itself.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(this.resource, parent, false);
        } else {
            view = convertView;
        }
        TextView spinnerItem = (TextView) view.findViewById(this.fieldId);
        EditReason reason = getItem(position);
        String itemValue = ((this.devicePrefs.getAppVtLanguage() != VtLanguage.MEXICO_SPANISH) || StringsKt.isBlank((CharSequence)reason.getSpanishReason())) ? (((this.devicePrefs.getAppVtLanguage() != VtLanguage.CANADA_FRENCH) || StringsKt.isBlank((CharSequence)reason.getFrenchReason())) ? reason.getReason() : reason.getFrenchReason()) : reason.getSpanishReason();
        spinnerItem.setText(itemValue);
        return view;
    }

    @Override
    public EditReason getItem(int position) {
        // A position outside the list throws from the list's get.
        return this.editReasons.get(position);
    }

    private final  List<EditReason> editReasons;
    private final  int fieldId;
    private final  VtDevicePreferences devicePrefs;
    private final int resource;
}
