/*
 * Dimension ids under the R names; the sizes come from Resources, such as getDimensionPixelSize,
 * and scale with screen density.
 */
package app;

/**
 * Dimensions, taken from R.
 */
public final class DimenRes {
    public static final int ViolationsCircleSize = R.dimen.ViolationsCircleSize;
    public static final int chartTextSize = R.dimen.chartTextSize;
    public static final int default_gap = R.dimen.default_gap;
    public static final int pdfTextSize_Small = R.dimen.pdfTextSize_Small;
    public static final int screen_edge_margins = R.dimen.screen_edge_margins;
}
