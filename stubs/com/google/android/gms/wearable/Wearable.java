// Stand-in for Google Play services' Wearable Data Layer (a service on the device, not here). No
// node is connected until the host's part pairs one; each message sent is kept, in order, so the
// host's part can hand it to the other device's listener service.
package com.google.android.gms.wearable;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Wearable {
  static final List<Node> sConnectedNodes = new ArrayList<>();
  static final List<MessageEvent> sSentMessages = new ArrayList<>();

  public static NodeClient getNodeClient(Context context) {
    return new NodeClient();
  }

  public static MessageClient getMessageClient(Context context) {
    return new MessageClient();
  }

  /** The host's part: connects another device under this node id. */
  public static synchronized void pairNode(final String id) {
    sConnectedNodes.add(() -> id);
  }

  /** The host's part: the messages sent so far, in order, each with the node it went to. */
  public static synchronized List<MessageEvent> getSentMessages() {
    return new ArrayList<>(sSentMessages);
  }

  /** The host's part: disconnects every node and forgets the messages sent. */
  public static synchronized void reset() {
    sConnectedNodes.clear();
    sSentMessages.clear();
  }
}
