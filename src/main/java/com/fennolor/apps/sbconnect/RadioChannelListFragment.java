/*
 * Lists the current device's scanned radio channels, marks the one playing, and tunes the device
 * when a row is tapped. onActivityCreated and onResume each read the device from AppServices,
 * build a new RadioScannedListAdapter over device.radioChannelList and highlight
 * device.radioCurrentChannel. onPause unregisters the broadcast receiver that onResume registers
 * again. The receiver sends the user home when the device's active mode differs from
 * expectedDeviceMode and re-highlights the list when the current channel changes. playingPosition
 * and currentChannel are fragment fields that the adapter, its row click handler and the receiver
 * all read and write.
 */
package com.fennolor.apps.sbconnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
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

import java.text.DecimalFormat;
import java.util.List;

public class RadioChannelListFragment extends Fragment {

    private static final String TAG = "SBConnect.RadioChannelListFragment";
    private Context context = null;
    /**
     * Channel values are divided by 1000 before this format, so 98100 shows as 98.1 and 100000 as
     * 100.0.
     */
    private DecimalFormat frequencyFormat = new DecimalFormat("###.0");
    /**
     * Pads the one-based row number to two digits, so position 0 shows as 01 and position 11 as
     * 12.
     */
    private DecimalFormat channelNumberFormat = new DecimalFormat("00");
    /**
     * Both builders are reused across binds; each bind resets its length before appending, so no
     * text carries over from another row.
     */
    private StringBuilder channelTitleBuilder = new StringBuilder(16);
    private StringBuilder fmTagBuilder = new StringBuilder(16);
    private RecyclerView recyclerView = null;
    private RecyclerView.Adapter adapter = null;
    private RecyclerView.LayoutManager layoutManager = null;
    /**
     * Row index of the highlighted channel, or -1 when the current channel is not found in the
     * list.
     */
    private int playingPosition = -1;
    private int currentChannel;
    private SbxDeviceManager deviceManager = null;
    private SbxDevice device = null;
    private boolean receiverRegistered = false;

    // Device mode this screen belongs to
    private int expectedDeviceMode = 4;


    // Register for refresh receiver
    private void registerRefreshReceiver() {
        // The flag stops the same receiver from being registered twice; both actions share this
        // one receiver.
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_RADIO_CHANNEL_CHANGED");

            getActivity().registerReceiver(refreshReceiver, filter);
        }

