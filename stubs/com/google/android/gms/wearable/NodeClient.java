// Stand-in for the Wear Data Layer: lists the devices the host's part has paired.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class NodeClient {
  public Task<List<Node>> getConnectedNodes() {
    synchronized (Wearable.class) {
      return Tasks.forResult(new ArrayList<>(Wearable.sConnectedNodes));
    }
  }
}
