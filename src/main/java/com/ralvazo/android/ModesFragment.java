/*
 * Lists a location's modes, each with a state icon, and reports taps to the host. onAttach
 * requires the context to implement OnFragmentInteractionListener and keeps it until onDetach.
 * onActivityCreated builds the adapter from the "location" argument, and setLocation later
 * replaces the mode list. Each row's click forwards its Mode to the listener.
 */
package com.ralvazo.android;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.wear.widget.WearableLinearLayoutManager;
import androidx.wear.widget.WearableRecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvazo.android.shared.ModeIcons;

import java.util.ArrayList;

public class ModesFragment extends WearableFragment {
	public int TYPE = FRAGMENT_MODES;
	private OnFragmentInteractionListener mListener;
	private WearableRecyclerView mWearableRecyclerView;
	private ModeAdapter mAdapter;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) context;
		} else {
			// Throws at attach time, so a host without the callback fails before any row can be
			// tapped.
			throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
	                         ViewGroup container,
	                         Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_modes, container, false);
		mWearableRecyclerView = rootView.findViewById(R.id.modes);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);
		Location location = getArguments().getParcelable("location");
		// The adapter stores the location's modes list reference as is.
		mAdapter = new ModeAdapter(location.modes);

		mWearableRecyclerView.setLayoutManager(new WearableLinearLayoutManager(getContext()));
		mWearableRecyclerView.setCircularScrollingGestureEnabled(true);
		mWearableRecyclerView.setAdapter(mAdapter);
	}

	@Override
	public void setLocation(Location location) {
		// mAdapter exists only after onActivityCreated has run.
		mAdapter.update(location.modes);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that taps arriving after detach are dropped by the null check in the click
		// handler.
		mListener = null;
	}

	public class ModeAdapter extends RecyclerView.Adapter<ModeAdapter.ViewHolder> {
		private ArrayList<Mode> mModes;

		ModeAdapter(ArrayList<Mode> modes) {
			mModes = modes;
		}

		@NonNull
		@Override
		public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
			final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_mode, viewGroup, false);
			return new ViewHolder(view, mListener);
		}

		@Override
		public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
			final Mode mode = mModes.get(position);
			viewHolder.name.setText(mode.name);
			// The icon is chosen from the mode's state string.
			viewHolder.icon.setImageBitmap(ModeIcons.getBitmap(viewHolder.icon.getContext(), mode.state));

			// A fresh listener is set on every bind because recycled rows must capture the mode
			// now at this position; the final local holds it.
			viewHolder.container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (null != mListener) {
						// Notify the active callbacks interface (the activity, if the
						// fragment is attached to one) that an item has been selected.
						mListener.onMode(mode);
					}
				}
			});
		}

		@Override
		public int getItemCount() {
			return mModes.size();
		}

		private void update(ArrayList<Mode> modes) {
			mModes = modes;
			notifyDataSetChanged();
		}

		class ViewHolder extends RecyclerView.ViewHolder {
			private final LinearLayout container;
			private final ImageView icon;
			private final TextView name;

			ViewHolder(View view, OnFragmentInteractionListener listener) {
				super(view);
				this.container = view.findViewById(R.id.container);
				this.icon = view.findViewById(R.id.icon);
				this.name = view.findViewById(R.id.name);
			}
		}
	}

	/**
	 * Implemented by the host; onMode receives the Mode whose row was tapped.
	 */
	public interface OnFragmentInteractionListener {
		void onMode(Mode mode);
	}
}
