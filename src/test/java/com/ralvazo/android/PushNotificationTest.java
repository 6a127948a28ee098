/*
 * Feeds push bundles to PushNotification.onPushReceived and checks several results: the posted
 * notification's channel, text and tap target, the mode widgets, shortcuts and watch messages a
 * mode event updates, and the camera snapshot fetched from a local ApiServer. The payload's
 * "custom" JSON decides the channel and the link. Each test clears the Wearable message log and
 * starts a fresh server over a new temp image directory, and stops the server afterwards.
 */
package com.ralvazo.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.react.bridge.JavaOnlyArray;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.ralvazo.api.ApiServer;
import com.wix.reactnativenotifications.core.notification.PushNotification;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Pushes as the notifications library hands them to the app, with the API server stand-in for the
 * camera snapshots.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
  private static final String TIMESTAMP = "2026-12-17T09:05:00.000Z";
  private MainApplication app;
  private ShadowNotificationManager notifications;
  private File images;
  private ApiServer api;

  @Before
  public void setUp() throws Exception {
    Wearable.reset();
    app = (MainApplication) RuntimeEnvironment.getApplication();
    notifications = shadowOf(app.getSystemService(NotificationManager.class));
    images = Files.createTempDirectory("images").toFile();
    api = new ApiServer(images, 0);
  }

  @After
  public void tearDown() {
    api.stop();
  }

  /**
   * All four keys are stored even when null, as the data-only test does for title and alert.
   */
  private static Bundle push(String title, String alert, String collapseKey, String custom) {
    Bundle push = new Bundle();
    push.putString("title", title);
    push.putString("alert", alert);
    push.putString("collapse_key", collapseKey);
    push.putString("custom", custom);
    return push;
  }

  /** The notification posted for the push, found by its collapse key. */
  private Notification receive(Bundle push) {
    PushNotification.onPushReceived(app, push);
    shadowOf(Looper.getMainLooper()).idle();
    // Notifications are looked up by the hash of the collapse key, so two pushes with the same key
    // replace one another.
    return notifications.getNotification(push.getString("collapse_key").hashCode());
  }

  private static String opens(Notification notification) {
    Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
    // Returns the link when the tap intent has data, otherwise the class it starts.
    return intent.getData() != null ? intent.getDataString() : intent.getComponent().getClassName();
  }

  private String shortcut(int index) {
    return app.getSystemService(ShortcutManager.class).getDynamicShortcuts().get(index).getIntent().getDataString();
  }

  /**
   * Stores the host and bearer token that the snapshot download needs. commit writes them
   * synchronously, before the push arrives.
   */
  private void signIn() {
    app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
        .putString("HOST_NAME", api.getUrl()).putString("token", "Bearer t1").commit();
  }

  @Test
  public void alarmPushNotifiesAndUpdatesWidgetsShortcutsAndWatch() throws Exception {
    // With a paired watch node, the mode change also goes to the watch as a "/mode" message.
    Wearable.pairNode("watch-1");
    ModesExtension.setShortcutModes(app, JavaOnlyArray.of(ModesExtensionTest.mode("M1", "L1", "Away", "disarmed"),
        ModesExtensionTest.mode("M2", "L1", "Home", "armed")));
    int[] widgets = new int[2];
    for (int i = 0; i < 2; i++) {
      widgets[i] = shadowOf(AppWidgetManager.getInstance(app)).createWidget(ModesExtension.class, R.layout.modes_extension);
      ModesExtension.saveWidgetPrefs(app, widgets[i], ModesExtensionTest.mode("M" + (i + 1), "L1", "Mode", i == 0 ? "disarmed" : "armed"));
    }
    Bundle alarm = push("Alarm", "Front door opened", "k1", "{\"mode_alarmed\":{\"location_id\":\"L1\",\"mode_id\":\"M1\"}}");

    Notification notification = receive(alarm);

    assertEquals("alarm", notification.getChannelId());
    assertEquals("Alarm", notification.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Front door opened", notification.extras.getString(Notification.EXTRA_TEXT));
    assertEquals("scout://locations/L1", opens(notification));
    // The alarm on M1 marks its widget alarmed and disarms M2, the location's other mode. The
    // widgets update off the main thread, hence the wait.
    Await.until(() -> "alarmed".equals(ModesExtension.loadWidgetPrefs(app, widgets[0]).getString("state"))
        && "disarmed".equals(ModesExtension.loadWidgetPrefs(app, widgets[1]).getString("state")));
    assertEquals("scout://locations/L1/modes/M1/disarm", shortcut(0));
    assertEquals("scout://locations/L1/modes/M2/arm", shortcut(1));
    List<MessageEvent> sent = Wearable.getSentMessages();
    assertEquals("/mode", sent.get(0).getPath());
    // The watch message carries id, location_id and state but no name, which is why WearActivity
    // takes only the state.
    assertEquals("{\"id\":\"M1\",\"location_id\":\"L1\",\"state\":\"alarmed\"}", new String(sent.get(0).getData()));

    // The repeat reuses the collapse-key id, so one notification remains.
    receive(alarm);
    assertEquals(1, notifications.size());
  }

  @Test
  public void channelByPayload() {
    // Each payload also serves as its collapse key, which keeps the notification ids distinct.
    // Unknown event keys and text that is not JSON both fall back to the default channel.
    String[][] cases = {
        {"{\"mode_armed\":{\"location_id\":\"L1\",\"mode_id\":\"M1\"}}", "arming"},
        {"{\"camera_motion\":{\"location_id\":\"L1\",\"camera_id\":\"C1\"}}", "motion"},
        {"{\"camera_ring\":{\"location_id\":\"L1\",\"camera_id\":\"C1\"}}", "ring"},
        {"{\"hub_battery\":{\"location_id\":\"L1\"}}", "default"},
        {"not json", "default"},
    };
    for (String[] c : cases) {
      assertEquals(c[0], c[1], receive(push("Title", "Body", c[0], c[0])).getChannelId());
    }
  }

  @Test
  public void dataOnlyPushShowsNothingButUpdatesModes() throws Exception {
    ModesExtension.setShortcutModes(app, JavaOnlyArray.of(ModesExtensionTest.mode("M1", "L1", "Away", "armed")));

    // Without a title and alert nothing is posted, yet the disarmed event still flips M1's
    // shortcut to arm.
    PushNotification.onPushReceived(app, push(null, null, "k1", "{\"mode_disarmed\":{\"location_id\":\"L1\",\"mode_id\":\"M1\"}}"));

    assertEquals(0, notifications.size());
    assertEquals("scout://locations/L1/modes/M1/arm", shortcut(0));
  }

  @Test
  public void cameraPushGetsItsSnapshot() throws Exception {
    signIn();
    new File(images, "C1").mkdir();
    // A 4 by 4 JPEG stored under the camera id and the event timestamp is the snapshot the push
    // points to.
    ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", new File(images, "C1/" + TIMESTAMP + ".jpg"));

    Notification text = receive(push("Motion", "Front door camera", "k1",
        "{\"camera_motion\":{\"location_id\":\"L1\",\"camera_id\":\"C1\",\"timestamp\":\"" + TIMESTAMP + "\"}}"));

    assertEquals("scout://locations/L1/cameras/C1/events/" + TIMESTAMP, opens(text));
    // The download later sets the large icon on the same notification, so one request and one
    // notification remain.
    Await.until(() -> notifications.getNotification("k1".hashCode()).getLargeIcon() != null);
    assertEquals(1, api.getRequestCount());
    assertEquals(1, notifications.size());
  }

  @Test
  public void missingSnapshotIsAskedForSixTimesAtMost() throws Exception {
    signIn();

    receive(push("Motion", "Front door camera", "k1",
        "{\"camera_motion\":{\"location_id\":\"L1\",\"camera_id\":\"C1\",\"timestamp\":\"" + TIMESTAMP + "\"}}"));

    // With no image stored every try fails. The extra 200 ms sleep checks that no seventh request
    // follows and that the icon stays unset.
    Await.until(() -> api.getRequestCount() == 6);
    Thread.sleep(200);
    assertEquals(6, api.getRequestCount());
    assertNull(notifications.getNotification("k1".hashCode()).getLargeIcon());
  }

  @Test
  public void noSnapshotRequestWithoutHostOrToken() throws Exception {
    // Only the host is stored and no token, so no request may be made.
    app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("HOST_NAME", api.getUrl()).commit();

    Notification notification = receive(push("Motion", "Front door camera", "k1",
        "{\"camera_motion\":{\"location_id\":\"L1\",\"camera_id\":\"C1\",\"timestamp\":\"" + TIMESTAMP + "\"}}"));

    Thread.sleep(200);
    assertEquals(0, api.getRequestCount());
    assertNull(notification.getLargeIcon());
  }

  @Test
  public void eventMissingARequiredKeyKeepsThePlainNotification() {
    // A camera_motion event without camera_id keeps the motion channel and the text, but the tap
    // opens MainActivity without a link.
    Notification notification = receive(push("Motion", "Front door camera", "k1", "{\"camera_motion\":{\"location_id\":\"L1\"}}"));

    assertEquals("motion", notification.getChannelId());
    assertEquals("Front door camera", notification.extras.getString(Notification.EXTRA_TEXT));
    assertEquals(MainActivity.class.getName(), opens(notification));
  }
}
