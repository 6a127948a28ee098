/*
 * Registers icon modules at startup and offers static helpers for talking to connected nodes
 * through the Wearable message API. Each request is a JSON object tagged with a "type" field and
 * sent on the "/event" path to every connected node. Replies arrive through dataReceived, which
 * rebroadcasts them locally as "data-received" intents. A private preference file stores the
 * chosen location id.
 */
package com.ralvazo.android;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.joanzapata.iconify.Iconify;
import com.ralvazo.android.shared.MaterialIconModule;
import com.ralvazo.android.shared.ScoutIconModule;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WearApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		// Registering both modules in onCreate makes their icons available before any screen
		// renders.
		Iconify
				.with(new ScoutIconModule())
				.with(new MaterialIconModule());
	}

	public static void getLocation(Context context, String location_id) throws JSONException {
		JSONObject data = new JSONObject();
		// An id of "abc" produces the payload {"id":"abc","type":"getLocation"}.
		data.put("id", location_id);
		sendEvent(context, "getLocation", data);
	}

	public static void getLocations(Context context) throws JSONException {
		sendEvent(context, "getLocations");
	}

	public static void toggleMode(Context context, Mode mode) throws JSONException {
		sendEvent(context, "toggleMode", mode.toJSONObject());
	}

	private static void sendEvent(Context context, String type) throws JSONException {
		sendEvent(context, type, new JSONObject());
	}

	private static void sendEvent(Context context, String type, JSONObject data) throws JSONException {
		// This mutates the caller's object, and put replaces any "type" value it already held.
		data.put("type", type);
		sendMessage(context, "/event", data.toString());
	}

	private void sendMessage(final String path, final String data) {
		sendMessage(getApplicationContext(), path, data);
	}

	private static void sendMessage(final Context context, final String path, final String data) {
		// Find the connected nodes
		Task<List<Node>> nodeListTask =
				Wearable.getNodeClient(context).getConnectedNodes();
		// Sending is asynchronous; with no connected nodes the list is empty, so nothing is sent
		// and no error is raised.
		nodeListTask.addOnSuccessListener(new OnSuccessListener<List<Node>>() {
			@Override
			public void onSuccess(List<Node> nodes) {
				// Send each node the message
				for (Node node : nodes) {
					sendMessage(context, node.getId(), path, data);
				}
			}
		});
		nodeListTask.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(@NonNull Exception e) {
				// Failures are only logged; callers get no result either way.
				e.printStackTrace();
			}
		});
	}

	private static void sendMessage(final Context context, String nodeKey, String path, String data) {
		Task<Integer> messageTask =
				Wearable.getMessageClient(context).sendMessage(nodeKey, path, data.getBytes());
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

	public static void dataReceived(Context context, String path, String json) {
		// Create intent
		Intent intent = new Intent("data-received");
		intent.putExtra("path", path);
		intent.putExtra("data", json);

		// Broadcast message, invoking 'data-received'
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	private static SharedPreferences getPrefs(Context context) {
		// The preference file is named after this class's simple name and opened in private mode.
		return context.getSharedPreferences(WearApplication.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	public static void setLocation(Context context, String location_id) {
		// apply writes asynchronously without reporting success.
		getPrefs(context).edit().putString("location_id", location_id).apply();
	}

	public static String getLocation(Context context) {
		// Returns an empty string when no location has been saved.
		return getPrefs(context).getString("location_id", "");
	}
}
