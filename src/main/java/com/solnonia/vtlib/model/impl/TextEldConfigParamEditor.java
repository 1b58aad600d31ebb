/*
 * Form row that edits one EldConfigParam as free text, using the form_row_edit_text layout. When
 * the base class binds the label, it finds the EditText, fills it with the parameter's current
 * value and registers itself as the text watcher. From then on every edit writes the trimmed text
 * back to the parameter. Only afterTextChanged does work; the other two callbacks fall through to
 * TextWatcherCompat's defaults.
 */
package com.solnonia.vtlib.model.impl;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import app.core.common.R;

import com.solnonia.vtlib.util.extensions.TextWatcherCompat;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public class TextEldConfigParamEditor extends EldConfigParamEditor
        implements TextWatcherCompat {

    private HashMap _$_findViewCache;

    /**
     * Throws until bindLabel has run and found the field.
     */
    public final EditText getEditText() {
        EditText editText = this.editText;
        if (editText != null) {
            return editText;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("editText");
            throw null;
        }
    }

    private EditText editText;

    @Override
    protected void bindLabel() {
        super.bindLabel();
        // The layout must contain a view with id etValue that is an EditText, or the cast below
        // fails.
        View view = this.findViewById(R.id.etValue);
        Intrinsics.checkExpressionValueIsNotNull(view, "findViewById(R.id.etValue)");
        this.editText = (EditText) view;
        EditText editText = this.editText;
        if (editText != null) {
            // The text is filled in before the listener is added, so the initial fill does not
            // trigger afterTextChanged or rewrite the parameter.
            editText.setText(this.getEldConfigParam().getValue());
            editText = this.editText;
            if (editText != null) {
                editText.addTextChangedListener(this);
                return;
            }

            Intrinsics.throwUninitializedPropertyAccessException("editText");
            throw null;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("editText");
            throw null;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        Intrinsics.checkParameterIsNotNull(s, "s");
        EldConfigParam eldConfigParam = this.getEldConfigParam();
        String text = s.toString();
        // Strip leading and trailing characters up to and including the space character
        int end = text.length() - 1;
        int start = 0;
        boolean startFound = false;
        // The first phase moves start past blanks; once a non-blank is found, the second phase
        // moves end back. For example, "  ab \n" gives start 2 and end 3, so the value is "ab". An
        // all-blank or empty text leaves start at end + 1, so the value is "".
        while (start <= end) {
            boolean isBlank = text.charAt(startFound ? end : start) <= ' ';
            if (!startFound) {
                if (!isBlank) {
                    startFound = true;
                    continue;
                }
                start++;
                continue;
            }
            if (!isBlank) {
                break;
            }
            end--;
        }
        eldConfigParam.setValue(text.subSequence(start, end + 1).toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Intrinsics.checkParameterIsNotNull(s, "s");
        TextWatcherCompat.DefaultImpls.beforeTextChanged(this, s, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Intrinsics.checkParameterIsNotNull(s, "s");
        TextWatcherCompat.DefaultImpls.onTextChanged(this, s, start, before, count);
    }

    /**
     * Passes the row layout to the base class, which inflates it before bindLabel looks up
     * etValue.
     */
    public TextEldConfigParamEditor(Context context, EldConfigParam eldConfigParam) {
        super(context, eldConfigParam, R.layout.form_row_edit_text);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(eldConfigParam, "configParam");
    }
}
