/*
 * Tests the phone side of the watch link. WatchAppBridge, fetched from MainApplication's React
 * Native host by its module name, turns each call into a message on its own path, sent to every
 * paired node in pairing order. DataLayerListenerService turns JSON sent on "/event" by a watch
 * into a WatchAppService start, whose extras become the data of a headless "WatchApp" task.
 * Wearable is reset before each test, so pairing and the sent list start empty.
 */
package com.ralvazo.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone's side of the watch link over the Data Layer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchLinkTest {
  private MainApplication app;
  private WatchAppBridge bridge;

  @Before
  public void setUp() {
    Wearable.reset();
    app = (MainApplication) RuntimeEnvironment.getApplication();
    // getNativeModule creates the modules on first use, so the bridge is available without any
    // activity running.
    bridge = (WatchAppBridge) app.getReactNativeHost().getNativeModule("WatchAppBridge");
  }

  private static List<MessageEvent> sent() {
    // Idling first catches messages sent from work posted to the main looper.
    shadowOf(Looper.getMainLooper()).idle();
    return Wearable.getSentMessages();
  }

  private static String text(MessageEvent message) {
    return new String(message.getData());
  }

  @Test
  public void nothingIsSentWithoutAWatch() throws Exception {
    // With no paired node, neither call leaves any message in the sent list.
    bridge.setLocations(JavaOnlyArray.of(JavaOnlyMap.of("id", "L1")));
    bridge.toast("Hi");
    assertTrue(sent().isEmpty());
  }

  @Test
  public void eachMethodSendsItsPathToThePairedWatch() throws Exception {
    Wearable.pairNode("watch-1");
    JavaOnlyMap away = JavaOnlyMap.of("id", "M1", "location_id", "L1", "name", "Away", "state", "armed");
    JavaOnlyMap opened = JavaOnlyMap.of("location_id", "L1", "type", "device", "event", "opened",
        "timestamp", "2026-12-17T09:05:00.000Z", "description", "Front door opened", "effected", JavaOnlyMap.of("type", "access_sensor"));
    JavaOnlyMap home = JavaOnlyMap.of("id", "L1", "name", "Home",
        "modes", JavaOnlyArray.of(away, JavaOnlyMap.of("id", "M2", "location_id", "L1", "name", "Home", "state", "disarmed")),
        "activity", JavaOnlyArray.of(opened));

    // L2 has only an id. Its sent JSON is still expected to hold empty "modes" and "activity"
    // arrays, as asserted below.
    bridge.setLocations(JavaOnlyArray.of(home, JavaOnlyMap.of("id", "L2")));
    bridge.setLocation(home);
    bridge.setModes(JavaOnlyArray.of(away));
    // This entry has no "effected" key, and the sent JSON is expected to hold an empty "effected"
    // object for it.
    bridge.setActivity(JavaOnlyArray.of(JavaOnlyMap.of("location_id", "L1", "type", "mode", "event", "armed",
        "timestamp", "2026-12-17T09:05:00.000Z", "description", "Armed")));
    bridge.setMode(away);
    bridge.confirm("Armed");
    bridge.toast("Hi");

    List<MessageEvent> sent = sent();
    // Messages go out in call order, each on the path of the bridge method that was called.
    String[] paths = {"/locations", "/location", "/modes", "/activity", "/mode", "/confirm", "/toast"};
    assertEquals(paths.length, sent.size());
    for (int i = 0; i < paths.length; i++) {
      assertEquals("watch-1", sent.get(i).getNodeId());
      assertEquals(paths[i], sent.get(i).getPath());
    }
    JSONArray locations = new JSONArray(text(sent.get(0)));
    // The sent text is parsed back through the watch's own Location and Mode classes, so both
    // sides must agree on the JSON shape.
    Location first = new Location(locations.getJSONObject(0));
    assertEquals(2, first.modes.size());
    assertEquals("access_sensor", first.activity.get(0).effected.type);
    JSONObject bare = locations.getJSONObject(1);
    assertEquals(0, bare.getJSONArray("modes").length());
    assertEquals(0, bare.getJSONArray("activity").length());
    assertEquals(2, new Location(text(sent.get(1))).modes.size());
    assertEquals("Away", new JSONArray(text(sent.get(2))).getJSONObject(0).getString("name"));
    assertEquals(0, new JSONArray(text(sent.get(3))).getJSONObject(0).getJSONObject("effected").length());
    assertEquals("armed", new Mode(new JSONObject(text(sent.get(4)))).state);
    assertEquals("Armed", text(sent.get(5)));
    assertEquals("Hi", text(sent.get(6)));
  }

  @Test
  public void everyPairedWatchGetsTheMessage() throws Exception {
    Wearable.pairNode("watch-1");
    Wearable.pairNode("watch-2");

    // The static form takes a context, location id, mode id and state. It sends exactly these
    // three fields on "/mode" to each paired node, in pairing order.
    WatchAppBridge.setMode(app, "L1", "M1", "armed");

    List<MessageEvent> sent = sent();
    assertEquals(2, sent.size());
    assertEquals("watch-1", sent.get(0).getNodeId());
    assertEquals("watch-2", sent.get(1).getNodeId());
    for (MessageEvent message : sent) {
      assertEquals("/mode", message.getPath());
      assertEquals("{\"id\":\"M1\",\"location_id\":\"L1\",\"state\":\"armed\"}", text(message));
    }
  }

  @Test
  public void watchEventStartsTheWatchAppTask() {
    DataLayerListenerService listener = Robolectric.setupService(DataLayerListenerService.class);
    // The payload mixes a number, a boolean, a nested object and an array, to check how each JSON
    // type reaches the intent extras.
    String event = "{\"type\":\"toggleMode\",\"id\":\"M1\",\"location_id\":\"L1\",\"name\":\"Away\",\"state\":\"disarmed\","
        + "\"count\":3,\"on\":true,\"nested\":{\"a\":\"b\"},\"list\":[1]}";

    listener.onMessageReceived(new MessageEvent("watch-1", "/event", event.getBytes()));

    Intent started = shadowOf(app).getNextStartedService();
    assertEquals(WatchAppService.class.getName(), started.getComponent().getClassName());
    Bundle extras = started.getExtras();
    assertEquals("toggleMode", extras.getString("type"));
    assertEquals("M1", extras.getString("id"));
    // The number comes back through getInt, the boolean as a boolean and the object as a nested
    // Bundle. The array key is left out of the extras entirely.
    assertEquals(3, extras.getInt("count"));
    assertTrue(extras.getBoolean("on"));
    assertEquals("b", extras.getBundle("nested").getString("a"));
    assertFalse(extras.containsKey("list"));

    // Starting the service with that intent makes the host record the task config, so the last
    // recorded task belongs to this event.
    Robolectric.buildService(WatchAppService.class, started).create().startCommand(0, 1);
    List<HeadlessJsTaskConfig> tasks = app.getReactNativeHost().getStartedTasks();
    HeadlessJsTaskConfig task = tasks.get(tasks.size() - 1);
    assertEquals("WatchApp", task.getTaskKey());
    assertEquals("Away", task.getData().getString("name"));

    // A payload that is not JSON starts no service.
    listener.onMessageReceived(new MessageEvent("watch-1", "/event", "hello".getBytes()));
    assertNull(shadowOf(app).getNextStartedService());
  }
}
