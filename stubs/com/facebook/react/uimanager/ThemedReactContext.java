// Stand-in for React Native's UI manager: the context views are made in.
package com.facebook.react.uimanager;

import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.bridge.ReactApplicationContext;

public class ThemedReactContext extends ContextWrapper {
  public ThemedReactContext(ReactApplicationContext reactApplicationContext, Context base) {
    super(base);
  }
}
