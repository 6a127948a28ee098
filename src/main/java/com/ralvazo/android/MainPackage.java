/*
 * Supplies React Native with the app's three native modules and its one view manager. The host
 * calls these factories with the application context, and each module or view is then found by its
 * registered name.
 */
package com.ralvazo.android;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app's own modules and native view, registered with React Native under their names.
 */
public class MainPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // A fixed-size list in which all three bridges get the same reactContext that was passed in.
    return Arrays.<NativeModule>asList(
        new ActivitiesExtensionBridge(reactContext),
        new ModesExtensionBridge(reactContext),
        new WatchAppBridge(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.<ViewManager>singletonList(new InterceptWebViewManager());
  }
}
