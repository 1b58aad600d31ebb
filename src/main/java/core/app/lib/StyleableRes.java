/*
 * Republishes the app.R.styleable arrays and attribute indexes of three nested views as constants
 * of this package. Each index constant is a position in the array just above it, read from the
 * TypedArray that obtainStyledAttributes returns for that array.
 */
package core.app.lib;

/**
 * Styleables of the nested scroll and list views, taken from R.
 */
public final class StyleableRes {
    public static final int[] NestedExpandableListView = app.R.styleable.NestedExpandableListView;
    public static final int NestedExpandableListView_isScrollable = app.R.styleable.NestedExpandableListView_isScrollable;
    public static final int[] NestedListView = app.R.styleable.NestedListView;
    public static final int NestedListView_additionalSpace = app.R.styleable.NestedListView_additionalSpace;
    public static final int NestedListView_showAllOnLargePortrait = app.R.styleable.NestedListView_showAllOnLargePortrait;
    public static final int[] NestedScrollView = app.R.styleable.NestedScrollView;
    public static final int NestedScrollView_allowScrollOnLargePortrait = app.R.styleable.NestedScrollView_allowScrollOnLargePortrait;
}
