// Stand-in for react-native-notifications: the application hook through which the app hands in
// its own notification for each push.
package com.wix.reactnativenotifications.core.notification;

import android.content.Context;
import android.os.Bundle;

import com.wix.reactnativenotifications.core.AppLaunchHelper;
import com.wix.reactnativenotifications.core.AppLifecycleFacade;

public interface INotificationsApplication {
  PushNotification getPushNotification(Context context, Bundle bundle, AppLifecycleFacade appLifecycleFacade, AppLaunchHelper appLaunchHelper);
}
