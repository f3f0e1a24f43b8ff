package com.beldezo.ios.main.ui.settings;

/**
 * Text fonts, in the order of R.array.change_font_array (index 1 is the default): system font
 * families.
 */
public enum FontStyle {
    THIN("sans-serif-thin"),
    LIGHT("sans-serif-light"),
    REGULAR("sans-serif"),
    MEDIUM("sans-serif-medium"),
    CONDENSED("sans-serif-condensed");

    private final String family;

    FontStyle(String family) {
        this.family = family;
    }

    public String getFamily() {
        return family;
    }
}
