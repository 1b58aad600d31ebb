/*
 * Wraps a Material Snackbar that shows the given message for LENGTH_LONG unless changed, styled
 * once at construction with the theme's colorPrimaryDark background and large white text capped at
 * two lines; callers may chain setDuration before calling show.
 */
package com.solnonia.vtlib.util

import android.content.Context
import android.os.Build
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.solnonia.vtlib.R

class NotificationSnackbar(private val context: Context, parentView: View, notificationMessage: String) {
    private val snackBar: Snackbar = Snackbar.make(parentView, notificationMessage, Snackbar.LENGTH_LONG)

    init {
        // Resolved from the theme of the passed context, so the background follows whatever theme
        // that context carries.
        val colorPrimaryDark = VehicleBusHelper.resolveThemeAttributeData(context, R.attr.colorPrimaryDark)
        val layout = snackBar.view
        val tv = layout.findViewById<View>(R.id.snackbar_text) as TextView
        layout.setBackgroundColor(colorPrimaryDark)

        // Before API 23 only the deprecated overload that takes a Context exists; from M on the
        // context-free overload is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            @Suppress("DEPRECATION")
            tv.setTextAppearance(context, R.style.TextAppearance_Large)
        else
            tv.setTextAppearance(R.style.TextAppearance_Large)

        // Applied after the text appearance so this color wins over any color that style sets.
        tv.setTextColor(ContextCompat.getColor(context, R.color.White))
        tv.maxLines = 2
    }

    /**
     * Returns this so calls chain, for example NotificationSnackbar(ctx, view,
     * msg).setDuration(5000).show().
     */
    fun setDuration(durationMs: Int): NotificationSnackbar {
        snackBar.setDuration(durationMs)
        return this
    }

    fun show() {
        snackBar.show()
    }
}