        receiverRegistered = true;
    }

    private void unregisterRefreshReceiver() {
        if (receiverRegistered) {
            getActivity().unregisterReceiver(refreshReceiver);
        }

        receiverRegistered = false;
    }

    // Refresh Event Receiver
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE")) {
                Log.d(TAG, "[ACTION_REFRESH_DEVICE_MODE]");
                // Any mode other than expectedDeviceMode leaves this screen for home.
                if (device.activeDeviceMode != expectedDeviceMode) {
                    MainActivity.returnToHome(getActivity());
                }
            }
            else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_RADIO_CHANNEL_CHANGED")) {
                Log.d(TAG,"[ACTION_REFRESH_RADIO_CHANNEL_CHANGED]");
                if (device != null) {
                    // Re-highlights only when the value changed, so repeated broadcasts for the
                    // same channel cause no list refresh or scroll.
                    if (device.radioCurrentChannel != currentChannel) {
                        currentChannel = device.radioCurrentChannel;
                        if (adapter != null) {
                            ((RadioScannedListAdapter) adapter).highlightChannel(currentChannel);
                        }
                    }
                }
            }
            Log.d(TAG,"[onReceive]");
        }
    };
    private void initViews() {
        Log.d(TAG, "[onInitialize]");
        recyclerView = (RecyclerView)getView().findViewById(R.id.recycler_view_radio_scanned_list);

    }

    /**
     * Needs initViews first, since it does nothing while recyclerView is null. With a device it
     * builds a new adapter over that device's channel list and reads its current channel; with no
     * device, any earlier adapter is reattached and highlighted with the old currentChannel.
     */
    public void refreshChannelList() {
        Log.d(TAG, "[initRadioScannedChannelList]");
        if (null != recyclerView) {
            recyclerView.setHasFixedSize(true);
            layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);


            if (device != null) {
                adapter = new RadioScannedListAdapter(device.radioChannelList);
                currentChannel = device.radioCurrentChannel;
            }

            if (adapter != null) {
                recyclerView.setAdapter(adapter);
                ((RadioScannedListAdapter) adapter).highlightChannel(currentChannel);
                adapter.notifyDataSetChanged();
            }
        }
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "[onActivityCreated]");
        super.onActivityCreated(savedInstanceState);

        context = getActivity();
        deviceManager = AppServices.getInstance().getDeviceManager();
        device = deviceManager.getCurrentDevice();

        // initViews must come before refreshChannelList, which needs the recycler view, and the
        // receiver is registered last so a broadcast finds the adapter already set.
        initViews();
        refreshChannelList();
        registerRefreshReceiver();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "[onCreate]");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "[onCreateView]");
        View view = inflater.inflate(R.layout.radio_list_scanned_channels, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "[onDestroy]");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "[onPause]");
        super.onPause();
        unregisterRefreshReceiver();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "[onResume]");
        super.onResume();
        // The views and device are fetched again on every resume, and the receiver is
        // registered again after onPause has unregistered it.
        initViews();
        context = getActivity();
        deviceManager = AppServices.getInstance().getDeviceManager();
        device = deviceManager.getCurrentDevice();
        refreshChannelList();
        registerRefreshReceiver();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "[onStop]");
        super.onStop();
    }

    /**
     * Keeps the device's channel list by reference and treats each value as a frequency;
     * channelCount is taken once at construction, while getItemCount asks the list each time.
     */
    private class RadioScannedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<Integer> channels = null;
        private int selectedPosition = 0;
        private LayoutInflater inflater = null;
        private int channelCount = 0;

        public RadioScannedListAdapter(List channels) {
            this.channels = channels;

            inflater = (LayoutInflater) RadioChannelListFragment.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (this.channels != null) {
                channelCount = this.channels.size();
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder{
            public TextView channelNumberView, frequencyView;
            public ImageButton selectedIcon;

            public ViewHolder(View itemView) {
                super(itemView);
                channelNumberView = (TextView)itemView.findViewById(R.id.tvRadioScannedChannelNum);
                frequencyView = (TextView)itemView.findViewById(R.id.tvRadioScannedChannelFreq);
                selectedIcon = (ImageButton) itemView.findViewById(R.id.selected_scanned_channel);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(TAG, "[onClick]");
                        try {
                            // playingPosition takes the layout position and selectedPosition the
                            // adapter position; the channel sent to the device is the list value
                            // at the adapter position, and notifyDataSetChanged then rebinds so
                            // the tapped row shows as selected.
                            playingPosition = ViewHolder.this.getPosition();
                            selectedPosition = ViewHolder.this.getAdapterPosition();
                            if (deviceManager != null) {
                                currentChannel = channels.get(selectedPosition);
                                deviceManager.getRemoteManager().setRadioChannel(currentChannel);
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                });

            }


        }

        /**
         * Scans for an entry equal to the given value: each mismatch sets -1 and a match stops the
         * loop, so list [87500, 98100] with 98100 gives 1 and with 90000 gives -1. With an empty
         * list the loop never runs and playingPosition keeps its old value. The scroll is posted
         * to the view's queue so it runs after the rebind that notifyDataSetChanged starts.
         */
        public void highlightChannel(int currentChannelFrequency) {
            Log.d(TAG, "[checkPlayingChannel]");

            try {
                if (channels != null) {
                    for (Integer channelFrequency : channels) {
                        if (currentChannelFrequency == channelFrequency) {
                            playingPosition = channels.indexOf(channelFrequency);

                            break;
                        } else {
                            playingPosition = -1;
                        }
                    }
                    notifyDataSetChanged();
                    if(recyclerView != null){
                        recyclerView.post(new Runnable(){
                            @Override
                            public void run() {
                                if(playingPosition >= 0) {
                                    recyclerView.smoothScrollToPosition(playingPosition);
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return channels.size();
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            Log.v(TAG, "[onBindViewHolder]");
            try {
                ViewHolder mCH = (ViewHolder)holder;
                fmTagBuilder.setLength(0);
                if (null != mCH) {
                    // The value is widened to double so that dividing by 1000.0 keeps the
                    // fraction.
                    double freq = channels.get(position);
                    if (channelTitleBuilder != null) {
                        channelTitleBuilder.setLength(0);
                        channelTitleBuilder.append(getString(R.string.channel_title))
                                .append(" ");
                    }
                    // channelTitleBuilder ends in a space, so row 0 reads as the channel title
                    // string, a space, then 01.
                    mCH.channelNumberView.setText(channelTitleBuilder+channelNumberFormat.format(position + 1));
                    fmTagBuilder.append(getString(R.string.fm_tag))
                            .append(" ");

                    String freqStr = frequencyFormat.format(freq / 1000.0);
                    // DecimalFormat uses the default locale's decimal separator, so a comma is
                    // replaced to show 98.1 rather than 98,1.
                    freqStr = freqStr.replace(",",".");

                    mCH.frequencyView.setText(fmTagBuilder+freqStr);
                    // The selected state, the icon and the bold text all follow playingPosition;
                    // INVISIBLE rather than GONE keeps the icon's space so rows stay aligned.
                    mCH.itemView.setSelected(playingPosition==position);

                    if (playingPosition == position) {
                        mCH.selectedIcon.setVisibility(View.VISIBLE);
                        mCH.channelNumberView.setTypeface(Typeface.DEFAULT_BOLD);
                        mCH.frequencyView.setTypeface(Typeface.DEFAULT_BOLD);

                    } else {
                        mCH.selectedIcon.setVisibility(View.INVISIBLE);
                        mCH.channelNumberView.setTypeface(Typeface.DEFAULT);
                        mCH.frequencyView.setTypeface(Typeface.DEFAULT);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }




        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Log.v(TAG, "[onCreateViewHolder]");

            View cardView = inflater.inflate(R.layout.radio_scanned_channel_item, parent, false);
            return new ViewHolder(cardView);
        }
    }
}
