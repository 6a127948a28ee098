// Stand-in for React Native's UI manager: makes the native view of a component JavaScript
// renders by the manager's name.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View> {
  public abstract String getName();

  protected abstract T createViewInstance(ThemedReactContext reactContext);

  protected void addEventEmitters(ThemedReactContext reactContext, T view) {
  }

  /** What React Native does to show the component: make the view, then wire its events. */
  public T createView(ThemedReactContext reactContext) {
    T view = createViewInstance(reactContext);
    addEventEmitters(reactContext, view);
    return view;
  }
}
