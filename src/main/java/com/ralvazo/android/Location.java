/*
 * Groups a location's id, name, modes and activity history, built from JSON or passed between
 * components as a Parcelable. Missing JSON arrays leave empty lists. The parcel format writes a
 * presence byte before each list, so a null list is restored as null.
 */
package com.ralvazo.android;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Location implements Parcelable {
	public String id;
	public String name;
	public ArrayList<Mode> modes = new ArrayList<>();
	public ArrayList<Activity> activity = new ArrayList<>();

	protected Location(Parcel in) {
		id = in.readString();
		name = in.readString();
		// A flag of 0x01 means a list follows; any other byte restores the list as null, mirroring
		// writeToParcel.
		if (in.readByte() == 0x01) {
			modes = new ArrayList<>();
			in.readList(modes, Mode.class.getClassLoader());
		} else {
			modes = null;
		}
		if (in.readByte() == 0x01) {
			activity = new ArrayList<>();
			// readList needs the Activity class loader to recreate each element through its
			// CREATOR.
			in.readList(activity, Activity.class.getClassLoader());
		} else {
			activity = null;
		}
	}

	public Location() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		if (modes == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			// writeList writes each element with writeValue, so each element must be a type
			// writeValue supports, such as a Parcelable.
			dest.writeList(modes);
		}
		if (activity == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			dest.writeList(activity);
		}
	}

	public static final Creator<Location> CREATOR = new Creator<Location>() {
		@Override
		public Location createFromParcel(Parcel in) {
			return new Location(in);
		}

		@Override
		public Location[] newArray(int size) {
			return new Location[size];
		}
	};

	protected Location(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		this.id = jsonObject.getString("id");
		this.name = jsonObject.getString("name");
		// The lists are recreated here, so JSON without a modes or activity key yields empty lists
		// rather than null.
		this.modes = new ArrayList<>();
		if (jsonObject.has("modes")) {
			JSONArray modes = jsonObject.getJSONArray("modes");
			for (int i = 0; i < modes.length(); i++) {
				this.modes.add(new Mode(modes.getJSONObject(i)));
			}
		}
		this.activity = new ArrayList<>();
		if (jsonObject.has("activity")) {
			JSONArray activity = jsonObject.getJSONArray("activity");
			for (int i = 0; i < activity.length(); i++) {
				// A single element missing a required Activity key makes the whole constructor
				// throw JSONException.
				this.activity.add(new Activity(activity.getJSONObject(i)));
			}
		}
	}

	protected Location(JSONObject location) throws JSONException {
		this.id = location.getString("id");
		this.name = location.getString("name");
		// This constructor relies on the field initialisers for its empty lists, so missing keys
		// behave as in the string constructor.
		if (location.has("modes")) {
			JSONArray modes = location.getJSONArray("modes");
			for (int i = 0; i < modes.length(); i++) {
				this.modes.add(new Mode(modes.getJSONObject(i)));
			}
		}
		if (location.has("activity")) {
			JSONArray activity = location.getJSONArray("activity");
			for (int i = 0; i < activity.length(); i++) {
				this.activity.add(new Activity(activity.getJSONObject(i)));
			}
		}
	}
}
