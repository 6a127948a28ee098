package com.ralvazo.android;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.joanzapata.iconify.Iconify;
import com.ralvazo.android.shared.MaterialIconModule;
import com.ralvazo.android.shared.ScoutIconModule;
import com.wix.reactnativenotifications.core.AppLaunchHelper;
import com.wix.reactnativenotifications.core.AppLifecycleFacade;
import com.wix.reactnativenotifications.core.JsIOHelper;
import com.wix.reactnativenotifications.core.notification.INotificationsApplication;
import com.wix.reactnativenotifications.core.notification.PushNotification;

import java.util.Collections;
import java.util.List;

/**
 * The phone app: registers the native modules with React Native, the icon fonts and the
 * notification channels, and hands the notifications library a ScoutNotification for each push.
 */
public class MainApplication extends Application implements ReactApplication, INotificationsApplication {

  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    protected List<ReactPackage> getPackages() {
      return Collections.<ReactPackage>singletonList(new MainPackage());
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // The widget and shortcut icons are drawn with these fonts.
    Iconify
        .with(new ScoutIconModule())
        .with(new MaterialIconModule());

    ScoutNotification.createNotificationChannels(this);
  }

  @Override
  public PushNotification getPushNotification(Context context, Bundle bundle, AppLifecycleFacade appLifecycleFacade, AppLaunchHelper appLaunchHelper) {
    return new ScoutNotification(context, bundle, appLifecycleFacade, appLaunchHelper, new JsIOHelper());
  }
}
