package com.ralvazo.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Waits for work the app does on its own threads (widget redraws, snapshot downloads), running
 * the main looper meanwhile.
 */
final class Await {
  static void until(Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 5000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.call()) return;
      if (System.currentTimeMillis() > end) fail("timed out");
      Thread.sleep(10);
    }
  }
}
