/*
 * Runs the headless JavaScript task named ModesExtension, started by ModesExtension when a widget
 * is tapped, with that widget's stored fields as data.
 */
package com.ralvazo.android;

import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

public class ModesExtensionService extends HeadlessJsTaskService {
    /**
     * Channel id handed to the foreground notification builder.
     */
    static final String CHANNEL_ID = "default";

    @Override
    public void onCreate() {
        super.onCreate();

        // A service started with startForegroundService must call startForeground soon afterwards,
        // so it does so as soon as it is created; before O the service starts normally.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            Notification notification = new Notification.Builder(this, CHANNEL_ID).build();
            startForeground(1, notification);
        }
    }

    @Override
    @Nullable
    protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        // The extras are the four widget fields put in by ModesExtension.onReceive; the task gets
        // 5000 ms and may run while the app is in the foreground.
        Bundle extras = intent.getExtras();
        return new HeadlessJsTaskConfig(
            "ModesExtension",
            extras != null ? Arguments.fromBundle(extras) : null,
            5000,
            true
        );
    }
}
