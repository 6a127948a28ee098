/*
 * Pairs the fonts/ralvazo.ttf asset with every ScoutIcons constant, so that Iconify can draw those
 * glyphs.
 */
package com.ralvazo.android.shared;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconFontDescriptor;

public class ScoutIconModule implements IconFontDescriptor {
    @Override
    public String ttfFileName() {
        return "fonts/ralvazo.ttf";
    }

    @Override
    public Icon[] characters() {
        return ScoutIcons.values();
    }
}
