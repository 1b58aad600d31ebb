package app;

/**
 * Animations, taken from R.
 */
public final class AnimResIds {
    public static final int blink_text = R.anim.blink_text;
}
