// Stand-in for react-native-notifications (its Java side needs the real React Native runtime).
// When a push arrives the library asks the application's hook for its notification and tells it
// the push was received; its call-to-action opens the app's launch activity with the push's data.
package com.wix.reactnativenotifications.core.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.wix.reactnativenotifications.core.AppLaunchHelper;
import com.wix.reactnativenotifications.core.AppLifecycleFacade;
import com.wix.reactnativenotifications.core.JsIOHelper;

public abstract class PushNotification {
  protected final Context mContext;
  protected final AppLaunchHelper mAppLaunchHelper;
  protected final PushNotificationProps mNotificationProps;

  protected PushNotification(Context context, Bundle bundle, AppLifecycleFacade appLifecycleFacade, AppLaunchHelper appLaunchHelper, JsIOHelper jsIoHelper) {
    mContext = context;
    mAppLaunchHelper = appLaunchHelper;
    mNotificationProps = createProps(bundle);
  }

  /** What the library does with an incoming push. */
  public static PushNotification onPushReceived(Context context, Bundle bundle) {
    INotificationsApplication application = (INotificationsApplication) context.getApplicationContext();
    PushNotification notification = application.getPushNotification(context, bundle, new AppLifecycleFacade(), new AppLaunchHelper());
    notification.onReceived();
    return notification;
  }

  public void onReceived() {
    postNotification(null);
  }

  protected abstract int postNotification(Integer notificationId);

  protected abstract void postNotification(int notificationId, Notification notification);

  protected abstract PushNotificationProps createProps(Bundle bundle);

  protected PendingIntent getCTAPendingIntent() {
    Intent cta = mAppLaunchHelper.getLaunchIntent(mContext);
    cta.putExtras(mNotificationProps.mBundle);
    return PendingIntent.getActivity(mContext, (int) System.currentTimeMillis(), cta, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }
}
