/*
 * Shows a grid of color swatches in an alert dialog and reports the chosen color to a set listener
 * and to a target fragment that implements the listener, then closes. Title, column count and
 * swatch size travel in the fragment arguments. The color array and selected color are fields
 * carried across recreation in the saved state. The palette draws only once both the dialog views
 * and the colors exist, so colors may be given before or after the dialog is built.
 * showProgressBarView and showPaletteView switch between a spinner and the palette.
 */
package com.solnonia.vtlib.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.IdRes;
import app.LayoutRes;
import app.StringRes;

public class ColorPickerDialog extends AppCompatDialogFragment implements ColorPickerSwatch.OnColorSelectedListener {
  private static final String KEY_COLORS = "colors";
  
  private static final String KEY_COLUMNS = "columns";
  
  private static final String KEY_SELECTED_COLOR = "selected_color";
  
  private static final String KEY_SIZE = "size";
  
  private static final String KEY_TITLE_ID = "title_id";
  
  /**
   * Passed to the palette's init as the swatch size, together with the column count.
   */
  public static final int SIZE_LARGE = 1;
  
  public static final int SIZE_SMALL = 2;
  
  private int columns;
  
  private int[] colors = null;
  
  private ColorPickerSwatch.OnColorSelectedListener listener;
  
  private ColorPickerPalette palette;
  
  private ProgressBar progress;
  
  private int selectedColor;
  
  private int size;
  
  private int titleResId = StringRes.color_picker_default_title;
  
  /**
   * Title id, columns and size go into the arguments bundle; colors and the selection are kept in
   * fields until onSaveInstanceState stores them.
   */
  public static ColorPickerDialog newInstance(int titleResId, int[] colors, int selectedColor, int columns, int size) {
    ColorPickerDialog colorPickerDialog = new ColorPickerDialog();
    colorPickerDialog.initialize(titleResId, colors, selectedColor, columns, size);
    return colorPickerDialog;
  }
  
  private void refreshPalette() {
    // Does nothing until onCreateDialog has set the palette and the colors are non-null, so
    // setters called earlier only store values.
    ColorPickerPalette colorPickerPalette = this.palette;
    if (colorPickerPalette != null) {
      int[] arrayOfInt = this.colors;
      if (arrayOfInt != null)
        colorPickerPalette.drawPalette(arrayOfInt, this.selectedColor); 
    } 
  }
  
  public int[] getColors() {
    return this.colors;
  }
  
  public int getSelectedColor() {
    return this.selectedColor;
  }
  
  public void initialize(int titleResId, int[] colors, int selectedColor, int columns, int size) {
    setArguments(titleResId, columns, size);
    setColors(colors, selectedColor);
  }
  
  @Override
  public void onColorSelected(int color) {
    ColorPickerSwatch.OnColorSelectedListener onColorSelectedListener = this.listener;
    if (onColorSelectedListener != null)
      onColorSelectedListener.onColorSelected(color); 
    // The listener and a target fragment that implements the interface are both notified when both
    // exist.
    if (getTargetFragment() instanceof ColorPickerSwatch.OnColorSelectedListener)
      ((ColorPickerSwatch.OnColorSelectedListener)getTargetFragment()).onColorSelected(color); 
    if (color != this.selectedColor) {
      this.selectedColor = color;
      // The palette is used without a null check, so this expects onCreateDialog to have run.
      this.palette.drawPalette(this.colors, this.selectedColor);
    } 
    dismiss();
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without arguments, the title keeps its default id while columns and size stay at 0.
    if (getArguments() != null) {
      this.titleResId = getArguments().getInt("title_id");
      this.columns = getArguments().getInt("columns");
      this.size = getArguments().getInt("size");
    } 
    if (savedInstanceState != null) {
      this.colors = savedInstanceState.getIntArray("colors");
      // The cast and unboxing expect a bundle written by onSaveInstanceState, which always stores
      // an Integer under this key.
      this.selectedColor = ((Integer)savedInstanceState.getSerializable("selected_color")).intValue();
    } 
  }
  
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    FragmentActivity activity = getActivity();
    View view = LayoutInflater.from(getActivity()).inflate(LayoutRes.color_picker_dialog, null);
    // The progress bar is found by a framework id and the palette by this layout's own id.
    this.progress = (ProgressBar)view.findViewById(16908301);
    this.palette = (ColorPickerPalette)view.findViewById(IdRes.color_picker);
    this.palette.init(this.size, this.columns, this);
    int[] arrayOfInt = this.colors;
    // With no colors yet, both views stay as the layout sets them until setColors and
    // showPaletteView are called.
    if (arrayOfInt != null)
      showPaletteView(); 
    return (Dialog)(new AlertDialog.Builder(activity)).setTitle(this.titleResId).setView(view).create();
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putIntArray("colors", this.colors);
    outState.putSerializable("selected_color", Integer.valueOf(this.selectedColor));
  }
  
  public void setArguments(int titleResId, int columns, int size) {
    Bundle bundle = new Bundle();
    bundle.putInt("title_id", titleResId);
    bundle.putInt("columns", columns);
    bundle.putInt("size", size);
    setArguments(bundle);
  }
  
  public void setColors(int[] colors, int selectedColor) {
    // The array is compared by reference: passing the same array again with changed elements and
    // the same color does not redraw.
    if (this.colors == colors && this.selectedColor == selectedColor)
      return; 
    this.colors = colors;
    this.selectedColor = selectedColor;
    refreshPalette();
  }
  
  public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener onColorSelectedListener) {
    this.listener = onColorSelectedListener;
  }
  
  public void setSelectedColor(int selectedColor) {
    if (this.selectedColor != selectedColor) {
      this.selectedColor = selectedColor;
      refreshPalette();
    } 
  }
  
  public void showPaletteView() {
    ProgressBar progressBar = this.progress;
    // Both views exist only after onCreateDialog, so before that this does nothing.
    if (progressBar != null && this.palette != null) {
      progressBar.setVisibility(View.GONE);
      refreshPalette();
      this.palette.setVisibility(View.VISIBLE);
    } 
  }
  
  public void showProgressBarView() {
    ProgressBar progressBar = this.progress;
    if (progressBar != null && this.palette != null) {
      progressBar.setVisibility(View.VISIBLE);
      this.palette.setVisibility(View.GONE);
    } 
  }
  
  public void setColors(int[] colors) {
    // The reference check means that a new array with equal contents still redraws, while the same
    // array with changed elements does not.
    if (this.colors != colors) {
      this.colors = colors;
      refreshPalette();
    } 
  }
}
