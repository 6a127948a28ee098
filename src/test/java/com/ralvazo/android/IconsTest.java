/*
 * Checks the size, glyph placement and caching of the ActivityIcons and ModeIcons bitmaps under
 * the xhdpi qualifier, where one dp is two pixels. Robolectric's bitmap description records the
 * glyph drawn and its rectangle in pixels.
 */
package com.ralvazo.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralvazo.android.shared.ActivityIcons;
import com.ralvazo.android.shared.ModeIcons;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The shared icon bitmaps, at density 2. Sizes no other test draws keep the caches out of the way.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class IconsTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void activityIconsCentreTheirGlyph() {
    assertTrue(ActivityIcons.containsKey("hub"));
    assertFalse(ActivityIcons.containsKey("toaster"));

    // An 18-unit device glyph in a 40 dp ring is 24 dp, centred.
    Bitmap hub = ActivityIcons.getBitmap(context, "hub", 40, false);
    // 40 dp at density 2 gives 80 px.
    assertEquals(80, hub.getWidth());
    // The 24 dp glyph is 48 px wide, so centring it in 80 px leaves (80 - 48) / 2 = 16 px on each
    // side, which gives [16,16][64,64].
    assertTrue(shadowOf(hub).getDescription(), shadowOf(hub).getDescription().endsWith(" scout-hub [16,16][64,64]"));
    // A full-size glyph covers the whole bitmap.
    Bitmap armed = ActivityIcons.getBitmap(context, "armed", 40, false);
    assertTrue(shadowOf(armed).getDescription().endsWith(" scout-armed [0,0][80,80]"));
    // Asking again with the same key, size and flag returns the cached instance, not a new bitmap.
    assertSame(hub, ActivityIcons.getBitmap(context, "hub", 40, false));
  }

  @Test
  public void connectorsAndModeIcons() {
    Bitmap both = ActivityIcons.getConnector(context, 40, true, true);
    assertEquals(80, both.getWidth());
    assertEquals(1000, both.getHeight());
    // Connectors are cached per size and flag pair, so changing only the last flag yields a
    // different bitmap.
    assertSame(both, ActivityIcons.getConnector(context, 40, true, true));
    assertNotSame(both, ActivityIcons.getConnector(context, 40, true, false));

    Bitmap none = ModeIcons.getBitmap(context, null, 40);
    // A null state, "disarmed" and "paused" all share one cached bitmap drawn with the disarmed
    // glyph, while "triggered" draws the alarmed glyph.
    assertSame(none, ModeIcons.getBitmap(context, "disarmed", 40));
    assertSame(none, ModeIcons.getBitmap(context, "paused", 40));
    assertTrue(shadowOf(none).getDescription().endsWith(" scout-disarmed [0,0][80,80]"));
    assertTrue(shadowOf(ModeIcons.getBitmap(context, "triggered", 40)).getDescription().endsWith(" scout-alarmed [0,0][80,80]"));
  }
}
