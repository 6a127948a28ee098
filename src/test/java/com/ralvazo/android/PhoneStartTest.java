/*
 * Starts MainApplication under Robolectric and checks what onCreate and the React Native host set
 * up: five notification channels, both icon fonts, the bridges and view manager registered by
 * name, and MainActivity as the current activity and the target of location links. appStarts also
 * prints this setup. The other tests build the intercepting web view and start the activities
 * headless service with and without a location id.
 */
package com.ralvazo.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;
import com.facebook.react.uimanager.ThemedReactContext;
import com.joanzapata.iconify.Iconify;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone app's start in its host: `mvn -B test -Dtest=PhoneStartTest` prints what started.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneStartTest {
  private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
  /**
   * This is the host MainApplication holds, so the modules looked up here are the ones MainPackage
   * created.
   */
  private final ReactNativeHost host = app.getReactNativeHost();

  @Test
  public void appStarts() {
    NotificationManager notifications = app.getSystemService(NotificationManager.class);
    // A channel that is missing comes back null, and the failure message names it.
    for (String channel : new String[] {"alarm", "arming", "motion", "ring", "default"}) {
      assertNotNull(channel, notifications.getNotificationChannel(channel));
    }
    // One icon key for each font registered in onCreate must resolve to a loadable typeface.
    assertNotNull(Iconify.findTypefaceOf(Iconify.findIconForKey("scout-armed")).getTypeface(app));
    assertNotNull(Iconify.findTypefaceOf(Iconify.findIconForKey("md-info")).getTypeface(app));
    assertTrue(host.getNativeModule("ActivitiesExtensionBridge") instanceof ActivitiesExtensionBridge);
    assertTrue(host.getNativeModule("ModesExtensionBridge") instanceof ModesExtensionBridge);
    assertTrue(host.getNativeModule("WatchAppBridge") instanceof WatchAppBridge);
    assertTrue(host.getViewManager("RCTInterceptWebView") instanceof InterceptWebViewManager);

    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // After setup() the resumed activity is the one the React context reports as current.
    assertSame(activity, host.getReactApplicationContext().getCurrentActivity());
    // Resolving a view intent through the package manager checks that location links are routed to
    // MainActivity.
    ResolveInfo link = app.getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("scout://locations/L1")), 0);
    assertEquals(MainActivity.class.getName(), link.activityInfo.name);

    System.out.println("Phone app started: " + app.getClass().getSimpleName());
    for (NotificationChannel channel : notifications.getNotificationChannels()) {
      System.out.println("  notification channel " + channel.getId() + " (" + channel.getName() + ")");
    }
    for (String name : new String[] {"ActivitiesExtensionBridge", "ModesExtensionBridge", "WatchAppBridge"}) {
      System.out.println("  JS module " + name + " -> " + host.getNativeModule(name).getClass().getName());
    }
    System.out.println("  native view RCTInterceptWebView -> " + host.getViewManager("RCTInterceptWebView").getClass().getName());
    System.out.println("  resumed " + activity.getClass().getSimpleName() + "; scout://locations/L1 opens " + link.activityInfo.name);
  }

  @Test
  public void interceptWebViewKeepsEveryUrlInside() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    InterceptWebViewManager manager = (InterceptWebViewManager) host.getViewManager("RCTInterceptWebView");

    WebView view = manager.createView(new ThemedReactContext(host.getReactApplicationContext(), activity));

    WebViewClient client = shadowOf(view).getWebViewClient();
    assertTrue(client instanceof InterceptWebViewManager.RNCWebViewClient);
    // Both a web page and an app link return false, so the web view loads every URL itself instead
    // of handing it elsewhere.
    assertFalse(client.shouldOverrideUrlLoading(view, "https://example.com/login"));
    assertFalse(client.shouldOverrideUrlLoading(view, "scout://locations/L1"));
  }

  @Test
  public void activitiesExtensionServiceStartsItsTask() {
    Intent intent = new Intent(app, ActivitiesExtensionService.class).putExtra("location_id", "L1");
    Robolectric.buildService(ActivitiesExtensionService.class, intent).create().startCommand(0, 1);
    // The second intent carries no extras at all.
    Robolectric.buildService(ActivitiesExtensionService.class, new Intent(app, ActivitiesExtensionService.class)).create().startCommand(0, 2);

    List<HeadlessJsTaskConfig> tasks = host.getStartedTasks();
    assertEquals(2, tasks.size());
    assertEquals("ActivitiesExtension", tasks.get(0).getTaskKey());
    assertEquals("L1", tasks.get(0).getData().getString("location_id"));
    assertEquals("ActivitiesExtension", tasks.get(1).getTaskKey());
    // Tasks come back in start order, and the start without a location id gets null data rather
    // than an empty map.
    assertNull(tasks.get(1).getData());
  }
}
