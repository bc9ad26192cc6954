/*
 * Lets the user pick and audition a radio channel for the alarm, shown as a scrolling list of
 * scanned frequencies. On resume the fragment fetches the current device, builds a
 * RadioScannedListAdapter from either the speaker's channel list (when already in radio mode) or
 * the list stored in preferences, and marks the saved alarm channel. Tapping a row only selects it
 * and stores its frequency in pendingChannel. The play/pause button switches the speaker to radio
 * mode if needed, tunes it and toggles radio mute, while a band-change broadcast retries tuning
 * once radio mode is active. saveAndGoToSelectMusic writes the pending frequency to the device's
 * alarm settings and returns to the alarm music screen.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps selection and playback state in fragment fields that the nested adapter and its view
 * holders read and write directly.
 */
public class AlarmSelectRadioFragment extends Fragment {

  // Variables
  private Context context = null;
  /**
   * Reassigned in both onActivityCreated and onResume, so callers see the device manager and
   * device current at the latest resume.
   */
  private SbxDeviceManager deviceManager = null;
  private SbxDevice device = null;
  /**
   * Stops registerBandReceiver and unregisterBandReceiver from registering twice or unregistering
   * a receiver that was never registered.
   */
  private boolean receiverRegistered = false;
  /**
   * Device mode value compared against activeDeviceMode to decide whether the speaker is in radio
   * mode, and sent by setRadioMode to switch it there.
   */
  private int radioMode = 4;
  /**
   * Turns kHz-style integers into one-decimal strings after division by 1000, e.g. 87500 becomes
   * 87.5.
   */
  private DecimalFormat frequencyFormat = new DecimalFormat("###.0");
  /**
   * Pads the 1-based row number to two digits, e.g. position 0 is shown as 01.
   */
  private DecimalFormat channelNumberFormat = new DecimalFormat("00");
  /**
   * Reused for every bound row, so it is cleared before each title is built.
   */
  private StringBuilder channelTitleBuilder = new StringBuilder(16);

  // Variables (Recyclable view related)
  private RecyclerView recyclerView = null;
  private RecyclerView.Adapter adapter = null;
  private RecyclerView.LayoutManager layoutManager = null;
  /**
   * Adapter position of the highlighted row, or -1 when no scanned frequency matches the alarm
   * channel.
   */
  private int selectedIndex = -1;
  private int clickedIndex = -1;
  /**
   * Frequency of the last row tapped; 0 means nothing was picked, and saveAndGoToSelectMusic then
   * leaves the alarm settings unchanged.
   */
  private int pendingChannel;
  /**
   * Row whose play button was last pressed; used to clear that row's playing flag and to retune
   * after a band change, -1 before any press.
   */
  private int lastClickedIndex = -1;
  private int playingChannel;

  /**
   * Inner class for radio channel entries
   */
  private class Channel {
    private int frequency;
    /**
     * Drives only the activated state of the row's play/pause button; set by button clicks, not
     * read back from the speaker.
     */
    private boolean playing = false;

    public Channel(int frequency) {
      this.frequency = frequency;
    }

    public int getFrequency() {
      return frequency;
    }

    public void setPlaying(boolean isPlaying) {
      playing = isPlaying;
    }

    public boolean isPlaying() {
      return playing;
    }
  }

  /**
   * Adapter for the recycler view
   */
  private class RadioScannedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Fixed when the adapter is built; the list is never changed afterwards, so a new channel list
     * needs a new adapter.
     */
    private int itemCount;
    private List<Channel> channels = new ArrayList<>();
    private LayoutInflater inflater;

    /**
     * Wraps each frequency in a Channel with playing false; getActivity() must be non-null here,
     * so the adapter can only be built while attached.
     */
    public RadioScannedListAdapter(List<Integer> channelList) {
      for (Integer channel: channelList) {
        channels.add(new Channel(channel));
      }
      inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      // channels is created with the field initializer, so this branch always takes the list size.
      if (channels != null) {
        itemCount = channels.size();
      } else {
        itemCount = 0;
      }
    }

