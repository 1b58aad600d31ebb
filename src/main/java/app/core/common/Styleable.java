/*
 * ExtendedLinearLayout is the attribute id array passed to obtainStyledAttributes; the three int
 * fields are indexes into the returned TypedArray, not attribute ids.
 */
package app.core.common;

/**
 * Styleable of ExtendedLinearLayout, taken from R.
 */
public final class Styleable {
    public static final int[] ExtendedLinearLayout = app.R.styleable.ExtendedLinearLayout;
    public static final int ExtendedLinearLayout_hasBorderRadius = app.R.styleable.ExtendedLinearLayout_hasBorderRadius;
    public static final int ExtendedLinearLayout_isSquare = app.R.styleable.ExtendedLinearLayout_isSquare;
    public static final int ExtendedLinearLayout_radius = app.R.styleable.ExtendedLinearLayout_radius;
}
