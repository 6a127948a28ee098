/*
 * Drives the watch app under Robolectric. Each test resets Wearable, pairs one node named "phone"
 * and builds WearActivity. Phone messages are fed through WearListenerService, and the tests then
 * read the pages' text, background colours and Iconify glyph descriptions. Outgoing messages are
 * read from Wearable's sent list only after the main looper is idled. The default time zone is
 * forced to UTC for each test and restored afterwards, so the fixed activity timestamp always
 * renders the same way.
 */
package com.ralvazo.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The watch app in its host: `mvn -B test -Dtest=WatchAppTest#start*` prints what started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WearApplication.class)
public class WatchAppTest {
  /**
   * Two modes of location L1, both disarmed. Tests change their states by plain string
   * replacement, so the order and exact text of these entries matter.
   */
  static final String MODES = "[{\"id\":\"M1\",\"location_id\":\"L1\",\"name\":\"Away\",\"state\":\"disarmed\"},"
      + "{\"id\":\"M2\",\"location_id\":\"L1\",\"name\":\"Home\",\"state\":\"disarmed\"}]";
  /**
   * The first entry is a device "opened" event on an access_sensor and the second a mode "armed"
   * event. The activity page is expected to list them in this order.
   */
  static final String ACTIVITY = "[" + WatchModelTest.activity("device", "opened", "access_sensor") + ","
      + WatchModelTest.activity("mode", "armed", "") + "]";
  /**
   * L1 carries the modes and the activity. L2 has empty lists, and the location page is expected
   * to show L1, the first entry.
   */
  static final String LOCATIONS = "[{\"id\":\"L1\",\"name\":\"Home\",\"modes\":" + MODES + ",\"activity\":" + ACTIVITY + "},"
      + "{\"id\":\"L2\",\"name\":\"Cabin\",\"modes\":[],\"activity\":[]}]";

  /**
   * Captured before setUp changes the default, so tearDown can put it back and later tests are not
   * affected.
   */
  private final TimeZone zone = TimeZone.getDefault();
  private WearActivity activity;

  @Before
  public void setUp() {
    // In UTC the shared timestamp 09:05:00.000Z is shown as "9:05:00 AM" on the activity page.
    TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    // Resetting and re-pairing before the activity is built means the first sent message is the
    // activity's own request to "phone".
    Wearable.reset();
    Wearable.pairNode("phone");
    activity = Robolectric.buildActivity(WearActivity.class).setup().get();
  }

  @After
  public void tearDown() {
    TimeZone.setDefault(zone);
  }

  /** Hands a message from the phone to the watch's listener service. */
  private void fromPhone(String path, String data) {
    // A new service is set up for each message. Idling the main looper lets UI work posted by the
    // service land before the test reads any view.
    Robolectric.setupService(WearListenerService.class).onMessageReceived(new MessageEvent("phone", path, data.getBytes()));
    shadowOf(Looper.getMainLooper()).idle();
  }

  private List<MessageEvent> sent() {
    // Idling first makes sure messages sent from posted work are already in the list.
    shadowOf(Looper.getMainLooper()).idle();
    return Wearable.getSentMessages();
  }

  private TextView locationName() {
    return activity.findViewById(R.id.page_location).findViewById(R.id.name);
  }

  private int locationColour() {
    // The page colour is read from the container's ColorDrawable background, so any other
    // background drawable type would fail this cast.
    return ((ColorDrawable) activity.findViewById(R.id.page_location).findViewById(R.id.container).getBackground()).getColor();
  }

  private int colour(int id) {
    return ContextCompat.getColor(activity, id);
  }

  private View row(int list, int position) {
    // findViewByPosition gives only rows that are laid out, so this depends on the RecyclerView
    // having laid out the asked position.
    return ((RecyclerView) activity.findViewById(list)).getLayoutManager().findViewByPosition(position);
  }

  private static String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  private static String icon(View row) {
    // ShadowIconDrawable appends " key [bounds]" to the bitmap description, so callers match a
    // glyph with contains(" scout-armed ").
    return shadowOf(((BitmapDrawable) ((ImageView) row.findViewById(R.id.icon)).getDrawable()).getBitmap()).getDescription();
  }

  @Test
  public void startAsksThePhoneAndShowsTheFirstLocation() throws Exception {
    // With no location stored yet, the watch's first request is "getLocations".
    assertEquals("getLocations", new JSONObject(new String(sent().get(0).getData())).getString("type"));

    fromPhone("/locations", LOCATIONS);

    assertEquals("Home", locationName().getText().toString());
    assertEquals("Away", text(row(R.id.modes, 0), R.id.name));
    assertEquals("Front door opened", text(row(R.id.activities, 0), R.id.description));
    // The shown location's id is stored in WearApplication, and that is what the restart below
    // relies on.
    assertEquals("L1", WearApplication.getLocation(activity));

    // A second activity built after clearing the sent messages finds L1 stored, so it asks for
    // "getLocation" with id L1 instead of "getLocations".
    Wearable.reset();
    Wearable.pairNode("phone");
    Robolectric.buildActivity(WearActivity.class).setup();
    JSONObject again = new JSONObject(new String(sent().get(0).getData()));
    assertEquals("getLocation", again.getString("type"));
    assertEquals("L1", again.getString("id"));

    System.out.println("Watch app started: " + RuntimeEnvironment.getApplication().getClass().getSimpleName()
        + ", " + activity.getClass().getSimpleName() + " asked the phone for getLocations");
    System.out.println("  /locations arrived: location page shows " + locationName().getText() + ", modes page "
        + text(row(R.id.modes, 0), R.id.name) + " and " + text(row(R.id.modes, 1), R.id.name) + ", activity page "
        + text(row(R.id.activities, 0), R.id.description) + " at " + text(row(R.id.activities, 0), R.id.time));
    System.out.println("  restart asked the phone for " + again);
  }

