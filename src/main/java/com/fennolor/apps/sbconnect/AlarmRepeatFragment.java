/*
 * Shows the repeat choices for an alarm, a "none" row followed by the seven weekdays, and lets the
 * user tick them. The tick state lives in an eight-entry boolean array indexed like the list rows.
 * It is loaded from the current device on each resume and written back to device.alarmRepeatDays
 * after every accepted tap. The inner adapter reads that array each time a row binds, and a tap is
 * ignored with a not-connected notice while the device manager reports no remote connection.
 */
package com.fennolor.apps.sbconnect;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlarmRepeatFragment extends Fragment {

	private static final String LOG_TAG = "SBConnect.AlarmRepeatFragment";

	private Context activity = null;

	private SbxDeviceManager deviceManager = null;
	private SbxDevice device = null;
	private boolean ready = false;
	private int maxDays = 8;

	private RecyclerView recyclerView = null;
	private RecyclerView.Adapter adapter = null;
	private RecyclerView.LayoutManager layoutManager = null;
	/**
	 * Row count: index 0 is "none" and indexes 1 to 7 are Sunday to Saturday, in the order
	 * fillSelectionList adds them.
	 */
	private final int dayCount = 8;
	private List<String> repeatOptions = new ArrayList<>();
	private boolean[] selectedDays = new boolean[dayCount];

	private List<String> fillSelectionList(List<String> repeatOptions){
		Log.debug(LOG_TAG, "[fillSelectionList]");

		// Only an empty list is filled, so repeated onResume calls reuse the same eight labels
		// instead of appending duplicates.
		if (repeatOptions != null && repeatOptions.size() == 0) {
			repeatOptions.add(getResources().getString(R.string.alarm_repeat_none));
			repeatOptions.add(getResources().getString(R.string.alarm_sunday));
			repeatOptions.add(getResources().getString(R.string.alarm_monday));
			repeatOptions.add(getResources().getString(R.string.alarm_tuesday));
			repeatOptions.add(getResources().getString(R.string.alarm_wednesday));
			repeatOptions.add(getResources().getString(R.string.alarm_thursday));
			repeatOptions.add(getResources().getString(R.string.alarm_friday));
			repeatOptions.add(getResources().getString(R.string.alarm_saturday));
		}

		return repeatOptions;
	}

	private void initViews() {
		Log.debug(LOG_TAG, "[onInitialize]");
		recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view_alarm_repeat);
	}

	private boolean[] fillSelectedDays(boolean[] selectedDays){
		Log.debug(LOG_TAG, "[fillSelectedDaysList]");

		// The device's array is taken by reference, so toggles made here change the device's state
		// directly. With no device, the array passed in is kept.
		if ( device != null)
			selectedDays = device.alarmRepeatDays;

		// A shorter array is copied and padded with false; for example, a length-7 array gains an
		// unset index 7. That copy is detached from the device until a tap writes it back.
		if ( selectedDays.length < dayCount )
			selectedDays = Arrays.copyOf(selectedDays, dayCount);

		return selectedDays;
	}

	private void initListViewAdapter(List<String> repeatOptions) {
		Log.debug(LOG_TAG, "[initListViewAdapter]");
		if ( recyclerView != null ) {
			recyclerView.setHasFixedSize(true);
			layoutManager = new LinearLayoutManager(activity);
			recyclerView.setLayoutManager(layoutManager);

			adapter = new AlarmRepeatListAdapter(repeatOptions);
			recyclerView.setAdapter(adapter);
		} else {
			Log.debug(LOG_TAG, "[initListViewAdapter] mAlarmRepeatRV == NULL");
		}
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		Log.debug(LOG_TAG, "[onActivityCreated]");
		super.onActivityCreated(savedInstanceState);

		activity = (MainActivity) getActivity();
		deviceManager = AppServices.getInstance().getDeviceManager();
		device = deviceManager.getCurrentDevice();

		initViews();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		Log.debug(LOG_TAG, "[onCreate]");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		Log.debug(LOG_TAG, "[onCreateView]");
		return inflater.inflate(R.layout.fragment_alarm_select_repeat, container, false);
	}

	@Override
	public void onDestroy() {
		Log.debug(LOG_TAG, "[onDestroy]");
		super.onDestroy();
	}

	@Override
	public void onPause() {
		Log.debug(LOG_TAG, "[onPause]");
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.debug(LOG_TAG, "[onResume]");
		super.onResume();
		// The adapter is built before selectedDays is refreshed; onBindViewHolder reads the
		// selectedDays field when a row binds rather than capturing it here.
		initListViewAdapter(fillSelectionList(repeatOptions));
		selectedDays = fillSelectedDays(selectedDays);
	}

	@Override
	public void onStop() {
		Log.debug(LOG_TAG, "[onStop]");
		super.onStop();
	}

	private class AlarmRepeatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private View currentItemView;
		private List<String> items;
		private LayoutInflater inflater;

		public AlarmRepeatListAdapter(List<String> daysOfWeek) {
			items = daysOfWeek;
			inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return newViewHolder(parent, viewType);
		}

		public ViewHolder newViewHolder(ViewGroup parent, int viewType) {

			View view = inflater.inflate(R.layout.alarm_repeat_days_item, parent, false);
			ViewHolder holder = new ViewHolder(view);
			return holder;
		}

		@Override
		public int getItemCount() {
			Log.debug(LOG_TAG, "[getCount]");
			return items != null ? items.size() : 0;
		}

		@Override
		public long getItemId(int position) {
			Log.debug(LOG_TAG, "[getItemId]");
			return position;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			Log.debug(LOG_TAG, "[onBindViewHolder]");

			ViewHolder viewHolder = (ViewHolder)holder;
			if (viewHolder != null) {
				if (items != null && items.size() > position)
					viewHolder.mDayLabel.setText(items.get(position));

				currentItemView = viewHolder.itemView;
				// The array entry drives both the row's selected state and the tick's visibility;
				// a row whose index lies past the array keeps whatever state its recycled view
				// had.
				if (selectedDays.length > position) {
					if (selectedDays[position]) {
						currentItemView.setSelected(true);
						viewHolder.tickButton.setVisibility(View.VISIBLE);

					} else {
						currentItemView.setSelected(false);
						viewHolder.tickButton.setVisibility(View.INVISIBLE);

					}
				}
			}
		}

		public class ViewHolder extends RecyclerView.ViewHolder {

			private TextView mDayLabel = null;
			private ImageButton tickButton = null;

			public ViewHolder (View itemView){
				super(itemView);
				mDayLabel = (TextView) itemView.findViewById(R.id.tv_days_of_week);
				tickButton = (ImageButton)itemView.findViewById(R.id.alarm_repeat_tick);

				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.debug(LOG_TAG, "[onClick]");
						// While disconnected, the tap changes no selection.
						if (deviceManager.isRemoteConnected() != true)
						{
							MainActivity.showNotConnected(getActivity());
						}else {
							try {
								int listIndex = getPosition();
								if (selectedDays.length > listIndex) {
									performSelection(listIndex);

									// Writing the array back keeps the device in step even when
									// fillSelectedDays had to pad a copy.
									if ( device != null)
										device.alarmRepeatDays = selectedDays;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
			}

			// Index 0 is the "none" option; it excludes every weekday
			private void performSelection(int viewItemPosition) {
				Log.debug(LOG_TAG, "[performSelection]");
				// For example, with Sunday and Monday ticked, [F,T,T,F,F,F,F,F], tapping row 0
				// gives [T,F,F,F,F,F,F,F]. Tapping row 0 again leaves everything false, and
				// tapping row 3 from there sets index 3 and keeps index 0 false.
				if (viewItemPosition == 0) {
					if (selectedDays[0] == false) {
						Arrays.fill(selectedDays, false);
						selectedDays[0] = true;
					} else {
						selectedDays[0] = false;
					}
				} else {
					if (selectedDays[viewItemPosition] == true) {
						selectedDays[viewItemPosition] = false;
					} else {
						selectedDays[viewItemPosition] = true;
					}
					selectedDays[0] = false;
				}
				// Every row is rebound, because a tap on "none" can clear all the others.
				notifyDataSetChanged();
			}
		}
	}
}
