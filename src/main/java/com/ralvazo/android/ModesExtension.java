/*
 * Drives home-screen widgets and launcher shortcuts that show and toggle security modes. Each
 * widget's mode id, location id, name and state live in one private preferences file under keys
 * suffixed with the widget id. Drawing a widget reads those fields, paints a state-coloured icon
 * and installs a click PendingIntent that broadcasts toggleMode back to this provider. A tap loads
 * the stored mode and hands it to ModesExtensionService. Static updaters rewrite stored state and
 * redraw on background threads, and the shortcut list for one location is kept as JSON in the same
 * file and republished as up to five dynamic shortcuts.
 */
package com.ralvazo.android;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.joanzapata.iconify.IconDrawable;
import com.ralvazo.android.shared.ModeIcons;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModesExtension extends AppWidgetProvider {

    /**
     * Broadcast action put on each widget's click intent by getIntent and matched in onReceive.
     */
    static final String ACTION = "toggleMode";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The super call dispatches the standard widget broadcasts to onUpdate and onDeleted; the
        // toggle action is handled below.
        super.onReceive(context, intent);

        // Handle toggle action
        if(ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            if(extras == null) return;

            // A missing id yields INVALID_APPWIDGET_ID, whose lookup returns a map with all four
            // fields null, and the service is still started with those.
            int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            ReadableMap widget = ModesExtension.loadWidgetPrefs(context, appWidgetId);

            Intent service = new Intent(context, ModesExtensionService.class);
            service.putExtras(Arguments.toBundle(widget));
            
            // From Android O a service started from a broadcast must be started in the foreground;
            // ModesExtensionService calls startForeground in onCreate to meet that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(service);
            } else {
                context.startService(service);
            }

            // Takes the headless-task wake lock now so the device stays awake until the started
            // service runs its JS task.
            HeadlessJsTaskService.acquireWakeLockNow(context);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each requested widget is redrawn from its stored fields.
        for (int appWidgetId : appWidgetIds) {
            updateAppWidgetById(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Removes the four stored fields of each deleted widget.
        for (int appWidgetId : appWidgetIds) {
            ModesExtension.deleteWidgetPrefs(context, appWidgetId);
        }
    }

    /**
     * Stores the fields first, then draws the widget using the state from the given map.
     */
    static void addWidget(Context context, int appWidgetId, ReadableMap widget) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        ModesExtension.saveWidgetPrefs(context, appWidgetId, widget);
        updateAppWidget(
          context,
          appWidgetManager,
          appWidgetId,
          widget,
          widget.getString("state")
        );
    }

    /**
     * Draws from stored fields only; an id with nothing stored gives a null label and the disarmed
     * icon.
     */
    static void updateAppWidgetById(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        ReadableMap widget = ModesExtension.loadWidgetPrefs(context, appWidgetId);
        updateAppWidget(
          context,
          appWidgetManager,
          appWidgetId,
          widget,
          widget.getString("state")
        );
    }

    /**
     * On a background thread, finds every widget of this provider at the given location that shows
     * a different mode and is not already disarmed, stores disarmed as its state and redraws it.
     * The map loaded before the state write still holds the old state, but the redraw uses the
     * state passed in.
     */
    public static void disarmOtherWidgets(Context context, String location_id, String mode_id) {
        new Thread(new Runnable() {
            public void run() {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, ModesExtension.class.getName()));

                for(int appWidgetId : appWidgetIds) {
                    ReadableMap widget = ModesExtension.loadWidgetPrefs(context, appWidgetId);
                    // location_id and mode_id must be non-null because they are the receivers; a
                    // widget whose stored fields are null simply does not match.
                    if(location_id.equals(widget.getString("location_id"))
                    && !mode_id.equals(widget.getString("id"))
                    && !"disarmed".equals(widget.getString("state"))) {
                        ModesExtension.updateWidgetState(context, appWidgetId, "disarmed");
                        ModesExtension.updateAppWidget(context, appWidgetManager, appWidgetId, widget, "disarmed");
                    }
                }
            }
        }).start();
    }

    /**
     * On a background thread, stores the given state for every widget of this provider that shows
     * mode_id and redraws each one.
     */
    public static void updateWidgetsByMode(Context context, String mode_id, String state) {
        new Thread(new Runnable() {
            public void run() {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, ModesExtension.class.getName()));

                for(int appWidgetId : appWidgetIds) {
                    ReadableMap widget = ModesExtension.loadWidgetPrefs(context, appWidgetId);
                    if(mode_id.equals(widget.getString("id"))) {
                        ModesExtension.updateWidgetState(context, appWidgetId, state);
                        ModesExtension.updateAppWidget(context, appWidgetManager, appWidgetId, widget, state);
                    }
                }
            }
        }).start();
    }

    public static void updateWidgetsByMode(Context context, ReadableMap mode) {
        updateWidgetsByMode(context, mode.getString("id"), mode.getString("state"));
    }

    /**
     * Each mode starts its own background thread, so updates for different modes may finish in any
     * order.
     */
    public static void updateWidgetsByModes(Context context, ReadableArray modes) {
        for(int i = 0; i < modes.size(); i += 1) {
            updateWidgetsByMode(context, modes.getMap(i));
        }
    }

    /**
     * Builds new RemoteViews every time, replacing the widget's click target, label and icon
     * together.
     */
    private static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, ReadableMap widget, String state) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.modes_extension);
        views.setOnClickPendingIntent(R.id.container, getIntent(context, appWidgetId));
        views.setTextViewText(R.id.name, widget.getString("name"));
        views.setImageViewBitmap(R.id.icon, getBitmap(context, state));
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Widget and shortcut data share this one private file named after the class; widget 42, for
     * example, uses mode_id_42, location_id_42, name_42 and state_42.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(ModesExtension.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * apply() writes to disk asynchronously, but the in-memory values change at once, so a
     * loadWidgetPrefs call right after sees them.
     */
    public static void saveWidgetPrefs(Context context, int appWidgetId, ReadableMap widget) {
        SharedPreferences.Editor e = ModesExtension.getPrefs(context).edit();
        e
          .putString("mode_id_" + appWidgetId, widget.getString("id"))
          .putString("location_id_" + appWidgetId, widget.getString("location_id"))
          .putString("name_" + appWidgetId, widget.getString("name"))
          .putString("state_" + appWidgetId, widget.getString("state"))
          .apply();
    }

    /**
     * Each of the four fields is null when its key is absent for this widget id.
     */
    public static WritableMap loadWidgetPrefs(Context context, int appWidgetId) {
        SharedPreferences prefs = ModesExtension.getPrefs(context);

        WritableMap widget = Arguments.createMap();
        widget.putString("id", prefs.getString("mode_id_" + appWidgetId, null));
        widget.putString("location_id", prefs.getString("location_id_" + appWidgetId, null));
        widget.putString("name", prefs.getString("name_" + appWidgetId, null));
        widget.putString("state", prefs.getString("state_" + appWidgetId, null));

        return widget;
    }

    /**
     * Only the state key is rewritten; the other three fields stay as they were.
     */
    public static void updateWidgetState(Context context, int appWidgetId, String state) {
        SharedPreferences.Editor editor = ModesExtension.getPrefs(context).edit();
        editor.putString("state_" + appWidgetId, state).apply();
    }

    public static void deleteWidgetPrefs(Context context, int appWidgetId) {
        SharedPreferences.Editor editor = ModesExtension.getPrefs(context).edit();
        editor
          .remove("mode_id_" + appWidgetId)
          .remove("location_id_" + appWidgetId)
          .remove("name_" + appWidgetId)
          .remove("state_" + appWidgetId)
          .apply();
    }

    /**
     * The location comes from the first mode only, so at least one mode is needed and all are
     * treated as one location. The id, name and state of each mode are saved as a JSON array, then
     * published as shortcuts.
     */
    public static void setShortcutModes(Context context, ReadableArray modes) throws JSONException {
        String location_id = modes.getMap(0).getString("location_id");
        JSONArray result = new JSONArray();

        for(int i = 0; i < modes.size(); i += 1) {
            JSONObject mode = new JSONObject();
            mode.put("id", modes.getMap(i).getString("id"));
            mode.put("name", modes.getMap(i).getString("name"));
            mode.put("state", modes.getMap(i).getString("state"));
            result.put(mode);
        }

        SharedPreferences.Editor editor = ModesExtension.getPrefs(context).edit();
        editor.putString("shortcuts_location_id", location_id).putString("shortcuts_modes", result.toString()).apply();

        ModesExtension.setShortcuts(context, location_id, result);
    }

    public static void setShortcutMode(Context context, String location_id, String mode_id, String state) throws JSONException {
        SharedPreferences prefs = ModesExtension.getPrefs(context);
        // Updates for any location other than the last saved one are ignored; when nothing is
        // saved the stored value is null, so nothing changes.
        if(!location_id.equals(prefs.getString("shortcuts_location_id", null))) return;

        JSONArray modes = new JSONArray(prefs.getString("shortcuts_modes", "[]"));

        // The matching mode takes the new state, and if that state is not disarmed every other
        // mode is set to disarmed. For example, with A armed and B disarmed, arming B gives A
        // disarmed and B armed, while disarming B leaves A untouched.
        for(int i = 0; i < modes.length(); i += 1) {
            JSONObject mode = modes.getJSONObject(i);
            if(mode_id.equals(mode.getString("id"))) {
                mode.put("state", state);
            } else if(!state.equals("disarmed")) {
                mode.put("state", "disarmed");
            }
        }

        ModesExtension.getPrefs(context).edit().putString("shortcuts_modes", modes.toString()).apply();

        ModesExtension.setShortcuts(context, location_id, modes);
    }

    public static void setShortcuts(Context context, String location_id, JSONArray modes) throws JSONException {
        // Dynamic shortcuts exist from API 25 (N_MR1); on older versions nothing is published.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
          ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
          ArrayList<ShortcutInfo> shortcutInfoList = new ArrayList<>();

          for (int i = 0; i < modes.length(); i += 1) {
            // Only the first five modes become shortcuts.
            if (i >= 5) break;

            JSONObject mode = modes.getJSONObject(i);
            String id = mode.getString("id");
            String name = mode.getString("name");
            String state = mode.getString("state");

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setData(Uri.parse("scout://locations/" + location_id + "/modes/" + id + "/" + ("disarmed".equals(state) ? "arm" : "disarm")));

            // The mode id is the shortcut id; ranks count down from the array length, so three
            // modes get ranks 3, 2 and 1.
            ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(context, id)
              .setShortLabel(name)
              .setIcon(Icon.createWithBitmap(ModeIcons.getBitmap(context, state)))
              .setRank(modes.length() - i)
              .setIntent(intent)
              .build();

            shortcutInfoList.add(shortcutInfo);
          }

          if (shortcutManager != null) {
              // setDynamicShortcuts replaces the whole published set, so modes missing from this
              // list lose their shortcuts.
              shortcutManager.setDynamicShortcuts(shortcutInfoList);
          }
        }
    }

    /**
     * Removes every dynamic shortcut on API 25 and later, leaving the stored shortcut JSON in
     * place.
     */
    public static void removeShortcuts(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            if (shortcutManager != null) {
                shortcutManager.removeAllDynamicShortcuts();
            }
        }
    }

    /**
     * Draws a filled circle in the state's colour across an app-icon-sized square, then a white
     * state glyph over it. Arming shows the disarmed glyph on the armed colour, triggered shows
     * the alarmed glyph on the armed colour, and null or unknown states fall back to disarmed.
     */
    private static Bitmap getBitmap(Context context, String state) {
        Resources resources = context.getResources();
        float iconSize = resources.getDimension(android.R.dimen.app_icon_size);

        int backgroundColour;
        String iconName;
        // Glyphs are shifted down 8 dp, except the alarmed glyph, which sets this offset to 0.
        int iconOffset = 8;

        if(state != null) {
            switch(state) {
                case "alarmed":
                    backgroundColour = R.color.alarmed;
                    iconName = "alarmed";
                    iconOffset = 0;
                    break;

                case "arming":
                    backgroundColour = R.color.armed;
                    iconName = "disarmed";
                    break;

                case "armed":
                    backgroundColour = R.color.armed;
                    iconName = "armed";
                    break;

                case "triggered":
                    backgroundColour = R.color.armed;
                    iconName = "alarmed";
                    iconOffset = 0;
                    break;

                default:
                    backgroundColour = R.color.disarmed;
                    iconName = "disarmed";
                    break;
            }
        } else {
            backgroundColour = R.color.disarmed;
            iconName = "disarmed";
        }

        Drawable drawable = new IconDrawable(context, "scout-" + iconName).colorRes(android.R.color.white).sizePx((int) iconSize);
        // Converts dp to px: 8 dp at density 2.0 gives 16 px.
        int iconOffsetPx = (int) (iconOffset * resources.getDisplayMetrics().density);
        // getDimension already gives px, e.g. 48 dp at density 2.0 is 96 px.
        int iconSizePx = (int) iconSize;

        Bitmap bitmap = Bitmap.createBitmap(iconSizePx, iconSizePx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        float width = iconSize;
        float height = iconSize;

        float cx = width / 2;
        float cy = height  / 2;
        // A radius of half the width makes the circle touch all four edges of the bitmap.
        float radius = width / 2;

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        if (backgroundColour != -1) {
          paint.setStyle(Paint.Style.FILL);
          paint.setColor(ContextCompat.getColor(context, backgroundColour));
          canvas.drawCircle(cx, cy, radius, paint);
        }

        // The glyph's box starts iconOffsetPx down and ends at the bitmap's bottom, so the offset
        // both moves and shortens it.
        drawable.setBounds(0, iconOffsetPx, (int) width, (int) height);
        drawable.draw(canvas);

        return bitmap;
    }

    private static PendingIntent getIntent(Context context, int appWidgetId) {
        Intent intent = new Intent(context, ModesExtension.class);
        intent.setAction(ACTION);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Using the widget id as the request code gives each widget its own PendingIntent, because
        // intents differing only in extras would otherwise match; FLAG_UPDATE_CURRENT refreshes
        // the extras of an existing one.
        return PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
