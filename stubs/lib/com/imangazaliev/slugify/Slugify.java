// Stand-in for Slugify (com.imangazaliev.slugify.Slugify), written for this project; it is not the library's
// code. Turns text into a URL slug: accents are stripped from Latin letters, every run of characters that
// are not letters or digits (of any script) becomes one hyphen, hyphens at the ends are dropped, and the
// result is lower case ("Mumbai vs Delhi: Final!" -> "mumbai-vs-delhi-final").
package com.imangazaliev.slugify;

import java.text.Normalizer;
import java.util.Locale;

public class Slugify {

    public Slugify() {
    }

    public String slugify(String text) {
        if (text == null) {
            return "";
        }
        String slug = Normalizer.normalize(text.trim(), Normalizer.Form.NFKD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "")
                .replaceAll("[^\\p{L}\\p{M}\\p{Nd}]+", "-")
                .replaceAll("^-+|-+$", "");
        return slug.toLowerCase(Locale.ROOT);
    }
}
