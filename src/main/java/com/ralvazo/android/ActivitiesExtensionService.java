/*
 * Runs the headless JavaScript task named ActivitiesExtension whenever this service is started,
 * passing the starting intent's extras as the task's data.
 */
package com.ralvazo.android;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

public class ActivitiesExtensionService extends HeadlessJsTaskService {
    @Override
    @Nullable
    protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        Bundle extras = intent.getExtras();
        // The extras become a JS map, or null when the intent carries none; the task gets a 5000
        // ms timeout and may also run while the app is in the foreground.
        return new HeadlessJsTaskConfig(
            "ActivitiesExtension",
            extras != null ? Arguments.fromBundle(extras) : null,
            5000,
            true
        );
    }
}
