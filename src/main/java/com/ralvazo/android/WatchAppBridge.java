/*
 * React Native module that turns location, mode and activity data from JavaScript into JSON
 * strings and sends them as Wearable messages. Each kind of data has its own path, such as
 * "/locations" or "/mode". Sending takes two async steps: first it fetches the connected nodes,
 * then it sends the UTF-8 bytes to each node. The static setMode overload lets native code, such
 * as the notification handler, push a mode change without a React context.
 */
package com.ralvazo.android;

import android.content.Context;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WatchAppBridge extends ReactContextBaseJavaModule {
  public WatchAppBridge(ReactApplicationContext context) {
    super(context);
  }

  @Override
  public String getName() {
    return "WatchAppBridge";
  }

  /**
   * The five top-level fields are always copied. "effected" is always written, and is an empty
   * object when the input has none.
   */
  private JSONObject parseActivity(ReadableMap data) throws JSONException {
    JSONObject activity = new JSONObject();
    activity.put("location_id", data.getString("location_id"));
    activity.put("type", data.getString("type"));
    activity.put("event", data.getString("event"));
    activity.put("timestamp", data.getString("timestamp"));
    activity.put("description", data.getString("description"));
    JSONObject effected = new JSONObject();
    if (data.hasKey("effected")) {
      ReadableMap effectedData = data.getMap("effected");
      if (effectedData.hasKey("type")) {
        effected.put("type", effectedData.getString("type"));
      }
      if (effectedData.hasKey("value")) {
        effected.put("value", effectedData.getString("value"));
      }
    }
    activity.put("effected", effected);
    return activity;
  }

  /**
   * Only "id" is required. "modes" and "activity" are always written as arrays, and are empty when
   * the input lacks them.
   */
  private JSONObject parseLocation(ReadableMap data) throws JSONException {
    JSONObject location = new JSONObject();
    location.put("id", data.getString("id"));
    if (data.hasKey("name")) {
      location.put("name", data.getString("name"));
    }
    JSONArray modes = new JSONArray();
    if (data.hasKey("modes")) {
      ReadableArray modeDataSet = data.getArray("modes");
      for (int j = 0; j < modeDataSet.size(); j++) {
        ReadableMap modeData = modeDataSet.getMap(j);
        modes.put(parseMode(modeData));
      }
    }
    location.put("modes", modes);
    JSONArray activity = new JSONArray();
    if (data.hasKey("activity")) {
      ReadableArray activityDataSet = data.getArray("activity");
      for (int j = 0; j < activityDataSet.size(); j++) {
        ReadableMap activityData = activityDataSet.getMap(j);
        activity.put(parseActivity(activityData));
      }
    }
    location.put("activity", activity);
    return location;
  }

  private JSONObject parseMode(ReadableMap data) throws JSONException {
    JSONObject mode = new JSONObject();
    mode.put("id", data.getString("id"));
    mode.put("location_id", data.getString("location_id"));
    mode.put("name", data.getString("name"));
    mode.put("state", data.getString("state"));
    return mode;
  }

  @ReactMethod
  public void setLocations(ReadableArray locationDataSet) throws JSONException {
    JSONArray locations = new JSONArray();
    for (int i = 0; i < locationDataSet.size(); i++) {
      ReadableMap locationData = locationDataSet.getMap(i);
      locations.put(parseLocation(locationData));
    }
    sendMessage("/locations", locations.toString());
  }

  @ReactMethod
  public void setLocation(ReadableMap locationData) throws JSONException {
    JSONObject location = parseLocation(locationData);
    sendMessage("/location", location.toString());
  }

  @ReactMethod
  public void setModes(ReadableArray modeDataSet) throws JSONException {
    JSONArray modes = new JSONArray();
    for (int j = 0; j < modeDataSet.size(); j++) {
      ReadableMap modeData = modeDataSet.getMap(j);
      modes.put(parseMode(modeData));
    }
    sendMessage("/modes", modes.toString());
  }

  @ReactMethod
  public void setMode(ReadableMap modeData) throws JSONException {
    // Sends the map's toString form as is, without parseMode, so its fields are not reshaped.
    sendMessage("/mode", modeData.toString());
  }

  /**
   * Unlike parseMode, it writes no "name", only id, location_id and state.
   */
  static public void setMode(Context context, String locationId, String modeId, String modeState) throws JSONException {
    JSONObject mode = new JSONObject();
    mode.put("id", modeId);
    mode.put("location_id", locationId);
    mode.put("state", modeState);
    sendMessage(context, "/mode", mode.toString());
  }

  @ReactMethod
  public void setActivity(ReadableArray activityDataSet) throws JSONException {
    JSONArray activities = new JSONArray();
    for (int j = 0; j < activityDataSet.size(); j++) {
      ReadableMap activityData = activityDataSet.getMap(j);
      activities.put(parseActivity(activityData));
    }
    sendMessage("/activity", activities.toString());
  }

  @ReactMethod
  public void confirm(String message) {
    sendMessage("/confirm", message);
  }

  @ReactMethod
  public void toast(String message) {
    sendMessage("/toast", message);
  }

  private void sendMessage(String path, String data) {
    sendMessage(getReactApplicationContext(), path, data);
  }

  /**
   * When no node is connected, the success listener gets an empty list and nothing is sent. A
   * failure is only logged.
   */
  static private void sendMessage(Context context, String path, String data) {
    Task<List<Node>> nodeListTask = Wearable.getNodeClient(context).getConnectedNodes();
    nodeListTask.addOnSuccessListener(new OnSuccessListener<List<Node>>() {
      @Override
      public void onSuccess(List<Node> nodes) {
        for (Node node : nodes) {
          sendMessage(context, node.getId(), path, data);
        }
      }
    });
    nodeListTask.addOnFailureListener(new OnFailureListener() {
      @Override
      public void onFailure(@NonNull Exception e) {
        e.printStackTrace();
      }
    });
  }

  static private void sendMessage(Context context, String node, String path, String data) {
    // String.getBytes uses the platform default charset, which is UTF-8 on Android.
    Task<Integer> messageTask = Wearable.getMessageClient(context).sendMessage(node, path, data.getBytes());
    messageTask.addOnSuccessListener(new OnSuccessListener<Integer>() {
      @Override
      public void onSuccess(Integer integer) {
      }
    });
    messageTask.addOnFailureListener(new OnFailureListener() {
      @Override
      public void onFailure(@NonNull Exception e) {
        e.printStackTrace();
      }
    });
  }
}
