/*
 * Keeps one Location for the watch, starting from an empty one, and rewrites it as the phone's
 * messages arrive. Messages come in as local "data-received" broadcasts that carry a path and a
 * data string. onData parses each one into mLocation and then hands the whole location to all
 * three pages. Toggling a mode on the modes page goes back to the phone through
 * WearApplication.toggleMode. The receiver is registered in onCreate and removed in onDestroy.
 */
package com.ralvazo.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The watch app's screen: the location, modes and activity pages of the current location, kept
 * up to date from the phone's messages.
 */
public class WearActivity extends android.app.Activity implements ModesFragment.OnFragmentInteractionListener {
	/**
	 * Starts empty so the pages have a location before the phone answers. "/locations" and
	 * "/location" replace it whole, while "/modes", "/mode" and "/activity" edit it in place.
	 */
	private Location mLocation = new Location();
	/**
	 * The order matches the containers array in onCreate: location, modes, activity.
	 */
	private final WearableFragment[] mPages = {new LocationFragment(), new ModesFragment(), new ActivityFragment()};

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onData(intent.getStringExtra("path"), intent.getStringExtra("data"));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wear);

		Bundle arguments = new Bundle();
		// One Bundle carries the initial empty location and is shared by all three pages.
		arguments.putParcelable("location", mLocation);
		int[] containers = {R.id.page_location, R.id.page_modes, R.id.page_activity};
		for (int i = 0; i < mPages.length; i++) {
			mPages[i].setArguments(arguments);
			getFragmentManager().beginTransaction().add(containers[i], mPages[i]).commit();
		}

		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("data-received"));

		// Asks the phone for the location chosen before, or for all of them the first time.
		String location_id = WearApplication.getLocation(this);
		try {
			// An empty stored id means no location was chosen yet, so all locations are requested.
			// Otherwise only the stored one is requested.
			if (location_id.isEmpty()) {
				WearApplication.getLocations(this);
			} else {
				WearApplication.getLocation(this, location_id);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public void onMode(Mode mode) {
		try {
			WearApplication.toggleMode(this, mode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void onData(String path, String data) {
		try {
			switch (path) {
				case "/locations":
					// Shows the location chosen before, else the first, and keeps its id.
					JSONArray locations = new JSONArray(data);
					String location_id = WearApplication.getLocation(this);
					// Falls back to the first entry, and the loop keeps the last matching id. For
					// example, a stored "L2" among [L1, L2] picks L2, and an id not in the list
					// picks L1. An empty array makes getJSONObject(0) throw, so nothing changes.
					JSONObject chosen = locations.getJSONObject(0);
					for (int i = 0; i < locations.length(); i++) {
						if (location_id.equals(locations.getJSONObject(i).getString("id"))) chosen = locations.getJSONObject(i);
					}
					mLocation = new Location(chosen);
					// Storing the chosen id makes the next start ask for this location alone.
					WearApplication.setLocation(this, mLocation.id);
					break;
				case "/location":
					mLocation = new Location(data);
					break;
				case "/modes":
					JSONArray modes = new JSONArray(data);
					// Replaces the list rather than merging it, so modes the phone no longer sends
					// disappear.
					mLocation.modes = new ArrayList<>();
					for (int i = 0; i < modes.length(); i++) {
						mLocation.modes.add(new Mode(modes.getJSONObject(i)));
					}
					break;
				case "/mode":
					// A mode change from a push carries no name, so only the state is taken.
					JSONObject mode = new JSONObject(data);
					for (Mode each : mLocation.modes) {
						// A mode with a matching id gets only the new state. An unknown id changes
						// nothing, but the pages are still refreshed.
						if (each.id.equals(mode.getString("id"))) each.state = mode.getString("state");
					}
					break;
				case "/activity":
					JSONArray activity = new JSONArray(data);
					mLocation.activity = new ArrayList<>();
					for (int i = 0; i < activity.length(); i++) {
						mLocation.activity.add(new Activity(activity.getJSONObject(i)));
					}
					break;
				case "/toast":
				case "/confirm":
					Toast.makeText(this, data, Toast.LENGTH_SHORT).show();
					// Returns before the page refresh, because the location did not change.
					return;
				default:
					return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		// Every case that breaks out of the switch hands the same location object to all three
		// pages.
		for (WearableFragment page : mPages) {
			page.setLocation(mLocation);
		}
	}
}
