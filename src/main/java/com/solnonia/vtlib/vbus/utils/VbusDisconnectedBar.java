/*
 * Full-width notification bar that inflates its own layout, wires its connect and close buttons,
 * and starts hidden. show() and hide() only toggle visibility. The connect button invokes the
 * callback last passed to setListener, and the close button calls hide().
 */
package com.solnonia.vtlib.vbus.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import app.AppColors;
import app.DimenRes;
import app.IdRes;
import app.LayoutRes;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class VbusDisconnectedBar extends RelativeLayout {
   /**
    * Null until setListener is called, and while null, connect clicks do nothing.
    */
   private Function0<Unit> listener;

   public VbusDisconnectedBar(Context context, AttributeSet attrs) {
      super(context, attrs);
      // attachToRoot true adds the inflated views directly as children of this layout.
      LayoutInflater.from(context).inflate(LayoutRes.vbus_disconnected_notification_bar, this, true);
      this.findViewById(IdRes.connectBtn).setOnClickListener(new ConnectButtonListener(this));
      this.findViewById(IdRes.closeBtn).setOnClickListener(new CloseButtonListener(this));
      this.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      this.setBackgroundColor(ContextCompat.getColor(context, AppColors.default_colorAccent));
      // The bar stays hidden until show().
      this.setVisibility(View.GONE);
      // Being clickable makes the bar consume taps on its background instead of passing them to
      // views beneath.
      this.setClickable(true);
      // Vertical padding of 5dp converted to pixels.
      Resources resources = this.getResources();
      // Unit 1 is TypedValue.COMPLEX_UNIT_DIP; at density 2.0 this gives 10 px, and at 1.5 the 7.5
      // px is cast down to 7.
      int verticalPadding = (int) TypedValue.applyDimension(1, 5.0F, resources.getDisplayMetrics());
      resources = this.getResources();
      // Left padding is the shared screen edge margin, right padding is 0, and bottom repeats the
      // 5dp conversion.
      this.setPadding(resources.getDimensionPixelSize(DimenRes.screen_edge_margins), verticalPadding, 0, (int) TypedValue.applyDimension(1, 5.0F, resources.getDisplayMetrics()));
   }

   public final Function0<Unit> getListener() {
      return this.listener;
   }

   public final void hide() {
      this.setVisibility(View.GONE);
   }

   public final void setListener(Function0<Unit> listener) {
      this.listener = listener;
   }

   public final void show() {
      this.setVisibility(View.VISIBLE);
   }
}
