// Stand-in for React Native's bridge: the application context the modules get, which knows the
// resumed React activity.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ReactApplicationContext extends ContextWrapper {
  private Activity mCurrentActivity;

  public ReactApplicationContext(Context context) {
    super(context.getApplicationContext());
  }

  public Activity getCurrentActivity() {
    return mCurrentActivity;
  }

  public void onHostResume(Activity activity) {
    mCurrentActivity = activity;
  }

  public void onHostPause(Activity activity) {
    if (mCurrentActivity == activity) mCurrentActivity = null;
  }
}
