/*
 * Shows a speech-bubble tooltip next to a view as a custom Toast. attachTooltip stores the text in
 * the view's content description and installs a TooltipClickListener, which calls back into
 * showTooltip on each click. showTooltip builds a bubble with a down arrow and places it above or
 * below the view. After showing it, it shifts the arrow toward the view's centre. The current
 * toast is static, so one tooltip at a time is shown across all helper instances.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import core.hos.app.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TooltipHelper {

    public static final Companion Companion = new Companion(null);

    private static Toast currentToast = null;

    /**
     * Multiplies dp by the display density; for example, 320 dp at density 2.0 gives 640 px.
     */
    private final float dpToPx(Context context, int dp) {
        Resources resources = context.getResources();
        return ((float) dp) * resources.getDisplayMetrics().density;
    }

    public final void attachTooltip(View view, CharSequence charSequence) {
        view.setContentDescription(charSequence);
        view.setOnClickListener(new TooltipClickListener(this));
    }

    private final Toast showTooltip(View view, CharSequence charSequence) {
        // Empty or null text returns null and leaves any tooltip already shown in place.
        if (TextUtils.isEmpty(charSequence)) {
            return null;
        }
        int[] location = new int[2];
        Rect rect = new Rect();
        view.getLocationOnScreen(location);
        view.getWindowVisibleDisplayFrame(rect);
        Context context = view.getContext();
        int width = view.getWidth();
        int height = view.getHeight();
        int halfWidth = width / 2;
        int centerX = location[0] + halfWidth;
        Resources resources = context.getResources();
        int screenWidth = resources.getDisplayMetrics().widthPixels;
        Resources resources2 = context.getResources();
        // Views closer than 48dp to the top get the tooltip below them
        int minTopOffset = (int) (((float) 48) * resources2.getDisplayMetrics().density);
        LinearLayout container = new LinearLayout(context);
        LinearLayout bubble = new LinearLayout(context);
        LinearLayout arrowRow = new LinearLayout(context);
        container.setOrientation(1);
        arrowRow.setOrientation(1);
        bubble.setOrientation(0);
        bubble.setBackgroundResource(R.color.violation_tooltiptext_bg);
        bubble.setPadding(10, 10, 10, 10);
        container.setPadding(0, 0, 0, 10);
        TextView textView = new TextView(context);
        TextView arrowView = new TextView(context);
        textView.setText(charSequence);
        textView.setMaxWidth((int) dpToPx(context, 320));
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) context.getResources().getDimensionPixelSize(R.dimen.textSizeExtraSmall));
        arrowView.setBackgroundResource(R.drawable.tooltip_arrow_down);
        arrowView.setWidth(30);
        arrowView.setHeight(31);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        arrowView.setLayoutParams(layoutParams);
        bubble.addView(textView);
        arrowRow.addView(arrowView);
        container.addView(bubble);
        container.addView(arrowRow);
        // UNSPECIFIED specs let the container report its natural size, which the vertical offset
        // and the arrow placement below both use.
        container.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Cancelling the previous toast keeps tooltips from queuing up when several views are
        // tapped in quick succession.
        if (currentToast != null) {
            currentToast.cancel();
        }
        currentToast = new Toast(context);
        currentToast.setView(container);
        currentToast.setDuration(Toast.LENGTH_SHORT);
        boolean nearTop = location[1] < minTopOffset;
        int measuredHeight = container.getMeasuredHeight();
        if (nearTop) {
            // With TOP | CENTER_HORIZONTAL, the x offset is measured from the screen centre. For
            // example, with a 1080px screen and the view centre at 900, the offset is 360.
            currentToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, centerX - (screenWidth / 2), (location[1] - rect.top) + height - 20);
        } else {
            // Places the tooltip above the view. For a view at y 500 that is 100 px tall, with a
            // 150 px container, the offset is 500 - 100 - 150 + 20 = 270.
            currentToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, centerX - (screenWidth / 2), ((location[1] - height) - measuredHeight) + 20);
        }
        currentToast.show();
        int measuredWidth = currentToast.getView().getMeasuredWidth();
        int viewLeft = location[0];
        // The arrow margin depends on the sign of the toast's x offset. With a zero offset,
        // neither branch runs and the margin stays 0.
        boolean shiftedRight = currentToast.getXOffset() > 0;
        boolean shiftedLeft = currentToast.getXOffset() < 0;
        int toastCenter = (screenWidth / 2) + currentToast.getXOffset();
        int halfToastWidth = measuredWidth / 2;
        int toastLeft = toastCenter - halfToastWidth;
        int offsetInToast = centerX - toastLeft;
        int arrowMargin;
        if (shiftedLeft) {
            // When the toast is pushed left and its left edge would fall off-screen, the arrow is
            // measured from the screen's left edge. Otherwise it is measured from the toast's
            // computed left edge.
            arrowMargin = (viewLeft + halfWidth) - 15;
            if (toastLeft > 0) {
                arrowMargin = offsetInToast - 15;
            }
        } else {
            arrowMargin = 0;
        }
        if (shiftedRight) {
            // When the toast is pushed right and would run past the screen edge, the arrow is
            // placed as if the toast were clamped to that edge. With a 1080 px screen, a 400 px
            // toast and the view centre at 900, toastLeft is 700. Since 700 + 400 > 1080, the
            // margin is (900 - 880) + 200 - 15 = 205. Subtracting 15, half the 30 px arrow width,
            // centres the arrow.
            arrowMargin = (centerX - (screenWidth - halfToastWidth)) + halfToastWidth - 15;
            if (toastLeft + measuredWidth < screenWidth) {
                arrowMargin = offsetInToast - 15;
            }
        }
        // START makes the margin count from the bubble's left edge.
        layoutParams.gravity = Gravity.START;
        layoutParams.setMargins(arrowMargin, 0, 0, 0);
        arrowView.setLeft(arrowMargin);
        return currentToast;
    }

    public static final Toast show(TooltipHelper tooltipHelper, View view, CharSequence charSequence) {
        return tooltipHelper.showTooltip(view, charSequence);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
