/*
 * Drives the ModesExtension widget provider, its stored preferences and the launcher shortcuts
 * through the ModesExtensionBridge that JavaScript calls, and uses MainActivity as the widget
 * configuration screen. Widgets are created in Robolectric's widget manager, seeded with a stored
 * mode and drawn. Bridge calls then change modes, and the tests read back names, icon
 * descriptions, stored prefs and dynamic shortcuts. Icon redraws happen off the main thread, so
 * icon checks poll through Await.until.
 */
package com.ralvazo.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The mode widget, launcher shortcuts and widget configuration, driven as JavaScript and the
 * launcher drive them.
 */
@RunWith(RobolectricTestRunner.class)
public class ModesExtensionTest {
  private MainApplication app;
  private ModesExtensionBridge bridge;
  private ShadowAppWidgetManager widgets;

  @Before
  public void setUp() {
    app = (MainApplication) RuntimeEnvironment.getApplication();
    // This is the bridge instance the app's host created, so its calls act on the same application
    // the widgets and preferences belong to.
    bridge = (ModesExtensionBridge) app.getReactNativeHost().getNativeModule("ModesExtensionBridge");
    widgets = shadowOf(AppWidgetManager.getInstance(app));
  }

  static ReadableMap mode(String id, String location, String name, String state) {
    return JavaOnlyMap.of("id", id, "location_id", location, "name", name, "state", state);
  }

  /**
   * Saves the mode under the new widget's id before the first draw, so the drawn widget starts
   * from these values.
   */
  private int widget(ReadableMap mode) {
    int id = widgets.createWidget(ModesExtension.class, R.layout.modes_extension);
    ModesExtension.saveWidgetPrefs(app, id, mode);
    ModesExtension.updateAppWidgetById(app, AppWidgetManager.getInstance(app), id);
    return id;
  }

