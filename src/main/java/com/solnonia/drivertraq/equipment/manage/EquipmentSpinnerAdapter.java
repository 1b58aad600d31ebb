/*
 * Spinner adapter for asset display wrappers that shows each item's name in the text1 TextView of
 * the given layout. The closed view and the drop-down rows use separate layout resources, and
 * disabled drop-down rows are drawn faded. Filtering goes to a single AssetFilter created with
 * this adapter and returned on every getFilter call.
 */
package com.solnonia.drivertraq.equipment.manage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.solnonia.vtlib.util.EquipmentUtil;

import app.core.ui.adapter.ArrayAdapterBase;

import java.util.ArrayList;
import java.util.List;

public final class EquipmentSpinnerAdapter extends ArrayAdapterBase<EquipmentUtil.AssetDisplayWrapper> {
   private final List<EquipmentUtil.AssetDisplayWrapper> allItems;
   private int dropDownRes;
   private final List<EquipmentUtil.AssetDisplayWrapper> filterResults;
   private final AssetFilter itemFilter;
   private final int viewRes;
   private List<EquipmentUtil.AssetDisplayWrapper> visibleItems;

   public EquipmentSpinnerAdapter(Context context, int viewRes, List<EquipmentUtil.AssetDisplayWrapper> equipmentWrappers) {
      super(context, viewRes, equipmentWrappers);
      // allItems is the caller's list itself, which is also handed to the superclass; visibleItems
      // starts as that same list until resetVisibleItems swaps in a copy.
      this.allItems = equipmentWrappers;
      this.visibleItems = this.allItems;
      this.filterResults = new ArrayList<>();
      this.viewRes = viewRes;
      // Drop-down rows use the view layout until setDropDownRes overrides it.
      this.dropDownRes = this.viewRes;
      this.itemFilter = new AssetFilter(this);
   }

   public static final List getVisibleItems(EquipmentSpinnerAdapter adapter) {
      return adapter.visibleItems;
   }

   public static final List getFilterResults(EquipmentSpinnerAdapter adapter) {
      return adapter.filterResults;
   }

   /**
    * convertView is reused when one is given, so every layout passed in must contain an
    * android.R.id.text1 TextView.
    */
   private final View createItemView(int position, View convertView, ViewGroup parent, int layoutRes) {
      View itemView;
      if (convertView == null) {
         itemView = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
      } else {
         itemView = convertView;
      }

      TextView spinnerItem = (TextView) itemView.findViewById(android.R.id.text1);
      spinnerItem.setText(this.getItem(position).getName());
      return itemView;
   }

   @Override
   public View getDropDownView(int position, View convertView, ViewGroup parent) {
      View itemView = this.createItemView(position, convertView, parent, this.dropDownRes);
      float alpha;
      // Disabled rows are drawn at 35% opacity instead of being hidden.
      if (this.isEnabled(position)) {
         alpha = 1.0F;
      } else {
         alpha = 0.35F;
      }

      itemView.setAlpha(alpha);
      return itemView;
   }

   @Override
   public Filter getFilter() {
      return this.itemFilter;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      return this.createItemView(position, convertView, parent, this.viewRes);
   }

   public final void resetVisibleItems() {
      this.visibleItems = new ArrayList<>(this.allItems);
   }

   /**
    * The value is kept here as well as in the superclass because getDropDownView inflates rows
    * with this field.
    */
   @Override
   public void setDropDownRes(int dropDownRes) {
      super.setDropDownRes(dropDownRes);
      this.dropDownRes = dropDownRes;
   }
}
