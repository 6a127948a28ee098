package com.ralvazo.android;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One mode of a location. It travels inside a Location's parcel, is read from the phone's JSON
 * and is sent back as JSON when the watch toggles it.
 */
public class Mode implements Parcelable {
	public String id;
	public String location_id;
	public String name;
	public String state;

	/**
	 * Reads fields in exactly the order writeToParcel writes them.
	 */
	protected Mode(Parcel in) {
		id = in.readString();
		location_id = in.readString();
		name = in.readString();
		state = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(location_id);
		dest.writeString(name);
		dest.writeString(state);
	}

	public static final Creator<Mode> CREATOR = new Creator<Mode>() {
		@Override
		public Mode createFromParcel(Parcel in) {
			return new Mode(in);
		}

		@Override
		public Mode[] newArray(int size) {
			return new Mode[size];
		}
	};

	/**
	 * id, location_id, name and state are all required.
	 */
	protected Mode(JSONObject mode) throws JSONException {
		this.id = mode.getString("id");
		this.location_id = mode.getString("location_id");
		this.name = mode.getString("name");
		this.state = mode.getString("state");
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject mode = new JSONObject();
		mode.put("id", this.id);
		mode.put("location_id", this.location_id);
		mode.put("name", this.name);
		mode.put("state", this.state);
		return mode;
	}
}
