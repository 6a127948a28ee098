// Stand-in for the Wear Data Layer: the service the Data Layer hands each message received.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {
  public void onMessageReceived(MessageEvent messageEvent) {
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
