// Stand-in for React Native's activity. With no JS engine it loads no bundle; while resumed it
// is the current activity the modules see.
package com.facebook.react;

import android.app.Activity;

public class ReactActivity extends Activity {
  private ReactNativeHost getReactNativeHost() {
    return ((ReactApplication) getApplication()).getReactNativeHost();
  }

  @Override
  protected void onResume() {
    super.onResume();
    getReactNativeHost().getReactApplicationContext().onHostResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    getReactNativeHost().getReactApplicationContext().onHostPause(this);
  }
}
