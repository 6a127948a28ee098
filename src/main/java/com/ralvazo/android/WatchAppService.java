/*
 * Starts the "WatchApp" headless JS task, passing the intent extras as its data, or null when
 * there are none.
 */
package com.ralvazo.android;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

public class WatchAppService extends HeadlessJsTaskService {
  @Nullable
  @Override
  protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
    Bundle extras = intent.getExtras();
    // Allows 5000 ms and lets the task run while the app is in the foreground.
    return new HeadlessJsTaskConfig(
      "WatchApp",
      extras != null ? Arguments.fromBundle(extras) : null,
      5000,
      true
    );
  }
}
