/*
 * Parses an HTML string into a styled Spanned, using the flags-taking Html.fromHtml overload on
 * API 24 and later and the single-argument overload before that.
 */
package com.solnonia.vtlib.util.extensions;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public final class HtmlUtils {
   public static final Spanned fromHtmlString(String text) {
      Spanned spanned;
      if (Build.VERSION.SDK_INT >= 24) {
         // 0 is Html.FROM_HTML_MODE_LEGACY.
         spanned = Html.fromHtml(text, 0);
      } else {
         spanned = Html.fromHtml(text);
      }

      return spanned;
   }
}
