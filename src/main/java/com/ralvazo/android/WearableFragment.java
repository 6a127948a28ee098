/*
 * Base for the watch screens, giving each a type tag and a no-op setLocation hook that subclasses
 * override.
 */
package com.ralvazo.android;

import android.app.Fragment;

public class WearableFragment extends Fragment {
	public int TYPE = FRAGMENT_UNKNOWN;

	static final int FRAGMENT_UNKNOWN = -1;
	static final int FRAGMENT_LOCATION = 0;
	static final int FRAGMENT_MODES = 1;
	static final int FRAGMENT_ACTIVITY = 2;

	public void setLocation(Location location) {

	}
}
