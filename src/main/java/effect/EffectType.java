package effect;

/**
 * The picture effects the camera screen offers, in the order of the effects list. DEFAULT shows
 * the camera picture unchanged.
 */
public enum EffectType {
    DEFAULT,
    GRAY_SCALE,
    SEPIA,
    INVERT,
    MONOCHROME,
    VIGNETTE,
    WARM,
    COOL,
    HIGH_CONTRAST,
    BRIGHT
}
