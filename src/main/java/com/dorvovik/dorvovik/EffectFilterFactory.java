/*
 * Turns an effect choice into a GLSL fragment shader and wraps it in an EffectFilter. toFilterType
 * maps the effect enum onto FilterType by matching constant names. create then appends one colour
 * formula to a shared header and closes main(). Every formula reads the sampled colour c and
 * writes gl_FragColor, so a new filter has to keep those names and the header's declarations.
 */
package com.dorvovik.dorvovik;

import android.content.Context;

import effect.EffectType;
import glfilter.EffectFilter;

/**
 * Makes the picture filter for an effect.
 */
public class EffectFilterFactory {

    /** The filters that can be made; NONE draws the camera picture as it is. */
    public enum FilterType {
        /**
         * Each constant except NONE has its own case in create. A constant with no case there
         * falls back to the pass-through body.
         */
        NONE, GRAY_SCALE, SEPIA, INVERT, MONOCHROME, VIGNETTE, WARM, COOL, HIGH_CONTRAST, BRIGHT
    }

    /**
     * The shader prefix declares the texture coordinate, the sampler and an open main() that
     * samples the pixel into c. create adds the closing brace after the body.
     */
    private static final String HEADER = "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform sampler2D sTexture;\n"
            + "void main() {\n"
            + "  vec4 c = texture2D(sTexture, vTextureCoord);\n";

    /**
     * Any EffectType without a matching case maps to NONE. Like any Java enum switch, a null
     * argument throws a NullPointerException.
     */
    public static FilterType toFilterType(EffectType effectType) {
        switch (effectType) {
            case GRAY_SCALE:
                return FilterType.GRAY_SCALE;
            case SEPIA:
                return FilterType.SEPIA;
            case INVERT:
                return FilterType.INVERT;
            case MONOCHROME:
                return FilterType.MONOCHROME;
            case VIGNETTE:
                return FilterType.VIGNETTE;
            case WARM:
                return FilterType.WARM;
            case COOL:
                return FilterType.COOL;
            case HIGH_CONTRAST:
                return FilterType.HIGH_CONTRAST;
            case BRIGHT:
                return FilterType.BRIGHT;
            default:
                return FilterType.NONE;
        }
    }

    /** The filter for the type; NONE gets a pass-through filter. */
    public static EffectFilter create(FilterType filterType, Context context) {
        String body;
        switch (filterType) {
            case GRAY_SCALE:
                // The grey level is a weighted sum of red, green and blue, written to all three
                // channels while alpha is kept.
                body = "  float g = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n  gl_FragColor = vec4(g, g, g, c.a);\n";
                break;
            case SEPIA:
                // Each output channel is its own weighted sum of the input channels, so a grey
                // input comes out tinted.
                body = "  gl_FragColor = vec4(dot(c.rgb, vec3(0.393, 0.769, 0.189)), dot(c.rgb, vec3(0.349, 0.686, 0.168)), dot(c.rgb, vec3(0.272, 0.534, 0.131)), c.a);\n";
                break;
            case INVERT:
                // Mirrors each channel: an input colour of (0.2, 0.5, 0.9) comes out as (0.8, 0.5,
                // 0.1).
                body = "  gl_FragColor = vec4(1.0 - c.rgb, c.a);\n";
                break;
            case MONOCHROME:
                // step turns the weighted brightness into 0 below 0.5 and 1 from 0.5 up, giving
                // pure black or white.
                body = "  float m = step(0.5, dot(c.rgb, vec3(0.299, 0.587, 0.114)));\n  gl_FragColor = vec4(m, m, m, c.a);\n";
                break;
            case VIGNETTE:
                // Pixels within 0.3 of the centre keep full colour, and the colour fades to black
                // at a distance of 0.8. A corner lies about 0.71 away, so it is almost black.
                body = "  float d = distance(vTextureCoord, vec2(0.5));\n  gl_FragColor = vec4(c.rgb * smoothstep(0.8, 0.3, d), c.a);\n";
                break;
            case WARM:
                // Red is raised by a tenth, capped at 1.0, and blue is lowered by a tenth.
                body = "  gl_FragColor = vec4(min(c.r * 1.1, 1.0), c.g, c.b * 0.9, c.a);\n";
                break;
            case COOL:
                body = "  gl_FragColor = vec4(c.r * 0.9, c.g, min(c.b * 1.1, 1.0), c.a);\n";
                break;
            case HIGH_CONTRAST:
                // Distances from mid grey are stretched by 1.5. A channel of 0.7 becomes 0.8,
                // while 0.9 would reach 1.1 and is clamped to 1.0.
                body = "  gl_FragColor = vec4(clamp((c.rgb - 0.5) * 1.5 + 0.5, 0.0, 1.0), c.a);\n";
                break;
            case BRIGHT:
                // Adds 0.15 to each channel, capped at 1.0.
                body = "  gl_FragColor = vec4(min(c.rgb + 0.15, 1.0), c.a);\n";
                break;
            default:
                body = "  gl_FragColor = c;\n";
                break;
        }
        // The filter's name is the enum constant's name.
        return new EffectFilter(filterType.name(), HEADER + body + "}\n");
    }
}
