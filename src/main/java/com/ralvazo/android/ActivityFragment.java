/*
 * Shows a location's activity history as a circular-scrolling list on a watch. The view is
 * inflated first; onActivityCreated then reads the "location" Parcelable from the arguments and
 * wires an ActivityAdapter to its activity list. setLocation later swaps in a newer list, and each
 * row shows an icon, description and local time.
 */
package com.ralvazo.android;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.wear.widget.WearableLinearLayoutManager;
import androidx.wear.widget.WearableRecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ActivityFragment extends WearableFragment {
	public int TYPE = FRAGMENT_ACTIVITY;
	private WearableRecyclerView mWearableRecyclerView;
	private ActivityAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater,
	                         ViewGroup container,
	                         Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_activities, container, false);
		mWearableRecyclerView = rootView.findViewById(R.id.activities);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);
		// Expects the arguments to hold a location with a non-null activity list; the adapter
		// stores that list reference as is.
		Location location = getArguments().getParcelable("location");
		mAdapter = new ActivityAdapter(location.activity);

		mWearableRecyclerView.setLayoutManager(new WearableLinearLayoutManager(getContext()));
		mWearableRecyclerView.setCircularScrollingGestureEnabled(true);
		mWearableRecyclerView.setAdapter(mAdapter);
	}

	@Override
	public void setLocation(Location location) {
		// mAdapter exists only after onActivityCreated, so this must not be called before then.
		mAdapter.update(location.activity);
	}

	public class ActivityAdapter extends RecyclerView.Adapter<ActivityAdapter.ViewHolder> {
		private ArrayList<Activity> mActivity;

		ActivityAdapter(ArrayList<Activity> activity) {
			mActivity = activity;
		}

		@NonNull
		@Override
		public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
			final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_activity, viewGroup, false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
			Activity activity = mActivity.get(position);
			// The icon is rendered at 30 dp, resolved against the row's own context.
			viewHolder.icon.setImageBitmap(activity.getIcon(viewHolder.icon.getContext(), 30));
			viewHolder.description.setText(activity.description);
			viewHolder.timestamp.setText(activity.getTimeString());
		}

		@Override
		public int getItemCount() {
			return mActivity.size();
		}

		private void update(ArrayList<Activity> activity) {
			mActivity = activity;
			// Every row is rebound because the whole list reference has been replaced.
			notifyDataSetChanged();
		}

		/**
		 * Holds the three row views found once at creation, so binding does no repeated lookups.
		 */
		class ViewHolder extends RecyclerView.ViewHolder {
			private final ImageView icon;
			private final TextView description;
			private final TextView timestamp;

			ViewHolder(View view) {
				super(view);

				this.icon = view.findViewById(R.id.icon);
				this.description = view.findViewById(R.id.description);
				this.timestamp = view.findViewById(R.id.time);
			}
		}
	}
}
