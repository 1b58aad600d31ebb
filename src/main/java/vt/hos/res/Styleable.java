package vt.hos.res;

/**
 * Styleable of the log grid view, taken from R.
 */
public final class Styleable {
    public static final int[] GridView = app.R.styleable.GridView;
}
