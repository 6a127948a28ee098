/*
 * Gives JavaScript the calls that keep widgets and launcher shortcuts in step with mode changes,
 * plus helpers for the widget configuration activity. setModes and setMode forward to
 * ModesExtension's static updaters. addWidget and cancel set the current activity's result and
 * finish it, so the launcher learns whether the widget was added.
 */
package com.ralvazo.android;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import org.json.JSONException;

public class ModesExtensionBridge extends ReactContextBaseJavaModule {

    public ModesExtensionBridge(ReactApplicationContext reactContext) {
        super(reactContext);
    }
    
    @Override
    public String getName() {
        return "ModesExtensionBridge";
    }
    
    @ReactMethod
    public void setModes(ReadableArray modes) throws JSONException {
        ReactApplicationContext context = getReactApplicationContext();
        
        // Widget redraws run on background threads, so the shortcut update below may finish before
        // them.
        ModesExtension.updateWidgetsByModes(context, modes);
        ModesExtension.setShortcutModes(context, modes);
    }

    @ReactMethod
    public void setMode(ReadableMap mode) throws JSONException {
        ReactApplicationContext context = getReactApplicationContext();
        String id = mode.getString("id");
        String location_id = mode.getString("location_id");
        String state = mode.getString("state");
        
        ModesExtension.updateWidgetsByMode(context, id, state);
        // A state other than disarmed also disarms the location's other widgets, matching the rule
        // setShortcutMode applies to shortcuts.
        if(!"disarmed".equals(state)) ModesExtension.disarmOtherWidgets(context, location_id, id);
        
        ModesExtension.setShortcutMode(context, location_id, id, state);
    }

    @ReactMethod
    public void clearShortcuts() {
        ModesExtension.removeShortcuts(getReactApplicationContext());
    }

    @ReactMethod
    public void addWidget(ReadableMap mode) {
        ReactApplicationContext context = getReactApplicationContext();
        Activity activity = getCurrentActivity();
        if(activity == null) return;
        // The configuring activity receives the widget id in its launching intent's extras;
        // without it no widget is stored and the activity just finishes.
        Bundle extras = activity.getIntent().getExtras();
        
        int app_widget_id = AppWidgetManager.INVALID_APPWIDGET_ID;
        
        if(extras != null) {
          app_widget_id = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        
        if(app_widget_id != AppWidgetManager.INVALID_APPWIDGET_ID) {
            ModesExtension.addWidget(context, app_widget_id, mode);
            
            Intent finish = new Intent();
            finish.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, app_widget_id);
            // RESULT_OK carrying the widget id tells the launcher that configuration succeeded and
            // the widget should stay.
            activity.setResult(Activity.RESULT_OK, finish);
        }
        
        activity.finish();
    }

    @ReactMethod
    public void cancel() {
        Activity activity = getCurrentActivity();
        if(activity == null) return;
        // RESULT_CANCELED tells the widget host that configuration was abandoned.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }

    /**
     * Holds the most recently shown toast; it is only written here.
     */
    private static Toast mToast;

    @ReactMethod
    public void toast(final String message) {
        // React methods run off the main thread, so the toast is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mToast = Toast.makeText(getReactApplicationContext(), message, Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }

    @ReactMethod
    public void requestLogin() {
      Context context = getReactApplicationContext();
      Intent openApp = new Intent(context, MainActivity.class);
      // NEW_TASK is required to start an activity from a non-activity context, and CLEAR_TASK
      // removes the task's current activities so MainActivity starts fresh.
      openApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      context.startActivity(openApp);
    }
}