  @Test
  public void locationPageColourFollowsTheModes() {
    // Each row holds M1's state, M2's state and the colour resource name expected for the page.
    // For example, {"disarmed","arming","armed"} expects the armed colour, and
    // {"triggered","disarmed","armed"} also expects armed.
    String[][] cases = {{"disarmed", "disarmed", "disarmed"}, {"armed", "disarmed", "armed"}, {"disarmed", "arming", "armed"},
        {"triggered", "disarmed", "armed"}, {"disarmed", "alarmed", "alarmed"}};
    for (String[] c : cases) {
      // The first replaceFirst hits M1's state, because it comes first. The second only matches
      // "disarmed"}] at the end of the array, which is M2's state, even when c[0] left M1
      // disarmed.
      fromPhone("/location", "{\"id\":\"L1\",\"name\":\"Home\",\"modes\":" + MODES.replaceFirst("disarmed", c[0]).replaceFirst("\"disarmed\"}]", "\"" + c[1] + "\"}]") + "}");
      // The expected colour is looked up by its resource name, c[2], in the app's package.
      int expected = colour(activity.getResources().getIdentifier(c[2], "color", activity.getPackageName()));
      assertEquals(c[0] + "," + c[1], expected, locationColour());
    }
    // A location without a "modes" key is expected to show the disarmed colour, with white name
    // text.
    fromPhone("/location", "{\"id\":\"L1\",\"name\":\"Home\"}");
    assertEquals(colour(R.color.disarmed), locationColour());
    assertEquals(colour(R.color.white), locationName().getCurrentTextColor());
  }

  @Test
  public void modesPageTapTogglesTheMode() throws Exception {
    // Only M2 is named "Home" and directly followed by "state", so only M2 becomes armed. The
    // location's own "name":"Home" is followed by "modes".
    fromPhone("/locations", LOCATIONS.replace("\"Home\",\"state\":\"disarmed\"", "\"Home\",\"state\":\"armed\""));
    assertTrue(icon(row(R.id.modes, 0)).contains(" scout-disarmed "));
    assertTrue(icon(row(R.id.modes, 1)).contains(" scout-armed "));

    row(R.id.modes, 1).findViewById(R.id.container).performClick();

    List<MessageEvent> sent = sent();
    // The toggle is the last message sent; earlier entries include the start-up request.
    MessageEvent toggle = sent.get(sent.size() - 1);
    assertEquals("/event", toggle.getPath());
    JSONObject event = new JSONObject(new String(toggle.getData()));
    assertEquals("toggleMode", event.getString("type"));
    assertEquals("M2", event.getString("id"));
    assertEquals("L1", event.getString("location_id"));
    assertEquals("Home", event.getString("name"));
    // The event carries the mode's state as it was before the tap ("armed"), together with its id,
    // location and name.
    assertEquals("armed", event.getString("state"));
  }

  @Test
  public void activityPageShowsEntries() {
    fromPhone("/locations", LOCATIONS);

    View opened = row(R.id.activities, 0);
    assertEquals("Front door opened", text(opened, R.id.description));
    assertEquals("9:05:00 AM", text(opened, R.id.time));
    assertTrue(icon(opened).contains(" scout-access-sensor "));
    assertTrue(icon(row(R.id.activities, 1)).contains(" scout-armed "));
  }

  @Test
  public void phoneUpdatesRefreshThePages() {
    fromPhone("/locations", LOCATIONS);

    // A single "/mode" update turning M2 alarmed is expected to change both the page colour and
    // M2's glyph.
    fromPhone("/mode", "{\"id\":\"M2\",\"location_id\":\"L1\",\"state\":\"alarmed\"}");
    assertEquals(colour(R.color.alarmed), locationColour());
    assertTrue(icon(row(R.id.modes, 1)).contains(" scout-alarmed "));

    // "/modes" replaces the whole list: M3 armed is now row 0, and the colour follows it.
    fromPhone("/modes", "[{\"id\":\"M3\",\"location_id\":\"L1\",\"name\":\"Night\",\"state\":\"armed\"}]");
    assertEquals("Night", text(row(R.id.modes, 0), R.id.name));
    assertEquals(colour(R.color.armed), locationColour());

    // "/activity" replaces the entries rather than adding to them, so the count is 1.
    fromPhone("/activity", "[" + WatchModelTest.activity("camera", "motion", "ring_doorbell") + "]");
    assertEquals(1, ((RecyclerView) activity.findViewById(R.id.activities)).getAdapter().getItemCount());

    // Both "/toast" and "/confirm" are expected to surface as a toast carrying the message text
    // unchanged.
    fromPhone("/toast", "Armed");
    assertEquals("Armed", ShadowToast.getTextOfLatestToast());
    fromPhone("/confirm", "Disarm?");
    assertEquals("Disarm?", ShadowToast.getTextOfLatestToast());
  }
}
