/*
 * Binds each asset of an ArrayAdapter to an equipment row that shows its name and type, with an
 * edit and a delete button. The hosting screen sets an OnEquipmentActionListener here, and
 * getListener exposes it to code that holds the adapter. Each button's click listener is built
 * from this adapter and the row's asset.
 */
package com.solnonia.drivertraq.equipment.manage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.R;

import com.solnonia.hos.model.IAsset;

import java.util.ArrayList;

/**
 * Rows of the equipment list: name, type, and edit and delete buttons that report to the listener.
 */
public final class EquipmentAdapter extends ArrayAdapter<IAsset> {

    public interface OnEquipmentActionListener {
        void onEditClicked(IAsset asset);

        void onDeleteClicked(IAsset asset);
    }

    private OnEquipmentActionListener listener;

    public EquipmentAdapter(Context context) {
        // Starts with an empty list; items arrive later through add and addAll.
        super(context, R.layout.equipment_list_row, new ArrayList<IAsset>());
    }

    public OnEquipmentActionListener getListener() {
        return listener;
    }

    public void setListener(OnEquipmentActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every view in the row is bound again on each call.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.equipment_list_row, parent, false);
        IAsset asset = getItem(position);
        ((TextView) row.findViewById(R.id.equipmentNameTv)).setText(asset.getName());
        ((TextView) row.findViewById(R.id.equipmentTypeTv)).setText(asset.getAssetType() != null ? asset.getAssetType().name() : "");
        // Both listeners are replaced on each bind, so a recycled row never acts on the asset it
        // showed before.
        row.findViewById(R.id.equipmentEditBtn).setOnClickListener(new AssetRemoveClickListener(this, asset));
        row.findViewById(R.id.equipmentDeleteBtn).setOnClickListener(new AssetSelectClickListener(this, asset));
        return row;
    }
}