    @Override
    public int getItemCount() {
      return this.itemCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder generalHolder, int position) {
      try {
        ViewHolder holder = (ViewHolder)generalHolder;
        if (holder != null) {
          // Frequency is widened to double so the division below keeps the fraction.
          double frequencyDouble = channels.get(position).getFrequency();
          if (channelTitleBuilder != null) {
            channelTitleBuilder.setLength(0);
            channelTitleBuilder.append(getString(R.string.channel_title)).append(" ");
          }
          // Produces e.g. the channel title string, a space and "03" for position 2.
          holder.channelNumberView.setText(channelTitleBuilder + channelNumberFormat.format(position + 1));

          // Commas are swapped for dots so locales that format decimals with a comma still show
          // 87.5 rather than 87,5.
          String frequency = frequencyFormat.format(frequencyDouble/1000).replace(",",".");
          holder.frequencyView.setText(frequency);

          // Check whether the channel is selected
          holder.itemView.setSelected(selectedIndex == position);
          // The selected row gets a visible check icon and bold text; all other rows are reset
          // explicitly because holders are recycled.
          if (selectedIndex == position) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
            holder.channelNumberView.setTypeface(Typeface.DEFAULT_BOLD);
            holder.frequencyView.setTypeface(Typeface.DEFAULT_BOLD);
          } else {
            holder.selectedIcon.setVisibility(View.INVISIBLE);
            holder.channelNumberView.setTypeface(Typeface.DEFAULT);
            holder.frequencyView.setTypeface(Typeface.DEFAULT);
          }

          // Reflects the playing flag set by the play/pause click handler.
          holder.playPauseButton.setActivated(channels.get(position).isPlaying());
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
      // attachToRoot is false because the RecyclerView adds the item view itself.
      View view = inflater.inflate(R.layout.alarm_radio_channel_item, viewGroup, false);
      RecyclerView.ViewHolder holder = new ViewHolder(view);
      return holder;
    }

    /**
     * Inner class for view holder of the recycler view
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
      public TextView channelNumberView;
      public TextView frequencyView;
      public ImageButton selectedIcon;
      public ImageButton playPauseButton;

      /**
       * Click listeners are set once per holder and read the row index at click time through
       * getPosition(), so recycled holders act on their current row.
       */
      public ViewHolder(View view) {
        super(view);
        channelNumberView = (TextView)view.findViewById(R.id.tv_alarm_radio_channel_num);
        frequencyView = (TextView)view.findViewById(R.id.tv_alarm_radio_channel_freq);
        selectedIcon = (ImageButton)view.findViewById(R.id.alarm_selected_radio_channel);
        playPauseButton = (ImageButton)view.findViewById(R.id.alarm_radio_play_pause);

        playPauseButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Log.info("SBConnect.AlarmSelectRadioFragment", "[onClick] playPauseBtn");
            try {
              // Both the mode switch and the tuning below use this row index.
              clickedIndex = getPosition();
              if (deviceManager != null) {
                // When the speaker is not in radio mode the mode is switched first and tuning is
                // sent at once; the band-change receiver later retries the same row because tuning
                // may be lost while the mode changes.
                if (!inRadioMode()) {
                  setRadioMode();
                  channels.get(clickedIndex).setPlaying(true);;
                  playSelectedRadioChannel(clickedIndex);
                } else {
                  // Pressing a playing row mutes the radio, pressing a stopped row unmutes it;
                  // toggleRadioMute is only sent when ALARM_RADIO_MUTE disagrees with the wanted
                  // state.
                  if (channels.get(clickedIndex).isPlaying()) {
                    channels.get(clickedIndex).setPlaying(false);

                    if (!device.ALARM_RADIO_MUTE) {
                      switchMuteChannel();
                    }
                  } else {
                    channels.get(clickedIndex).setPlaying(true);

                    if (device.ALARM_RADIO_MUTE) {
                      switchMuteChannel();
                    }
                  }

                  // Only one row shows as playing: the previously pressed row, if different, is
                  // cleared.
                  if (lastClickedIndex != -1 && lastClickedIndex != clickedIndex) {
                    channels.get(lastClickedIndex).setPlaying(false);
                  }
                  // Tuning is sent even when the row was just paused, so the speaker stays on the
                  // row that was pressed.
                  playSelectedRadioChannel(clickedIndex);
                }
                // Stored only when a device manager exists, which is what the band-change receiver
                // relies on.
                lastClickedIndex = clickedIndex;
              }

              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        });

        view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Log.info("SBConnect.AlarmSelectRadioFragment", "[onClick] view");
            try {
              // A row tap only selects; it does not play or change the device until
              // saveAndGoToSelectMusic is called.
              selectedIndex = getPosition();
              if (deviceManager != null) {
                pendingChannel = channels.get(selectedIndex).getFrequency();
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

      /**
       * Reads the device's cached activeDeviceMode, so device must already be set by a lifecycle
       * callback.
       */
      private boolean inRadioMode() {
        Log.info("SBConnect.AlarmSelectRadioFragment", "[inRadioMode]");
        return (device.activeDeviceMode == radioMode);
      }

      private void setRadioMode() {
        Log.info("SBConnect.AlarmSelectRadioFragment", "[setRadioMode]");
        deviceManager.getRemoteManager().setDeviceMode(radioMode);
      }
    }

    /**
     * Method to mute/unmute the channels
     */
    private void switchMuteChannel() {
      // Toggle, not a set: the caller must check ALARM_RADIO_MUTE first to reach the wanted state.
      Log.verbose("SBConnect.AlarmSelectRadioFragment", "[switchMuteChannel]");
      if (deviceManager != null) {
        deviceManager.getRemoteManager().toggleRadioMute();
      }
    }

    /**
     * Method to check on the selected channel
     */
    private void checkSelectedChannel(final int selectedFrequency) {
      Log.verbose("SBConnect.AlarmSelectRadioFragment", "[checkSelectedRadioChannel]");
      // Picks the first channel with the exact frequency; a miss on every entry leaves -1, while
      // an empty list leaves selectedIndex at its previous value.
      for (Channel channel: channels) {
        if (selectedFrequency == channel.getFrequency()) {
          selectedIndex = channels.indexOf(channel);
          break;
        } else {
          selectedIndex = -1;
        }
      }

      // Scroll to focus the selected channel
      if (recyclerView != null) {
        // Posted so scrolling runs after the RecyclerView has laid out the newly set adapter.
        recyclerView.post(new Runnable() {
          @Override
          public void run() {
            if (selectedIndex >= 0) {
              recyclerView.smoothScrollToPosition(selectedIndex);
            }
          }
        });
      }

      // Rebinds all rows so the check icon and bold text follow the new selectedIndex.
      notifyDataSetChanged();
    }
  }

  /**
   * Method to init views for the fragment
   */
  private void initViews() {
    Log.info("SBConnect.AlarmSelectRadioFragment", "[onInitialize]");

    // Needs the view from onCreateView, so this is only called from onActivityCreated and
    // onResume.
    recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view_select_radio_for_alarm);
  }

