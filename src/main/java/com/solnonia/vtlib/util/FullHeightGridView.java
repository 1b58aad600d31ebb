package com.solnonia.vtlib.util;

import android.content.Context;
import android.widget.GridView;

public final class FullHeightGridView extends GridView {
   public FullHeightGridView(Context context) {
      super(context);
   }

   // Measures with the largest AT_MOST height so every row is laid out.
   @Override
   protected void onMeasure(int width, int height) {
      // The size is shifted right by 2 because MeasureSpec keeps the mode in the top two bits.
      // The incoming height spec is ignored.
      super.onMeasure(width, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
   }
}
