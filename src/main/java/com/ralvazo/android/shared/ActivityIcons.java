/*
 * Draws circular indicator bitmaps for string identifiers and vertical connector-line bitmaps.
 * Both kinds go into one memory-bounded LRU cache, keyed by the inputs that shape the image. The
 * static icons map gives each identifier an ActivityIcon style, built with chained setters: a
 * glyph, its relative size, colour resources and an optional ring. On a cache miss, getBitmap
 * scales the style to screen density and paints a disc, a ring and the glyph. getConnector paints
 * line segments above and/or below a centred gap. Callers should check containsKey before calling
 * getBitmap.
 */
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
import com.joanzapata.iconify.fonts.MaterialIcons;

import java.util.HashMap;

/**
 * Every member is static, so the style map and the cache are built once when the class initialises
 * and are shared by the whole process.
 */
public class ActivityIcons {
    // Get max available VM memory, exceeding this amount will throw an
    // OutOfMemory exception. Stored in kilobytes as LruCache takes an
    // int in its constructor.
    final private static int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

    // Use 1/8th of the available memory for this memory cache.
    final private static int cacheSize = maxMemory / 8;

    /**
     * getBitmap keys entries as "<identifier>_<size>" and getConnector as
     * "connector[.top][.bottom].<size>", so the two kinds of entry don't collide. When the summed
     * kilobytes pass cacheSize, the least recently used bitmaps are evicted.
     */
    private static LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSize) {
        // Integer division means a bitmap under 1024 bytes counts as 0. A 60×60 ARGB_8888 bitmap
        // (14,400 bytes) counts as 14.
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // The cache size will be measured in kilobytes rather than
            // number of items.
            return bitmap.getByteCount() / 1024;
        }
    };

    /**
     * Stores only when the key is absent, so an entry already cached is kept and the new bitmap is
     * dropped. The lookup also marks the existing entry as recently used.
     */
    private static void cache(String identifier, Bitmap icon) {
        if (getIconFromCache(identifier) == null) {
            cache.put(identifier, icon);
        }
    }

    private static Bitmap getIconFromCache(String identifier) {
        return cache.get(identifier);
    }

    /**
     * A mutable style for one indicator. The colour fields hold colour resource ids rather than
     * ARGB values, because getBitmap resolves them through ContextCompat.getColor and colorRes.
     */
    public static class ActivityIcon {
        public Icon src;
        /**
         * Glyph size in dp when the bitmap is 30 dp. getBitmap scales it by size / 30.
         */
        public int size = 30;
        /**
         * -1 marks the field as unset. hasStroke and hasBackgroundColor test for it.
         */
        public int backgroundColor = -1;
        public int strokeColor = -1;
        public int color = -1;

        /**
         * Starts a setter chain. src may be null, in which case getBitmap draws the disc and ring
         * but no glyph.
         */
        public static ActivityIcon from(Icon src) {
            ActivityIcon ai = new ActivityIcon();

            ai.src = src;

            return ai;
        }

        public ActivityIcon color(int color) {
            this.color = color;

            return this;
        }

        public ActivityIcon background(int background) {
            this.backgroundColor = background;

            return this;
        }

        public ActivityIcon stroke(int stroke) {
            this.strokeColor = stroke;

            return this;
        }

        /**
         * Copies the current color, so it must come after color(...) in a chain. If called first,
         * it copies -1 and no ring is drawn.
         */
        public ActivityIcon stroke() {
            this.strokeColor = this.color;

            return this;
        }

        public ActivityIcon size(int size) {
            this.size = size;

            return this;
        }

        /**
         * True when getBitmap will paint a ring, a filled disc, or both.
         */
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
     * Filled once, at class initialisation, by the initializer block of an anonymous HashMap
     * subclass. No entry calls background(), so these icons get no filled disc. Entries ending in
     * stroke() get a ring in their glyph colour; the rest are a bare glyph.
     */
    private static HashMap<String, ActivityIcon> icons = new HashMap<String, ActivityIcon>() {
        {
            // size(18) leaves a margin between the glyph and the ring. Entries without size() keep
            // 30, so their glyph spans the whole bitmap.
            put("access_sensor", ActivityIcon.from(ScoutIcons.scout_access_sensor).size(18).color(R.color.armed).stroke());
            put("door_panel", ActivityIcon.from(ScoutIcons.scout_door_panel).size(18).color(R.color.armed).stroke());
            put("motion_sensor", ActivityIcon.from(ScoutIcons.scout_motion_sensor).size(18).color(R.color.armed).stroke());
            put("hub", ActivityIcon.from(ScoutIcons.scout_hub).size(18).color(R.color.armed).stroke());
            put("camera", ActivityIcon.from(ScoutIcons.scout_camera).size(18).color(R.color.armed).stroke());
            put("nest_camera", ActivityIcon.from(ScoutIcons.scout_camera).size(18).color(R.color.armed).stroke());
            put("ring_doorbell", ActivityIcon.from(ScoutIcons.scout_camera).size(18).color(R.color.armed).stroke());
            put("ring_camera", ActivityIcon.from(ScoutIcons.scout_camera).size(18).color(R.color.armed).stroke());
            put("light_bulb", ActivityIcon.from(ScoutIcons.scout_light).size(18).color(R.color.armed).stroke());
            put("switch", ActivityIcon.from(ScoutIcons.scout_switch).size(18).color(R.color.armed).stroke());
            put("dimmer_switch", ActivityIcon.from(ScoutIcons.scout_dimmer_switch).size(18).color(R.color.armed).stroke());
            put("door_lock", ActivityIcon.from(ScoutIcons.scout_door_lock).size(18).color(R.color.armed).stroke());
            put("glass_break", ActivityIcon.from(ScoutIcons.scout_glass_break).size(18).color(R.color.armed).stroke());
            put("water_sensor", ActivityIcon.from(ScoutIcons.scout_water_sensor).size(18).color(R.color.armed).stroke());
            put("thermostat", ActivityIcon.from(ScoutIcons.scout_thermostat).color(R.color.armed).stroke());
            put("smoke_alarm", ActivityIcon.from(ScoutIcons.scout_smoke_co).size(18).color(R.color.armed).stroke());
            // With a null src, only the ring is drawn.
            put("unknown", ActivityIcon.from(null).color(R.color.armed).stroke());
            put("panic", ActivityIcon.from(MaterialIcons.md_info).color(R.color.alarmed));
            put("panic_dismiss", ActivityIcon.from(MaterialIcons.md_info_outline).color(R.color.alarmed));
            put("armed", ActivityIcon.from(ScoutIcons.scout_armed).color(R.color.armed).stroke());
            put("disarmed", ActivityIcon.from(ScoutIcons.scout_disarmed).color(R.color.armed).stroke());
            put("alarmed", ActivityIcon.from(ScoutIcons.scout_alarmed).color(R.color.alarmed).stroke());
            put("alarmed_dark", ActivityIcon.from(ScoutIcons.scout_alarmed).color(R.color.alarmed).stroke());
            put("dismissed", ActivityIcon.from(ScoutIcons.scout_alarmed).color(R.color.alarmed).stroke());
            put("cellular", ActivityIcon.from(ScoutIcons.scout_cellular).color(R.color.armed).stroke());
            put("connected", ActivityIcon.from(ScoutIcons.scout_signal).color(R.color.armed).stroke());
            put("disconnected", ActivityIcon.from(ScoutIcons.scout_no_signal).color(R.color.armed).stroke());
            put("nest_co_ok", ActivityIcon.from(ScoutIcons.scout_ok).color(R.color.okGreen));
            put("nest_co_warning", ActivityIcon.from(ScoutIcons.scout_warning).color(R.color.warningYellow));
            put("nest_co_emergency", ActivityIcon.from(ScoutIcons.scout_emergency).color(R.color.alarmed));
            put("nest_smoke_ok", ActivityIcon.from(ScoutIcons.scout_ok).color(R.color.okGreen));
            put("nest_smoke_warning", ActivityIcon.from(ScoutIcons.scout_warning).color(R.color.warningYellow));
            put("nest_smoke_emergency", ActivityIcon.from(ScoutIcons.scout_emergency).color(R.color.alarmed));
            put("co_ok", ActivityIcon.from(ScoutIcons.scout_smoke_co).color(R.color.okGreen));
            put("co_warning", ActivityIcon.from(ScoutIcons.scout_smoke_co).color(R.color.warningYellow));
            put("co_emergency", ActivityIcon.from(ScoutIcons.scout_smoke_co).color(R.color.alarmed));
            put("smoke_ok", ActivityIcon.from(ScoutIcons.scout_smoke_co).color(R.color.okGreen));
            put("smoke_warning", ActivityIcon.from(ScoutIcons.scout_smoke_co).color(R.color.warningYellow));
            put("smoke_emergency", ActivityIcon.from(ScoutIcons.scout_smoke_co).color(R.color.alarmed));
            put("malfunction_ok", ActivityIcon.from(ScoutIcons.scout_smoke_co).color(R.color.okGreen));
            put("malfunction_warning", ActivityIcon.from(ScoutIcons.scout_smoke_co).color(R.color.warningYellow));
            put("dry", ActivityIcon.from(ScoutIcons.scout_water_sensor).color(R.color.okGreen));
            put("wet", ActivityIcon.from(ScoutIcons.scout_water_sensor).color(R.color.alarmed));
            // At 28 this glyph comes out slightly smaller than the bitmap.
            put("jammed", ActivityIcon.from(ScoutIcons.scout_door_lock).size(28).color(R.color.warningYellow));
            put("paired", ActivityIcon.from(ScoutIcons.scout_paired).color(R.color.pairedGreen));
            put("unpaired", ActivityIcon.from(ScoutIcons.scout_paired).color(R.color.alarmed));
            put("battery_backup_on", ActivityIcon.from(ScoutIcons.scout_battery).color(R.color.armed));
            put("battery_backup_off", ActivityIcon.from(ScoutIcons.scout_power).color(R.color.pairedGreen));
            put("location_create", ActivityIcon.from(ScoutIcons.scout_location_create).color(R.color.pairedGreen));
            put("correct_passcode", ActivityIcon.from(ScoutIcons.scout_correct_passcode).color(R.color.pairedGreen));
            put("incorrect_passcode", ActivityIcon.from(ScoutIcons.scout_incorrect_passcode).color(R.color.alarmed));
            put("no_response", ActivityIcon.from(ScoutIcons.scout_no_response).color(R.color.alarmed));
            put("requested_assistance", ActivityIcon.from(ScoutIcons.scout_requested_assistance).color(R.color.alarmed));
            put("dispatched_police", ActivityIcon.from(ScoutIcons.scout_dispatched_police).color(R.color.armed));
        }
    };

    /**
     * getBitmap has no fallback for identifiers missing from icons, so callers use this as a
     * precondition check.
     */
    public static Boolean containsKey(String identifier) {
        return icons.containsKey(identifier);
    }

    /**
     * size is in dp. A cache hit returns the stored instance, and a fresh bitmap is also cached
     * before it is returned. Callers therefore share Bitmap objects and should not draw into them
     * or recycle them.
     */
    public static Bitmap getBitmap(Context context, String identifier, int size, Boolean stroke) {
        String key = identifier + "_" + size;
        Bitmap bitmap = getIconFromCache(key);

        if (bitmap != null) {
            return bitmap;
        }

        // Null for an identifier that is not in icons; the first dereference below then throws a
        // NullPointerException.
        ActivityIcon indicatorIcon = icons.get(identifier);

        float density = context.getResources().getDisplayMetrics().density;

        // Scale our icon and background to the density of our resource file.
        int iconSize = (int) (size * density);
        // Example: an entry of size 18 gives 18 dp at size 30 and 36 dp at size 60.
        double iconDrawableSize = indicatorIcon.size * (size / 30.0d);

        bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        // This is 2 dp, used both as the ring's stroke width and as how far the ring's centre line
        // sits inside the bitmap edge.
        float borderRadius = 2 * density;
        float iconRadius = size * density / 2;

        Paint paint = new Paint();

        paint.setAntiAlias(true);

        // When a ring will follow, the disc shrinks by borderRadius so that its edge lies under
        // the ring rather than outside it.
        if (indicatorIcon.hasBackgroundColor()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(ContextCompat.getColor(context, indicatorIcon.backgroundColor));
            canvas.drawCircle(iconRadius, iconRadius, indicatorIcon.hasStroke() ? iconRadius - borderRadius : iconRadius, paint);
        }

        // The stroke is centred on a radius of iconRadius - borderRadius, so the antialiased outer
        // edge stays inside the bitmap. At density 2 and size 30 this is a 4 px ring at radius 26
        // in a 60 px bitmap.
        if (indicatorIcon.hasStroke()) {
            paint.setStrokeWidth(borderRadius);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(ContextCompat.getColor(context, indicatorIcon.strokeColor));
            canvas.drawCircle(iconRadius, iconRadius, iconRadius - borderRadius, paint);
        }

        if (indicatorIcon.src != null) {
            Drawable drawable = new IconDrawable(context, indicatorIcon.src)
                    .colorRes(indicatorIcon.color)
                    .sizeDp((int) iconDrawableSize);

            // The glyph is centred at its own size. For an entry of the default size 30, these
            // bounds run from 0 to iconSize and cover the whole bitmap.
            int min = (int) ((size - iconDrawableSize) / 2 * density);
            // Example: size 30, entry size 18, density 2 give min = (30 - 18) / 2 * 2 = 12 and max
            // = 12 + 36 = 48. That is a 36 px glyph centred in the 60 px bitmap.
            int max = min + (int) (iconDrawableSize * density);

            drawable.setBounds(min, min, max, max);
            drawable.draw(canvas);
        }

        // If another call stored this key in the meantime, cache() keeps that entry; this bitmap
        // is still returned but is not cached.
        cache(key, bitmap);

        return bitmap;
    }

    /**
     * Uses a default width of 30 dp.
     */
    public static Bitmap getConnector(Context context, Boolean isPreviousConnector, Boolean isNextConnector) {
        return getConnector(context, 30, isPreviousConnector, isNextConnector);
    }

    /**
     * Draws a bitmap that is size dp wide and 500 dp tall, with vertical lines in R.color.armed.
     * The lines sit above, below or on both sides of a gap centred at 250 dp, sized for an icon of
     * the same size. With both flags false, the bitmap stays blank under key "connector.30".
     */
    public static Bitmap getConnector(Context context, int size, Boolean isPreviousConnector, Boolean isNextConnector) {
        String key = "connector";

        if (isPreviousConnector) {
            key = key + ".top";
        }

        if (isNextConnector) {
            key = key + ".bottom";
        }

        // Example: both flags true and size 30 give "connector.top.bottom.30".
        key = key + "." + size;

        Bitmap connector = getIconFromCache(key);

        if (connector != null) {
            return connector;
        }

        float density = context.getResources().getDisplayMetrics().density;
        float connectorWidth = size * density;
        float connectorHeight = 500 * density;

        float borderWidth = 2 * density;

        connector = Bitmap.createBitmap((int) connectorWidth, (int) connectorHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(connector);

        Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setStrokeWidth(borderWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(ContextCompat.getColor(context, R.color.armed));

        // At density 1 and size 30, this top line runs from 0 to (470 + 2) / 2 = 236 px.
        if (isPreviousConnector) {
            // Draw line half way down, based on relative size.
            canvas.drawLine(connectorWidth / 2, 0f, connectorWidth / 2, ((500 - size) * density + borderWidth) / 2, paint);
        }

        // At density 1 and size 30, this bottom line starts at (530 - 2) / 2 = 264 px. Together
        // with the top line, that leaves a 28 px gap centred on 250.
        if (isNextConnector) {
            canvas.drawLine(connectorWidth / 2, ((size + 500) * density - borderWidth) / 2, connectorWidth / 2, connectorHeight, paint);
        }

        cache(key, connector);

        return connector;
    }
}
