package com.ralvazo.android;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

/**
 * Hands each message from the phone to the watch app's screens.
 */
public class WearListenerService extends WearableListenerService {
	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		WearApplication.dataReceived(this, messageEvent.getPath(), new String(messageEvent.getData()));
	}
}
