/*
 * Lays out color swatches in a table, a fixed number per row. init must run before drawPalette,
 * since it sets the column count, the swatch size and margin in pixels, and the listener each new
 * swatch gets. drawPalette then rebuilds the whole table from a color array and marks each swatch
 * whose color equals the selected one.
 */
package com.solnonia.vtlib.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;
import android.widget.TableRow;

/**
 * Table of color swatches, a given number per row.
 */
public class ColorPickerPalette extends TableLayout {

    private ColorPickerSwatch.OnColorSelectedListener listener;
    private int columns;
    private int swatchSize;
    private int swatchMargin;

    public ColorPickerPalette(Context context) {
        super(context);
    }

    public ColorPickerPalette(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param size ColorPickerDialog.SIZE_LARGE or SIZE_SMALL
     */
    public void init(int size, int columns, ColorPickerSwatch.OnColorSelectedListener listener) {
        // A zero or negative count falls back to 4, which keeps the i % columns test in
        // drawPalette from dividing by zero.
        this.columns = columns > 0 ? columns : 4;
        this.listener = listener;
        float density = getResources().getDisplayMetrics().density;
        int dp = size == ColorPickerDialog.SIZE_LARGE ? 64 : 48;
        // Sizes are in dp and become pixels: a large palette at density 2.0 gets 64 × 2 = 128 px
        // swatches with 16 px margins, and a small one at density 1.5 gets 72 px with 6 px.
        this.swatchSize = Math.round(dp * density);
        this.swatchMargin = Math.round((size == ColorPickerDialog.SIZE_LARGE ? 8 : 4) * density);
    }

    public void drawPalette(int[] colors, int selectedColor) {
        // Old rows go first, so a null array leaves an empty table.
        removeAllViews();
        if (colors == null) {
            return;
        }
        TableRow row = null;
        for (int i = 0; i < colors.length; i++) {
            // A row starts at every multiple of columns: with 4 columns, colors 0, 4 and 8 open
            // rows, so 10 colors make rows of 4, 4 and 2.
            if (i % columns == 0) {
                row = new TableRow(getContext());
                addView(row);
            }
            ColorPickerSwatch swatch = new ColorPickerSwatch(getContext(), colors[i], colors[i] == selectedColor, listener);
            TableRow.LayoutParams params = new TableRow.LayoutParams(swatchSize, swatchSize);
            params.setMargins(swatchMargin, swatchMargin, swatchMargin, swatchMargin);
            row.addView(swatch, params);
        }
    }
}
