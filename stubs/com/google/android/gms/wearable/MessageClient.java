// Stand-in for the Wear Data Layer: sends a message to one node by keeping it, in order, for the
// host's part to deliver. The task's result is the message's request id.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class MessageClient {
  public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
    synchronized (Wearable.class) {
      Wearable.sSentMessages.add(new MessageEvent(nodeId, path, data));
      return Tasks.forResult(Wearable.sSentMessages.size());
    }
  }
}
