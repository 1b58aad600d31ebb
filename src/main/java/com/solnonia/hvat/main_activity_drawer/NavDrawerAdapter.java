/*
 * Shows NavDrawerItem entries as drawer rows, each with the item's icon and title. The
 * drawer_list_item layout is inflated only when there is no row to reuse.
 */
package com.solnonia.hvat.main_activity_drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.IdRes;
import app.LayoutRes;

import java.util.List;

/**
 * Nav drawer adapter.
 */
public final class NavDrawerAdapter extends ArrayAdapter<NavDrawerItem> {
    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever items before it are added or
        // removed.
        return (long) position;
    }

    private final LayoutInflater inflater;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = this.inflater.inflate(LayoutRes.drawer_list_item, parent, false);
        } else {
            view = convertView;
        }

        ImageView iconView = (ImageView) view.findViewById(IdRes.drawer_icon);
        TextView txtTitle = (TextView) view.findViewById(IdRes.drawer_title);
        NavDrawerItem drawerItem = getItem(position);
        iconView.setImageResource(drawerItem.getIconResId());
        txtTitle.setText(drawerItem.getTitle());
        return view;
    }
    public NavDrawerAdapter(Context context, List<NavDrawerItem> navDrawerItems) {
        // Rows come from the overridden getView, so the resource id given here is not used to
        // build them.
        super(context, /*res*/ -1, navDrawerItems);

        this.inflater = LayoutInflater.from(context);
    }
}
