// Stand-in for react-native-notifications: a push's data.
package com.wix.reactnativenotifications.core.notification;

import android.os.Bundle;

/**
 * Keeps the push's Bundle as handed in, while subclasses supply its title, body and copy.
 */
public abstract class PushNotificationProps {
  protected Bundle mBundle;

  public PushNotificationProps(Bundle bundle) {
    mBundle = bundle;
  }

  public abstract String getTitle();

  public abstract String getBody();

  protected abstract PushNotificationProps copy();
}
