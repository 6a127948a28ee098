// Stand-in for the Wear Data Layer: a connected device.
package com.google.android.gms.wearable;

public interface Node {
  String getId();
}