  private String name(int widgetId) {
    return ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.name)).getText().toString();
  }

  /** What was drawn on the widget's icon, e.g. " scout-armed [0,8][48,48]". */
  private String icon(int widgetId) {
    ImageView icon = widgets.getViewFor(widgetId).findViewById(R.id.icon);
    // An icon not yet drawn as a bitmap yields an empty string, so the contains checks stay false
    // and Await keeps polling instead of throwing.
    if (!(icon.getDrawable() instanceof BitmapDrawable)) return "";
    return shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getDescription();
  }

  private List<ShortcutInfo> shortcuts() {
    return app.getSystemService(ShortcutManager.class).getDynamicShortcuts();
  }

  private void assertShortcut(String id, int rank, String link, ShortcutInfo shortcut) {
    assertEquals(id, shortcut.getId());
    assertEquals(rank, shortcut.getRank());
    assertEquals(link, shortcut.getIntent().getDataString());
  }

  @Test
  public void setModesRedrawsWidgetsAndPublishesShortcuts() throws Exception {
    int away = widget(mode("M1", "L1", "Away", "disarmed"));
    int home = widget(mode("M2", "L1", "Home", "armed"));

    // Both modes swap state. Each widget, matched by mode id, takes the new state, and each
    // shortcut offers the opposite action: M1, now armed, gets a disarm link, and M2, now
    // disarmed, gets an arm link.
    bridge.setModes(JavaOnlyArray.of(mode("M1", "L1", "Away", "armed"), mode("M2", "L1", "Home", "disarmed")));

    Await.until(() -> icon(away).contains(" scout-armed ") && icon(home).contains(" scout-disarmed "));
    assertEquals("Away", name(away));
    assertEquals("Home", name(home));
    assertEquals("armed", ModesExtension.loadWidgetPrefs(app, away).getString("state"));
    List<ShortcutInfo> shortcuts = shortcuts();
    assertEquals(2, shortcuts.size());
    // With two modes the first gets rank 2 and the second rank 1, and the list keeps the order
    // given to setModes.
    assertShortcut("M1", 2, "scout://locations/L1/modes/M1/disarm", shortcuts.get(0));
    assertShortcut("M2", 1, "scout://locations/L1/modes/M2/arm", shortcuts.get(1));
  }

  @Test
  public void setModeDisarmsTheLocationsOtherModes() throws Exception {
    int away = widget(mode("M1", "L1", "Away", "armed"));
    int home = widget(mode("M2", "L1", "Home", "disarmed"));
    // Publishes both modes first, so setMode finds widgets and shortcuts of L1 to update.
    bridge.setModes(JavaOnlyArray.of(mode("M1", "L1", "Away", "armed"), mode("M2", "L1", "Home", "disarmed")));
    Await.until(() -> icon(away).contains(" scout-armed "));

    // Arming M2 at L1 disarms M1, the location's other mode, on its widget, in its stored prefs
    // and in its shortcut, which now offers arm.
    bridge.setMode(mode("M2", "L1", "Home", "armed"));

    Await.until(() -> icon(home).contains(" scout-armed ") && icon(away).contains(" scout-disarmed "));
    assertEquals("disarmed", ModesExtension.loadWidgetPrefs(app, away).getString("state"));
    assertShortcut("M1", 2, "scout://locations/L1/modes/M1/arm", shortcuts().get(0));
    assertShortcut("M2", 1, "scout://locations/L1/modes/M2/disarm", shortcuts().get(1));

    // Another location's mode leaves these shortcuts alone.
    bridge.setMode(mode("M9", "L2", "Other", "armed"));
    assertShortcut("M2", 1, "scout://locations/L1/modes/M2/disarm", shortcuts().get(1));
  }

  @Test
  public void clearShortcutsRemovesThem() throws Exception {
    bridge.setModes(JavaOnlyArray.of(mode("M1", "L1", "Away", "armed")));
    assertEquals(1, shortcuts().size());

    bridge.clearShortcuts();

    assertTrue(shortcuts().isEmpty());
  }

  @Test
  public void configureScreenAddsTheWidget() {
    int id = widgets.createWidget(ModesExtension.class, R.layout.modes_extension);
    Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
    // The configure intent carries the widget id that addWidget later saves, draws and returns.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class, configure).setup().get();

    // Stores the mode under that widget id, draws the widget, and finishes the screen with
    // RESULT_OK and the id in the result intent.
    bridge.addWidget(mode("M1", "L1", "Away", "armed"));

    assertEquals("Away", ModesExtension.loadWidgetPrefs(app, id).getString("name"));
    assertEquals("Away", name(id));
    assertTrue(icon(id).contains(" scout-armed "));
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void configureScreenCancelledOrWithoutWidget() {
    // With no screen in front, addWidget does nothing.
    bridge.addWidget(mode("M1", "L1", "Away", "armed"));

    // Widget id 7 was never created, yet cancel still finishes the screen with RESULT_CANCELED.
    Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
    ActivityController<MainActivity> cancelled = Robolectric.buildActivity(MainActivity.class, configure).setup();
    bridge.cancel();
    assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled.get()).getResultCode());
    assertTrue(cancelled.get().isFinishing());

    // Opened without the configure action, this screen has no widget id. addWidget then finishes
    // it with no result intent and stores nothing under INVALID_APPWIDGET_ID.
    MainActivity plain = Robolectric.buildActivity(MainActivity.class).setup().get();
    bridge.addWidget(mode("M1", "L1", "Away", "armed"));
    assertTrue(plain.isFinishing());
    assertNull(shadowOf(plain).getResultIntent());
    assertNull(ModesExtension.loadWidgetPrefs(app, AppWidgetManager.INVALID_APPWIDGET_ID).getString("id"));
  }

  @Test
  public void toastAndRequestLogin() {
    bridge.toast("Saved");
    // The toast is only readable after the main looper has run.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Saved", ShadowToast.getTextOfLatestToast());

    bridge.requestLogin();
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    // The login screen must start as a fresh task, with exactly NEW_TASK and CLEAR_TASK set.
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
  }

  /**
   * Runs at xhdpi so the icon's pixel rectangle is fixed at density 2.
   */
  @Test
  @Config(qualifiers = "xhdpi")
  public void widgetUpdateDeleteAndTap() throws Exception {
    int id = widget(mode("M1", "L1", "Away", "armed"));
    ComponentName provider = new ComponentName(app, ModesExtension.class);

    // The update broadcast is addressed to the provider class with this widget's id, as the system
    // would send it.
    app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Away", name(id));
    // The 48 dp launcher icon size is 96 px at density 2, the glyph 8 dp (16 px) down.
    assertTrue(icon(id), icon(id).endsWith(" scout-armed [0,16][96,96]"));

    // A tap starts the service in the foreground with the widget's stored mode.
    widgets.getViewFor(id).findViewById(R.id.container).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The click records a service intent and holds a wake lock. The test then starts the service
    // itself from that intent, since Robolectric only records started services.
    Intent service = shadowOf(app).getNextStartedService();
    assertEquals(ModesExtensionService.class.getName(), service.getComponent().getClassName());
    PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
    assertTrue(wakeLock != null && wakeLock.isHeld());
    ModesExtensionService started = Robolectric.buildService(ModesExtensionService.class, service).create().startCommand(0, 1).get();
    assertEquals(ModesExtensionService.CHANNEL_ID, shadowOf(started).getLastForegroundNotification().getChannelId());
    List<HeadlessJsTaskConfig> tasks = app.getReactNativeHost().getStartedTasks();
    // The last headless task is the one this start queued, and its data carries all four stored
    // mode fields.
    HeadlessJsTaskConfig task = tasks.get(tasks.size() - 1);
    assertEquals("ModesExtension", task.getTaskKey());
    assertEquals("M1", task.getData().getString("id"));
    assertEquals("L1", task.getData().getString("location_id"));
    assertEquals("Away", task.getData().getString("name"));
    assertEquals("armed", task.getData().getString("state"));

    app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(provider)
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
    shadowOf(Looper.getMainLooper()).idle();
    // Deleting the widget removes its stored prefs, checked through the mode_id_ key for its id.
    assertFalse(ModesExtension.getPrefs(app).contains("mode_id_" + id));
  }
}
