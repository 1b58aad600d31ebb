/*
 * Shows a Joda DateTime in a TextView through a localized format string and makes the view
 * visible.
 */
package com.solnonia.vtlib.util;

import android.view.View;
import android.widget.TextView;

import core.hos.app.R;

import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.IUserPreferenceUtil;

import org.joda.time.DateTime;

public class DateTimeViewBinder {

    public static void setFormattedDate(TextView textView, IUserPreferenceUtil prefUtil, DateTime dateTime) {
        // The pattern gives the date, a 24-hour time and the short zone name.
        textView.setText(String.format(VtApplication.instance.getString(R.string.data_requrest_date_format), dateTime.toString("yyyy-MM-dd HH:mm:ss zzz")));

        textView.setVisibility(View.VISIBLE);
    }

}
