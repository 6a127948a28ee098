/*
 * Describes an icon font to Iconify: the TTF asset path to load, and every MaterialIcons constant
 * whose characters it supplies.
 */
package com.ralvazo.android.shared;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconFontDescriptor;
import com.joanzapata.iconify.fonts.MaterialIcons;

public class MaterialIconModule implements IconFontDescriptor {
    @Override
    public String ttfFileName() {
        return "fonts/MaterialIcons.ttf";
    }

    @Override
    public Icon[] characters() {
        return MaterialIcons.values();
    }
}
