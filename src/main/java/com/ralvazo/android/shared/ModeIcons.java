package com.ralvazo.android.shared;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import androidx.collection.LruCache;
import androidx.core.content.ContextCompat;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconDrawable;

import java.util.HashMap;

/**
 * Draws mode badges: a white glyph on a disc filled with the mode's color. Bitmaps are cached per
 * identifier and size, the same way ActivityIcons caches them.
 */
public class ModeIcons {
    // Get max available VM memory, exceeding this amount will throw an
    // OutOfMemory exception. Stored in kilobytes as LruCache takes an
    // int in its constructor.
    final private static int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

    // Use 1/8th of the available memory for this memory cache.
    final private static int cacheSize = maxMemory / 8;

    private static LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSize) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // The cache size will be measured in kilobytes rather than
            // number of items.
            return bitmap.getByteCount() / 1024;
        }
    };

    private static void cache(String identifier, Bitmap icon) {
        if (getIconFromCache(identifier) == null) {
            cache.put(identifier, icon);
        }
    }

    private static Bitmap getIconFromCache(String identifier) {
        return cache.get(identifier);
    }

    /**
     * Same recipe as ActivityIcons.ActivityIcon, except that the default glyph size is 24 within a
     * 30-unit box.
     */
    public static class ModeIcon {
        public Icon src;
        public int size = 24;
        public int backgroundColor = -1;
        public int strokeColor = -1;
        public int color = -1;

        public static ModeIcon from(Icon src) {
            ModeIcon ai = new ModeIcon();

            ai.src = src;

            return ai;
        }

        public ModeIcon color(int color) {
            this.color = color;

            return this;
        }

        public ModeIcon background(int background) {
            this.backgroundColor = background;

            return this;
        }

        public ModeIcon stroke(int stroke) {
            this.strokeColor = stroke;

            return this;
        }

        public ModeIcon stroke() {
            this.strokeColor = this.color;

            return this;
        }

        public ModeIcon size(int size) {
            this.size = size;

            return this;
        }

        public Boolean hasBackground() {
            return this.hasStroke() || this.hasBackgroundColor();
        }

        public Boolean hasStroke() {
            return this.strokeColor != -1;
        }

        public Boolean hasBackgroundColor() {
            return this.backgroundColor != -1;
        }
    }

    /**
     * None of these entries sets a stroke, so only the filled disc and the glyph are drawn.
     * getBitmap draws an identifier not listed here as disarmed.
     */
    private static HashMap<String, ModeIcon> icons = new HashMap<String, ModeIcon>() {
        {
            put("disarmed", ModeIcon.from(ScoutIcons.scout_disarmed).color(android.R.color.white).background(R.color.disarmed));
            put("arming", ModeIcon.from(ScoutIcons.scout_disarmed).color(android.R.color.white).background(R.color.armed));
            put("armed", ModeIcon.from(ScoutIcons.scout_armed).color(android.R.color.white).background(R.color.armed));
            put("alarmed", ModeIcon.from(ScoutIcons.scout_alarmed).color(android.R.color.white).background(R.color.alarmed));
            put("triggered", ModeIcon.from(ScoutIcons.scout_alarmed).color(android.R.color.white).background(R.color.armed));
        }
    };

    /**
     * Badge at the default size of 30 dp.
     */
    public static Bitmap getBitmap(Context context, String identifier) {
        return getBitmap(context, identifier, 30);
    }

    public static Bitmap getBitmap(Context context, String identifier, int size) {
        // Null, empty and unlisted identifiers fall back to disarmed before the key is built, so
        // they share the disarmed_<size> cache entry.
        if(identifier == null || identifier.isEmpty() || !icons.containsKey(identifier)) {
            identifier = "disarmed";
        }

        String key = identifier + "_" + size;
        Bitmap bitmap = getIconFromCache(key);

        if (bitmap != null) {
            return bitmap;
        }

        ModeIcon indicatorIcon = icons.get(identifier);

        float density = context.getResources().getDisplayMetrics().density;

        // Scale our icon and background to the density of our resource file.
        int iconSize = (int) (size * density);

        bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        float borderRadius = 2 * density;
        float iconRadius = size * density / 2;

        Paint paint = new Paint();

        paint.setAntiAlias(true);

        if (indicatorIcon.hasBackgroundColor()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(ContextCompat.getColor(context, indicatorIcon.backgroundColor));
            canvas.drawCircle(iconRadius, iconRadius, indicatorIcon.hasStroke() ? iconRadius - borderRadius : iconRadius, paint);
        }

        if (indicatorIcon.hasStroke()) {
            paint.setStrokeWidth(borderRadius);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(ContextCompat.getColor(context, indicatorIcon.strokeColor));
            canvas.drawCircle(iconRadius, iconRadius, iconRadius - borderRadius, paint);
        }

        if (indicatorIcon.src != null) {
            Drawable drawable = new IconDrawable(context, indicatorIcon.src)
                    .colorRes(indicatorIcon.color)
                    .sizeDp(indicatorIcon.size * size / 30);

            // The bounds span the whole bitmap, unlike the offset bounds used in ActivityIcons.
            drawable.setBounds(0, 0, iconSize, iconSize);
            drawable.draw(canvas);
        }

        cache(key, bitmap);

        return bitmap;
    }
}
