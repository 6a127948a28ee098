// Stand-in for React Native's host (the JS engine and bridge, which can't run in a JVM). It
// creates the modules and view managers of the registered packages with one
// ReactApplicationContext, and keeps the headless tasks started, where the host side (what
// JavaScript would do) finds them.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class ReactNativeHost {
  private final Application mApplication;
  private ReactApplicationContext mReactContext;
  private final Map<String, NativeModule> mModules = new LinkedHashMap<>();
  private final Map<String, ViewManager> mViewManagers = new LinkedHashMap<>();
  private final List<HeadlessJsTaskConfig> mStartedTasks = new ArrayList<>();

  protected ReactNativeHost(Application application) {
    mApplication = application;
  }

  protected abstract List<ReactPackage> getPackages();

  public synchronized ReactApplicationContext getReactApplicationContext() {
    if (mReactContext == null) {
      mReactContext = new ReactApplicationContext(mApplication);
      for (ReactPackage reactPackage : getPackages()) {
        for (NativeModule module : reactPackage.createNativeModules(mReactContext)) {
          mModules.put(module.getName(), module);
        }
        for (ViewManager viewManager : reactPackage.createViewManagers(mReactContext)) {
          mViewManagers.put(viewManager.getName(), viewManager);
        }
      }
    }
    return mReactContext;
  }

  /** The module JavaScript finds under this name, or null. */
  public NativeModule getNativeModule(String name) {
    getReactApplicationContext();
    return mModules.get(name);
  }

  /** The view manager of this native component name, or null. */
  public ViewManager getViewManager(String name) {
    getReactApplicationContext();
    return mViewManagers.get(name);
  }

  void startTask(HeadlessJsTaskConfig taskConfig) {
    mStartedTasks.add(taskConfig);
  }

  public List<HeadlessJsTaskConfig> getStartedTasks() {
    return mStartedTasks;
  }
}
