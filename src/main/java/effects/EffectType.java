package effects;

/**
 * The looks offered in the editor's filter list, in list order. EditImagePage maps each one by
 * its ordinal to the name it sends as "filter" and to the preview filter, so the order is part of
 * that mapping: NATURAL and ORIGINAL have no mapping there and show the video unchanged.
 */
public enum EffectType {
    DEFAULT("Default"),
    BRIGHTNESS("Bright"),
    CONTRAST("Contrast"),
    EXPOSURE("Exposure"),
    FILTER_GROUP_SAMPLE("Vintage"),
    GRAY_SCALE("Gray"),
    NATURAL("Natural"),
    MONOCHROME("Mono"),
    OPACITY("Fade"),
    ORIGINAL("Original"),
    PIXELATION("Pixel"),
    POSTERIZE("Poster"),
    RGB("Cyan"),
    SATURATION("Vivid"),
    SEPIA("Sepia"),
    TONE_CURVE_SAMPLE("Curve"),
    TONE("Toon"),
    VIGNETTE("Vignette"),
    WHITE_BALANCE("Cool");

    /** Label shown under the filter in the list. */
    public final String label;

    EffectType(String label) {
        this.label = label;
    }
}
