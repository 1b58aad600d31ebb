/*
 * Toggles a card between expanded and collapsed. The flag is flipped and the card is rebound
 * first. Opening then sizes the content to full width and wrapped height, shows it, and schedules
 * a scroll. Closing runs a linear collapse animation from the content's current height to zero.
 */
package app.driverlog;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

final class ExpandToggleListener implements View.OnClickListener {
   final View view;
   final DriverLogAdapter.DriverLogViewHolder holder;

   @Override
   public final void onClick(View view) {
      // expanded holds the state before the flip, so !expanded means the card is being opened.
      boolean expanded = DriverLogAdapter.DriverLogViewHolder.getDriverLog(this.holder).isExpanded();
      DriverLogAdapter.DriverLogViewHolder.getDriverLog(this.holder).setExpanded(expanded ^ true);
      DriverLogAdapter.DriverLogViewHolder.callBindDailyLog(this.holder);
      Handler handler = new Handler();
      if (!expanded) {
         // Opening uses width MATCH_PARENT and height WRAP_CONTENT and then makes the content
         // visible.
         DriverLogAdapter.DriverLogViewHolder.getExpandableContent(this.holder)
            .setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
         DriverLogAdapter.DriverLogViewHolder.getExpandableContent(this.holder).setVisibility(View.VISIBLE);
         // scroll once the expanded content has been laid out
         handler.postDelayed((Runnable)(new ScrollToTopRunnable(this)), 2L);
      } else {
         // The collapse starts at the content's current laid-out height, so content that was never
         // laid out (height 0) animates from 0 to 0.
         Animation animation = this.holder.new CollapseAnimation(DriverLogAdapter.DriverLogViewHolder.getExpandableContent(this.holder).getHeight(), 0);
         animation.setDuration(DriverLogAdapter.getMaxLogs(this.holder.adapter));
         animation.setInterpolator(new LinearInterpolator());
         View content = DriverLogAdapter.DriverLogViewHolder.getExpandableContent(this.holder);
         content.startAnimation(animation);
      }
   }

   ExpandToggleListener(DriverLogAdapter.DriverLogViewHolder holder, View view) {
      this.holder = holder;
      this.view = view;
   }
}
