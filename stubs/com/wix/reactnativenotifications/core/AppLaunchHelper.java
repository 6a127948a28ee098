// Stand-in for react-native-notifications (its Java side needs the real React Native runtime):
// finds the intent that opens the app.
package com.wix.reactnativenotifications.core;

import android.content.Context;
import android.content.Intent;

public class AppLaunchHelper {
  public Intent getLaunchIntent(Context context) {
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    return intent;
  }
}
