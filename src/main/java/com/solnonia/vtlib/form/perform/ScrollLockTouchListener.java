/*
 * Touch listener that keeps the finish items container and its ancestors from intercepting touches
 * between press and release, so the touched view keeps the gesture.
 */
package com.solnonia.vtlib.form.perform;

import android.view.MotionEvent;
import android.view.View;

final class ScrollLockTouchListener implements View.OnTouchListener {

   final DvirFinishFragment presenter;

   ScrollLockTouchListener(DvirFinishFragment presenter) {
      this.presenter = presenter;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      switch(event.getAction()) {
      // Action 0 is MotionEvent.ACTION_DOWN and 1 is ACTION_UP; other actions, including cancel,
      // leave the lock as it is.
      case 0:
         DvirFinishFragment.getFinishItems(presenter).requestDisallowInterceptTouchEvent(true);
         break;
      case 1:
         DvirFinishFragment.getFinishItems(presenter).requestDisallowInterceptTouchEvent(false);
      }

      // Returning false leaves the event to the view's own handling.
      return false;
   }
}
