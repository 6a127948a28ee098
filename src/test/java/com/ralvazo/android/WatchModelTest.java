/*
 * Tests the watch's model classes directly. Location is read from JSON text or a JSONObject and
 * holds lists of Mode and Activity. The tests cover a Parcel round trip, which keys are required,
 * timestamp parsing, and how icons are chosen by type, event and effected type. activity() builds
 * one entry's JSON and is shared with WatchAppTest.
 */
package com.ralvazo.android;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Parcel;

import com.ralvazo.android.shared.ActivityIcons;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The rules the watch pages rest on: locations, modes and activity entries read from the phone's
 * JSON.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WearApplication.class)
public class WatchModelTest {
  /**
   * Every entry has location L1, the fixed timestamp and the description "Front door opened"; only
   * the type, event and effected type vary.
   */
  static String activity(String type, String event, String effectedType) {
    return "{\"location_id\":\"L1\",\"type\":\"" + type + "\",\"event\":\"" + event + "\",\"effected\":{\"type\":\"" + effectedType
        + "\"},\"timestamp\":\"2026-12-17T09:05:00.000Z\",\"description\":\"Front door opened\"}";
  }

  @Test
  public void locationKeepsModesAndActivityAcrossAParcel() throws JSONException {
    Location location = new Location("{\"id\":\"L1\",\"name\":\"Home\",\"modes\":[{\"id\":\"M1\",\"location_id\":\"L1\",\"name\":\"Away\",\"state\":\"armed\"}],"
        + "\"activity\":[" + activity("device", "opened", "access_sensor") + "]}");

    Parcel parcel = Parcel.obtain();
    location.writeToParcel(parcel, 0);
    // Rewinding to 0 is needed because writeToParcel leaves the position at the end of the written
    // data, where CREATOR would read nothing.
    parcel.setDataPosition(0);
    Location copy = Location.CREATOR.createFromParcel(parcel);

    assertEquals("Home", copy.name);
    assertEquals("Away", copy.modes.get(0).name);
    assertEquals("armed", copy.modes.get(0).state);
    assertEquals("L1", copy.modes.get(0).location_id);
    assertEquals("Front door opened", copy.activity.get(0).description);
    assertEquals("access_sensor", copy.activity.get(0).effected.type);
    assertEquals("2026-12-17T09:05:00.000Z", copy.activity.get(0).timestamp);
    // Comparing JSON text checks that the copied Mode serializes exactly as the original does.
    assertEquals(location.modes.get(0).toJSONObject().toString(), copy.modes.get(0).toJSONObject().toString());
  }

  @Test
  public void missingRequiredKeysFail() throws JSONException {
    // Missing keys: the location's name, a mode's name, and an activity's description (renamed to
    // "note"). Each must throw JSONException.
    String[] broken = {
        "{\"id\":\"L1\"}",
        "{\"id\":\"L1\",\"name\":\"Home\",\"modes\":[{\"id\":\"M1\",\"location_id\":\"L1\",\"state\":\"armed\"}]}",
        "{\"id\":\"L1\",\"name\":\"Home\",\"activity\":[" + activity("device", "opened", "hub").replace("\"description\"", "\"note\"") + "]}",
    };
    for (String json : broken) {
      try {
        new Location(json);
        fail(json);
      } catch (JSONException expected) {
      }
    }
    // Without modes or activity the lists are empty.
    Location bare = new Location(new JSONObject("{\"id\":\"L1\",\"name\":\"Home\"}"));
    assertTrue(bare.modes.isEmpty() && bare.activity.isEmpty());
  }

  @Test
  public void activityTimestamp() throws JSONException {
    Activity good = new Activity(activity("device", "opened", "hub"));
    // The fixed timestamp is expected as milliseconds since the epoch.
    assertEquals(1797498300000L, good.getDate().getTime());

    // A timestamp without milliseconds does not match the parsed format, and getDate gives null
    // instead of throwing.
    Activity bad = new Activity(activity("device", "opened", "hub").replace("09:05:00.000Z", "09:05:00Z"));
    assertNull(bad.getDate());
  }

  @Test
  public void activityIconByTypeAndEvent() throws JSONException {
    Context context = RuntimeEnvironment.getApplication();
    // The last column is the name passed to ActivityIcons. An unknown effected type falls back by
    // event type: device "opened" on a toaster gives "unknown", and camera "motion" on a toaster
    // gives "camera". Mode "renamed" and integration "alarmed" both give "location_create".
    String[][] cases = {
        // type, event, effected type, icon
        {"device", "smoke_ok", "nest_protect", "nest_smoke_ok"},
        {"device", "smoke_ok", "smoke_alarm", "smoke_ok"},
        {"device", "paired", "hub", "paired"},
        {"device", "opened", "access_sensor", "access_sensor"},
        {"device", "opened", "toaster", "unknown"},
        {"camera", "connected", "ring_camera", "connected"},
        {"camera", "motion", "ring_doorbell", "ring_doorbell"},
        {"camera", "motion", "toaster", "camera"},
        {"mode", "armed", "", "armed"},
        {"mode", "renamed", "", "location_create"},
        {"location", "panic", "", "panic"},
        {"integration", "alarmed", "", "location_create"},
    };
    for (String[] c : cases) {
      Activity activity = new Activity(activity(c[0], c[1], c[2]));
      // assertSame requires getIcon to return the very bitmap instance that ActivityIcons gives
      // for that name at size 30, not an equal copy.
      assertSame(c[0] + " " + c[1], ActivityIcons.getBitmap(context, c[3], 30, false), activity.getIcon(context, 30));
    }
  }
}
