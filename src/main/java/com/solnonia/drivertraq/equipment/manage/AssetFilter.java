/*
 * Narrows the asset list of an EquipmentSpinnerAdapter to the names that contain the typed text.
 * performFiltering builds the match list from the adapter's visible items. publishResults copies
 * that list into the adapter's shared filter-results list and refills the adapter from it. Both
 * reach the adapter's lists through static accessors on EquipmentSpinnerAdapter, so the filter
 * keeps no list of its own.
 */
package com.solnonia.drivertraq.equipment.manage;

import android.widget.Filter;

import com.solnonia.vtlib.util.EquipmentUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the adapter's assets whose name contains the typed text, ignoring case. No text keeps all.
 */
final class AssetFilter extends Filter {
    private final EquipmentSpinnerAdapter adapter;

    AssetFilter(EquipmentSpinnerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        List<EquipmentUtil.AssetDisplayWrapper> matches = new ArrayList<>();
        // The text is trimmed and lowercased in the default locale, so "  Truck " matches "Big
        // TRUCK 2". A null constraint counts as empty and keeps every item.
        String text = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
        for (Object item : EquipmentSpinnerAdapter.getVisibleItems(adapter)) {
            // Every visible item must be an AssetDisplayWrapper, or this cast throws.
            EquipmentUtil.AssetDisplayWrapper wrapper = (EquipmentUtil.AssetDisplayWrapper) item;
            if (text.isEmpty() || wrapper.getName().toLowerCase(Locale.getDefault()).contains(text)) {
                matches.add(wrapper);
            }
        }
        FilterResults results = new FilterResults();
        results.values = matches;
        results.count = matches.size();
        return results;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint, FilterResults results) {
        List<EquipmentUtil.AssetDisplayWrapper> filterResults = EquipmentSpinnerAdapter.getFilterResults(adapter);
        // The shared list is emptied first so results from an earlier filtering never mix in.
        filterResults.clear();
        if (results.values != null) {
            filterResults.addAll((List<EquipmentUtil.AssetDisplayWrapper>) results.values);
        }
        // With auto-notify off, clear and addAll don't each redraw. The single
        // notifyDataSetChanged afterwards redraws once and, in ArrayAdapter, turns auto-notify
        // back on.
        adapter.setNotifyOnChange(false);
        adapter.clear();
        adapter.addAll(filterResults);
        adapter.notifyDataSetChanged();
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        return ((EquipmentUtil.AssetDisplayWrapper) resultValue).getName();
    }
}
