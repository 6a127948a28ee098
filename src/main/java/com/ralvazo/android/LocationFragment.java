/*
 * Shows the location name over a full-screen background whose colour reflects the alarm state of
 * its modes. setLocation runs once from onCreateView with the argument and again on later updates.
 */
package com.ralvazo.android;

import android.content.Context;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.wear.widget.BoxInsetLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class LocationFragment extends WearableFragment {
	public int TYPE = FRAGMENT_LOCATION;
	private BoxInsetLayout mBoxInsetLayout;
	private TextView mTextView;

	@Override
	public View onCreateView(LayoutInflater inflater,
	                         ViewGroup container,
	                         Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_location, container, false);
		mBoxInsetLayout = rootView.findViewById(R.id.container);
		mTextView = rootView.findViewById(R.id.name);

		Location location = getArguments().getParcelable("location");
		// Called only after both views are found, because setLocation writes to them.
		if (location != null) setLocation(location);
		return rootView;
	}

	@Override
	public void setLocation(Location location) {
		Context context = getContext();
		mTextView.setText(location.name);

		// Background color, based on the current state
		int color = R.color.disarmed;
		String currentState = "disarmed";

		// Go through all modes to find the current state
		for (int i = 0; i < location.modes.size(); i++) {
			Mode mode = location.modes.get(i);

			// If any modes are not disarmed, use that as the color
			if (!"disarmed".equals(mode.state)) {
				currentState = mode.state;
				break;
			}
		}

		// A first non-disarmed state of "triggered" gives the armed colour, and "alarmed" gives
		// its own colour. Any state not listed keeps the disarmed colour.
		switch (currentState) {
			case "arming":
			case "armed":
			case "triggered":
				color = R.color.armed;
				break;
			case "alarmed":
				color = R.color.alarmed;
		}

		mBoxInsetLayout.setBackgroundColor(ContextCompat.getColor(context, color));
		mTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
	}
}