  /**
   * Method to register band change receiver
   */
  private void registerBandReceiver() {
    if (!receiverRegistered) {
      IntentFilter intents = new IntentFilter();
      intents.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_RADIO_BAND_CHANGED");
      getActivity().registerReceiver(bandChangeReceiver, intents);
    }
    // The flag is set after any call, so a second call is a no-op.
    receiverRegistered = true;
  }

  /**
   * Method to un-register band change receiver
   */
  private void unregisterBandReceiver() {
    // unregisterReceiver throws for an unregistered receiver, so the flag guard keeps repeated
    // pauses harmless.
    if (receiverRegistered) {
      getActivity().unregisterReceiver(bandChangeReceiver);
    }
    receiverRegistered = false;
  }

  /**
   * Receiver to handle band changes
   */
  private BroadcastReceiver bandChangeReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals("com.fennolor.logic.sbxapplogic.action.REFRESH_RADIO_BAND_CHANGED")) {
        Log.info("SBConnect.AlarmSelectRadioFragment", "[ACTION_REFRESH_RADIO_BAND_CHANGED]");
        Log.info("SBConnect.AlarmSelectRadioFragment", "[ACTION_REFRESH_RADIO_BAND_CHANGED] mDevice.activeDeviceMode = " + device.activeDeviceMode);

        // A band change while in radio mode re-sends the last pressed row's frequency.
        if (device.activeDeviceMode == radioMode) {
          // Retry to play the last clicked radio channel after band changed
          playSelectedRadioChannel(lastClickedIndex);
        }
      }
      Log.info("SBConnect.AlarmSelectRadioFragment", "[onReceive]");
    }
  };


  /**
   * Method to resume radio playback
   */
  private void resumeRadioPlayback() {
    Log.info("SBConnect.AlarmSelectRadioFragment", "[resumeRadioPlayback]");

    if (deviceManager != null) {
      Log.info("SBConnect.AlarmSelectRadioFragment", "[resumeRadioPlayback] mDevice.activeDeviceMode = " + device.activeDeviceMode);
      // Leaving the screen unmutes the radio only if the speaker is in radio mode and muted,
      // undoing a pause made here.
      if (device.activeDeviceMode == radioMode && device.ALARM_RADIO_MUTE) {
        Log.info("SBConnect.AlarmSelectRadioFragment", "[resumeRadioPlayback] mDevice.ALARM_RADIO_MUTE = " + device.ALARM_RADIO_MUTE);
        deviceManager.getRemoteManager().toggleRadioMute();
      }
    }
  }

  /**
   * Method to init channel list
   */
  public void initChannelList() {
    Log.info("SBConnect.AlarmSelectRadioFragment", "[initRadioScannedChannelList]");
    List<Integer> scannedList;

    // Rebuilds the layout manager and adapter on every resume, so the list reflects the current
    // device each time.
    if (recyclerView != null) {
      recyclerView.setHasFixedSize(true);
      layoutManager = new LinearLayoutManager(context);
      recyclerView.setLayoutManager(layoutManager);

      // Init and populate channel list, send it to corresponding adapter
      if (device.activeDeviceMode == radioMode) {
        // In radio mode the speaker's own list is used; otherwise the list saved in preferences is
        // shown.
        scannedList = deviceManager.getRemoteManager().getRadioChannelList();
        Log.info("SBConnect.AlarmSelectRadioFragment", "[initRadioScannedChannelList] speaker channel list size = " + scannedList.size());
      } else {
        scannedList = PreferencesUtils.getRadioScannedChannelList(context);
        Log.info("SBConnect.AlarmSelectRadioFragment", "[initRadioScannedChannelList] getRememberedRadioScannedChannelList size = " + PreferencesUtils.getRadioScannedChannelList(context).size());
      }

      // A fresh adapter starts with every playing flag false.
      adapter = new RadioScannedListAdapter(scannedList);
      if (adapter != null) {
        recyclerView.setAdapter(adapter);

        // Initially mark the selected channel
        if (device.ALARM_MUSIC_SOURCE == 2) {
          ((RadioScannedListAdapter) adapter).checkSelectedChannel(device.ALARM_SELECTED_RADIO_CHANNEL);
        }
      }
    }
  }

  /**
   * Method to return to select music/playlist screen with the selected channel saved
   */
  public void saveAndGoToSelectMusic() {
    Log.info("SBConnect.AlarmSelectRadioFragment", "[saveAndGoToSelectMusicPage]");

    if (device != null) {
      // Without a tapped row the alarm source and channel are left as they were.
      if (pendingChannel != 0) {
        device.ALARM_SELECTED_RADIO_CHANNEL = pendingChannel;
        device.ALARM_MUSIC_SOURCE = 2;
      }
    }

    MainActivity.showAlarmMusicFragment(getActivity());
  }

  /**
   * Method to play the selected radio channel
   */
  private void playSelectedRadioChannel(int channelNum) {
    Log.info("SBConnect.AlarmSelectRadioFragment", "[playSelectedRadioChannel]");

    if (device != null) {
      try {
        // The device list is indexed by the row position, so it is expected to be in the same
        // order as the list shown; an index out of range throws, which the catch below prints.
        if (device.radioChannelList.size() > 0) {
          playingChannel = device.radioChannelList.get(channelNum);
          deviceManager.getRemoteManager().setRadioChannel(playingChannel);
        }

        // If the device has no channel list, read channels from local preferences and notify the speaker to tune to the selected channel
        else {
          List<Integer> localChannelList = PreferencesUtils.getRadioScannedChannelList(context);
          // The bounds check skips tuning when the position is past the end of the stored list.
          if (localChannelList.size() > channelNum) {
            playingChannel = localChannelList.get(channelNum);
            deviceManager.getRemoteManager().setRadioChannel(playingChannel);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Method called when the fragment activity is created
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    Log.info("SBConnect.AlarmSelectRadioFragment", "[onActivityCreated]");
    super.onActivityCreated(savedInstanceState);
    // Cast requires the host activity to be a MainActivity.
    context = (MainActivity)getActivity();
    deviceManager = AppServices.getInstance().getDeviceManager();
    device = deviceManager.getCurrentDevice();

    initViews();
    // Registered here and again in onResume; the flag keeps this to one registration.
    registerBandReceiver();
  }

  /**
   * Method called when the fragment is created
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    Log.info("SBConnect.AlarmSelectRadioFragment", "[onCreate]");
    super.onCreate(savedInstanceState);
    // Needed for onCreateOptionsMenu to be called for this fragment.
    setHasOptionsMenu(true);
  }

  /**
   * Method to create action bar menu
   */
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    Log.info("SBConnect.AlarmSelectRadioFragment", "[onCreateOptionsMenu]");
    super.onCreateOptionsMenu(menu, inflater);

    // Assumes the activity's menu already contains this item; it is only made visible here.
    menu.findItem(R.id.action_alarm_select_radio_channel).setVisible(true);
  }

  /**
   * Method called when the view is create
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Log.info("SBConnect.AlarmSelectRadioFragment", "[onCreateView]");

    // Inflate the layout for this fragment
    View rootView = inflater.inflate(R.layout.fragment_alarm_select_radio_channel, container, false);
    return rootView;
  }

  /**
   * Method called when the fragment is destroyed
   */
  @Override
  public void onDestroy() {
    Log.info("SBConnect.AlarmSelectRadioFragment", "[onDestroy]");
    super.onDestroy();
  }

  /**
   * Method called when the fragment is paused
   */
  @Override
  public void onPause() {
    Log.info("SBConnect.AlarmSelectRadioFragment", "[onPause]");
    super.onPause();

    // The receiver is unregistered before unmuting so no band change retunes after leaving.
    unregisterBandReceiver();
    resumeRadioPlayback();
  }

  /**
   * Method called when the fragment is resumed
   */
  @Override
  public void onResume() {
    Log.info("SBConnect.AlarmSelectRadioFragment", "[onResume]");
    super.onResume();

    // Order matters: context, deviceManager and device must be refreshed before initChannelList
    // reads them.
    initViews();
    registerBandReceiver();
    context = getActivity();
    deviceManager = AppServices.getInstance().getDeviceManager();
    device = deviceManager.getCurrentDevice();
    initChannelList();
  }

  /**
   * Method called when the fragment is stopped
   */
  @Override
  public void onStop() {
    Log.info("SBConnect.AlarmSelectRadioFragment", "[onStop]");
    super.onStop();
  }
}
