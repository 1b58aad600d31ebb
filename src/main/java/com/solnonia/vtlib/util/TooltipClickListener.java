/*
 * Click listener that shows the tooltip for the clicked view, taking the text from the view's
 * content description, which attachTooltip fills in.
 */
package com.solnonia.vtlib.util;

import android.view.View;

final class TooltipClickListener implements View.OnClickListener {
    final TooltipHelper helper;

    TooltipClickListener(TooltipHelper tooltipHelper) {
        this.helper = tooltipHelper;
    }

    @Override
    public final void onClick(View view) {
        TooltipHelper tooltipHelper = this.helper;
        CharSequence contentDescription = view.getContentDescription();
        TooltipHelper.show(tooltipHelper, view, contentDescription);
    }
}
