// Stand-in for the Wear Data Layer: one message, with the node at its other end (the sender of a
// message received, the addressee of one sent).
package com.google.android.gms.wearable;

public class MessageEvent {
  private final String mNodeId;
  private final String mPath;
  private final byte[] mData;

  public MessageEvent(String nodeId, String path, byte[] data) {
    mNodeId = nodeId;
    mPath = path;
    mData = data;
  }

  public String getNodeId() {
    return mNodeId;
  }

  public String getPath() {
    return mPath;
  }

  public byte[] getData() {
    return mData;
  }
}
