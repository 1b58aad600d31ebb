package com.solnonia.vtlib.model.impl

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner

import com.solnonia.vtlib.R
import com.solnonia.vtlib.util.extensions.OnItemSelectedCompat

import java.util.Arrays

open class SpinnerEldConfigParamEditor @JvmOverloads constructor(
        context: Context,
        configParam: EldConfigParam,
        labelArrayResId: Int,
        valueArrayResId: Int = -1)
    : EldConfigParamEditor(context, configParam, R.layout.form_row_spinner), OnItemSelectedCompat {

    /**
     * With no value array (-1), the label strings themselves become the stored values. The spinner
     * lists the label strings, in the same order.
     */
    private val valueList: List<String> = if (valueArrayResId != -1) {
        Arrays.asList(*context.resources.getStringArray(valueArrayResId))
    } else {
        Arrays.asList(*context.resources.getStringArray(labelArrayResId))
    }

    private lateinit var spinner: Spinner

    override fun bindLabel() {
        super.bindLabel()
        spinner = findViewById<View>(R.id.spValue) as Spinner
        spinner.onItemSelectedListener = this
    }

    /**
     * Runs after valueList is built and needs spinner already assigned by bindLabel. Preselects
     * the entry equal to the current value.
     */
    init {
        spinner.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, context.resources.getStringArray(labelArrayResId))
        spinner.setSelection(valueList.indexOf(eldConfigParam.value))
    }

    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {

        // The adapter lists labels in valueList order, so position maps directly to the string written back.
        eldConfigParam.value = valueList[position]
    }
}
