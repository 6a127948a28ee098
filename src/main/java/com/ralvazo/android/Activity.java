/*
 * Models one entry of a location's event history, built from JSON or restored from a Parcel. It
 * turns the UTC timestamp and the type and event strings into display values. getDate parses the
 * timestamp on each call, and the date, time and midnight-seconds helpers build on it in the
 * device's default zone and locale. getIcon picks an icon key through getIconName, which checks
 * keys against ActivityIcons and uses isEnvironmental for device events.
 */
package com.ralvazo.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.ralvazo.android.shared.ActivityIcons;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity implements Parcelable {
	public String location_id;
	public String type;
	public Effected effected = new Effected();
	public String event;
	public String timestamp;
	public String description;

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one order without the
	 * other shifts every later field.
	 */
	protected Activity(Parcel in) {
		location_id = in.readString();
		type = in.readString();
		// Effected goes through readValue/writeValue, which stores a type marker before the
		// payload so the nested Parcelable can be recreated through its own CREATOR.
		effected = (Effected) in.readValue(Effected.class.getClassLoader());
		event = in.readString();
		timestamp = in.readString();
		description = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(location_id);
		dest.writeString(type);
		dest.writeValue(effected);
		dest.writeString(event);
		dest.writeString(timestamp);
		dest.writeString(description);
	}

	public static final Creator<Activity> CREATOR = new Creator<Activity>() {
		@Override
		public Activity createFromParcel(Parcel in) {
			return new Activity(in);
		}

		@Override
		public Activity[] newArray(int size) {
			return new Activity[size];
		}
	};

	/**
	 * Reads the same keys as the JSONObject constructor; getString throws JSONException when any
	 * key is absent, so all five strings and an effected object are required.
	 */
	protected Activity(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		this.location_id = jsonObject.getString("location_id");
		this.type = jsonObject.getString("type");
		// getJSONObject throws if effected is missing or not an object, while keys missing inside
		// it keep Effected's empty-string defaults.
		this.effected = new Effected(jsonObject.getJSONObject("effected"));
		this.event = jsonObject.getString("event");
		this.timestamp = jsonObject.getString("timestamp");
		this.description = jsonObject.getString("description");
	}

	protected Activity(JSONObject activity) throws JSONException {
		this.location_id = activity.getString("location_id");
		this.type = activity.getString("type");
		this.effected = new Effected(activity.getJSONObject("effected"));
		this.event = activity.getString("event");
		this.timestamp = activity.getString("timestamp");
		this.description = activity.getString("description");
	}

	public Date getDate() {
		Date date = null;
		// Matches timestamps such as 2020-03-05T14:07:09.123Z; the trailing Z is a quoted literal,
		// so the pattern carries no zone of its own.
		SimpleDateFormat uglyDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
		// Without UTC the parser would read the time in the device zone and shift every result by
		// the local offset.
		uglyDate.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			date = uglyDate.parse(this.timestamp);
		} catch (Exception e) {
			// Problem parsing
		}
		// Null when the timestamp is null or does not match the pattern, because every parse
		// exception is swallowed.
		return date;
	}

	public String getDateString() {
		Calendar c = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
		c.setTime(getDate());
		// Builds a string such as "March 5, 2020" from the local-zone calendar, with the month
		// name in the default locale.
		return c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + " " + c.get(Calendar.DAY_OF_MONTH) + ", " +c.get(Calendar.YEAR);
	}

	public String getTimeString() {
		// 12-hour clock with seconds, so 14:07:09 UTC shows as 2:07:09 PM on a UTC device in an
		// English locale.
		SimpleDateFormat niceTime = new SimpleDateFormat("h:mm:ss a", Locale.getDefault());
		niceTime.setTimeZone(TimeZone.getDefault());
		return niceTime.format(getDate());
	}

	/**
	 * Seconds since the epoch at local midnight of the event's day.
	 */
	public long getDateSeconds() {
		// Set to local time
		Calendar c = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
		c.setTime(getDate());
		// Set to midnight
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		return c.getTimeInMillis() / 1000;
	}

	public Bitmap getIcon(Context context, int sizeDp) {
		return ActivityIcons.getBitmap(context, this.getIconName(), sizeDp, false);
	}

	private String getIconName() {
		// A null type or event returns early, so isEnvironmental and the endsWith calls below
		// never see a null event.
		if (this.type == null || this.event == null) return "location_create";
		switch (this.type) {
			case "camera":
				// A camera event ending in "paired" or "connected" that is a known key uses its
				// own name. Other camera events fall back to the effected type, then to the
				// generic camera icon.
				if ((this.event.endsWith("paired") || this.event.endsWith("connected")) && ActivityIcons.containsKey(this.event)) {
					return this.event;
				} else {
					if (this.effected != null && this.effected.type != null && ActivityIcons.containsKey(this.effected.type)) {
						return this.effected.type;
					} else {
						return "camera";
					}
				}
			case "location":
				if (ActivityIcons.containsKey(this.event)) return this.event;
				// Location and mode events without a matching key break out to the final
				// location_create fallback.
				break;
			case "mode":
				if (ActivityIcons.containsKey(this.event)) return this.event;
				break;
			// Device events try, in order, a pairing event name, an environmental event name, the
			// effected type, and then "unknown". This case therefore never reaches the
			// location_create fallback.
			case "device":
				// Exceptions:
				if (this.event.endsWith("paired") && ActivityIcons.containsKey(this.event)) {
					return this.event;
				}
				if (this.isEnvironmental() && ActivityIcons.containsKey(this.event)) {
					// For one specific effected type, the event name with a fixed prefix wins when
					// the icon table has that key. Otherwise the plain event name is used.
					if (this.effected != null && this.effected.type != null && this.effected.type.equals("nest_protect") && ActivityIcons.containsKey("nest_" + this.event)) {
						return "nest_" + this.event;
					} else {
						return this.event;
					}
				}
				if (this.effected != null && this.effected.type != null && ActivityIcons.containsKey(this.effected.type)) {
					return this.effected.type;
				} else {
					return "unknown";
				}
		}
		// Reached for unrecognised types and for location or mode events that have no icon.
		return "location_create";
	}

	/**
	 * Describes what an activity affected; its type also serves as an icon key in getIconName.
	 */
	public static class Effected implements Parcelable {
		public String type = "";
		public String value = "";

		protected Effected(Parcel in) {
			type = in.readString();
			value = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(type);
			dest.writeString(value);
		}

		public Effected() {
		}

		protected Effected(JSONObject effected) throws JSONException {
			// The has() guards keep the empty-string defaults instead of throwing when a key is
			// missing.
			if (effected.has("type")) this.type = effected.getString("type");
			if (effected.has("value")) this.value = effected.getString("value");
		}

		public static final Creator<Effected> CREATOR = new Creator<Effected>() {
			@Override
			public Effected createFromParcel(Parcel in) {
				return new Effected(in);
			}

			@Override
			public Effected[] newArray(int size) {
				return new Effected[size];
			}
		};
	}

	/**
	 * True only for the twelve event strings listed below; any other event gives false.
	 */
	public Boolean isEnvironmental() {
		Boolean bool;
		// A switch on a String needs a non-null event; getIconName checks for null before calling
		// this.
		switch (this.event) {
			case "smoke_emergency":
			case "smoke_warning":
			case "smoke_ok":
			case "co_emergency":
			case "co_warning":
			case "co_ok":
			case "malfunction_emergency":
			case "malfunction_ok":
			case "jammed":
			case "wet":
			case "dry":
			case "ok":
				bool = true;
				break;
			default:
				bool = false;
		}
		return bool;
	}
}
