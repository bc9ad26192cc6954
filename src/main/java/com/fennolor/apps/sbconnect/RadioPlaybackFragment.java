/*
 * Drives the radio screen of the now-playing view: it shows the current channel as text, steps
 * through the device's stored channel list with the previous and next buttons, and sends volume
 * and mute changes through the device manager's remote manager. All displayed state is read from
 * the current SbxDevice. While the fragment is active, a broadcast receiver pulls fresh volume,
 * mute, channel and channel-list values from that device whenever a refresh action arrives.
 * onResume re-reads the device, rebuilds view references, fills the activity's mini player and
 * calls refreshAll; onPause unregisters the receiver and clears the mini player. isTrackingVolume
 * stops incoming volume refreshes from moving the seek bar while the user is dragging it.
 */
package com.fennolor.apps.sbconnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RadioPlaybackFragment extends Fragment {

    private static final String TAG = "SBConnect.RadioPlaybackFragment";
    private MainActivity mainActivity;
    /**
     * Channel value in the device's own units; the display divides it by 1000, so 98100 shows as
     * 98.1. A value of 0 is treated as no channel and shown as empty text.
     */
    private int currentChannel;
    /**
     * Reused for the "FM tag + space" prefix; each use clears it with setLength(0) first, so text
     * from an earlier call never leaks in.
     */
    private StringBuilder channelTextBuilder = new StringBuilder(16);
    private SbxDeviceManager deviceManager = null;
    private SbxDevice device = null;
    /**
     * Guards register and unregister so the receiver is added at most once, even though
     * onActivityCreated and onResume both call registerRefreshReceiver.
     */
    private boolean receiverRegistered = false;
    /**
     * Always prints exactly one fractional digit, so 87.5 stays "87.5" and 100.0 becomes "100.0".
     */
    private DecimalFormat channelFormat = new DecimalFormat("###.0");

    /**
     * Channels the previous and next buttons cycle through. It is replaced by the device's
     * radioChannelList in loadChannelLists and on REFRESH_RADIO_CONTROL. getPrevChannel and
     * getNextChannel assume it is sorted in ascending order.
     */
    private List<Integer> channelList = new ArrayList<Integer>();

    // Components at Main UI
    LinearLayout musicInfoLayout;
    ImageButton recordingButton;
    ImageButton sbxEffectButton;
    ImageButton roarButton;
    ImageButton playPauseButton, previousButton, nextButton;
    ImageButton volumeDownButton, volumeUpButton;
    ImageButton shuffleButton, loopButton;
    SeekBar masterVolumeSeekBar;
    TextView playInfoText, sourceInfoText;
    TextView infoLine1Text, infoLine2Text, infoLine3Text, infoLine4Text;
    ProgressBar locationProgressBar;

    // Components at mini player
    ImageView miniAlbumArt = null;
    ImageView albumArtView, albumIconView;
    ImageButton miniPlayPauseButton = null;
    TextView miniInfo1Text = null;
    TextView miniInfo2Text = null;
    ProgressBar miniSeekBar = null;
    TextView miniAlphabetText = null;


    // Data Stored
    int currentVolume = 0;

    private Menu optionsMenu = null;

    /**
     * Looked up two levels above the fragment's view in onActivityCreated; whether it is null
     * decides which branch onPrepareOptionsMenu takes.
     */
    private Toolbar nowPlayingToolbar = null;

    private boolean pendingFlag = false;

    /**
     * The following is used to the ignore any incoming volume status refresh
     * UI request, if local app is attempting to adjust the volume.
     */
    private boolean isTrackingVolume = false;

    /**
     * Receives the refresh actions listed in registerRefreshReceiver and re-reads the matching
     * values from the current device. It is live only between registerRefreshReceiver and the
     * unregister in onPause.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String actionString = intent.getAction();

            if (actionString.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON"))
            {
                Log.debug(TAG, "ACTION_REFRESH_HW_BUTTON");
            }
            else if (actionString.equals("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL"))
            {
                Log.debug(TAG, "ACTION_REFRESH_VOLUME_LEVEL");

                if (!isTrackingVolume)
                {
                    updateCurrentVolumeLevel();
                }

                // The mute state is refreshed even while the user is dragging the volume, because
                // it is shown on the volume-down button and not on the seek bar.
                updateMuteState();
            }
            else if (actionString.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_RADIO_CHANNEL_CHANGED"))
            {
                Log.debug(TAG, "ACTION_REFRESH_RADIO_CHANNEL_CHANGED");

                if (device != null)
                {
                    updateChannelChanged();
                }
            }
            else if (actionString.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_RADIO_CONTROL"))
            {
                Log.debug(TAG, "ACTION_REFRESH_RADIO_SCAN_COMPLETED");

                if (device != null)
                {
                    // Takes the device's current channel list so that later previous/next steps
                    // use the channels it now reports.
                    channelList = device.radioChannelList;
                }

                // Turns previous/next back on after REFRESH_RADIO_STATE_WAITING turned them off.
                enableButtons(true);
            }
            else if (actionString.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_RADIO_STATE_WAITING"))
            {
                Log.debug(TAG, "ACTION_REFRESH_RADIO_STATE_WAITING");
                enableButtons(false);
            }
        }

    };
    // Click handler for the buttons on main screen.
    public View.OnClickListener buttonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Connection is checked before any case, so while disconnected every bound button only
            // shows the not-connected message.
            if (!deviceManager.isRemoteConnected())
            {
                MainActivity.showNotConnected(getActivity());
                return;
            }

            // Only these four ids have cases; the other buttons bound to this listener, including
            // the mini player's play/pause, fall through and do nothing.
            switch (v.getId())
            {
                case R.id.imageButton_PreviousFile:
                {
                    Log.debug(TAG, "imageButton_PreviousFile");

                    // currentChannel moves ahead of the device's confirmation; the next
                    // REFRESH_RADIO_CHANNEL_CHANGED overwrites it with device.radioCurrentChannel.
                    currentChannel = getPrevChannel(channelList, currentChannel);
                    setChannel(currentChannel);

                    break;
                }

                case R.id.imageButton_NextFile:
                {
                    Log.debug(TAG, "imageButton_NextFile");

                    currentChannel = getNextChannel(channelList, currentChannel);
                    setChannel(currentChannel);

                    break;
                }

                case R.id.imageButton_MasterVolumeUp:
                {
                    Log.debug(TAG, "imageButton_MasterVolumeUp");

                    if (deviceManager != null)
                    {
                        deviceManager.getRemoteManager().volumeUp();
                        try
                        {
                            if (device != null)
                            {
                                if(DeviceUtils.isSonicCarrier(device.name))
                                {
                                    // Each model's volume is scaled to a percentage of its own
                                    // maximum, which matches the seek bar maximum set in
                                    // initViews; this model's scale is already 0 to 100.
                                    int percentage = device.volumeLevel * 100 / 100;
                                    AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), percentage);
                                }
                                else if(DeviceUtils.isMuvo2(device.name))
                                {
                                    // A scale of 0 to 16 gives, for example, level 8 → 800 / 16 =
                                    // 50 percent.
                                    int percentage = device.volumeLevel * 100 / 16;
                                    AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), percentage);
                                }
                                else if(DeviceUtils.isChrono(device.name))
                                {
                                    // Integer division truncates: level 10 → 1000 / 31 = 32
                                    // percent.
                                    int percentage = device.volumeLevel * 100 / 31;
                                    Log.debug(TAG, "percentage is = " + percentage);
                                    AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), percentage);
                                }
                                else
                                {
                                    int percentage = device.volumeLevel * 100 / 20;
                                    AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), percentage);
                                }
                            }
                        }
                        catch (Throwable t)
                        {
                            t.printStackTrace();
                        }
                    }

                    break;
                }

                case R.id.imageButton_MasterVolumeDown:
                {
                    Log.debug(TAG, "imageButton_MasterVolumeDown");

                    if (deviceManager != null)
                    {
                        deviceManager.getRemoteManager().volumeDown();

                        try
                        {
                            if (device != null)
                            {
                                if(DeviceUtils.isSonicCarrier(device.name))
                                {
                                    int percentage = device.volumeLevel * 100 / 100;
                                    AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), percentage);
                                }
                                else if(DeviceUtils.isMuvo2(device.name))
                                {
                                    int percentage = device.volumeLevel * 100 / 16;
                                    AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), percentage);
                                }
                                else if(DeviceUtils.isChrono(device.name))
                                {
                                    int percentage = device.volumeLevel * 100 / 31;
                                    AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), percentage);
                                }

                                else
                                {
                                    int percentage = device.volumeLevel * 100 / 20;
                                    AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), percentage);
                                }

                            }
                        }
                        catch (Throwable t)
                        {
                            t.printStackTrace();
                        }
                    }

                    break;
                }
            }
        }
    };
    /**
     * Long-pressing volume down mutes the device and sets the seek bar to 0.
     */
    public View.OnLongClickListener volumeLongClickListener = new View.OnLongClickListener()
    {

        @Override
        public boolean onLongClick(View v)
        {
            if (!deviceManager.isRemoteConnected())
            {
                MainActivity.showNotConnected(getActivity());
                // Returning true consumes the long press, so no ordinary click on volume down
                // follows it, whether or not the device is connected.
                return true;
            }
            switch (v.getId())
            {

                case R.id.imageButton_MasterVolumeDown:
                {
                    Log.debug(TAG, "imageButton_MasterVolumeDown for Long click Listener");
                    deviceManager.getRemoteManager().mute();
                    // This is a programmatic setProgress, so onProgressChanged sees fromUser false
                    // and sends no second volume command.
                    masterVolumeSeekBar.setProgress(0);
                    updateMuteState();
                    break;
                }
            }
            return true;
        }
    };


    /**
     * Returns the channel before currentChannel, wrapping from the first channel to the last. A
     * null or empty list returns currentChannel unchanged. If an exception is thrown, the value
     * reached so far is returned.
     */
    private int getPrevChannel(List<Integer> channelList, int currentChannel)
    {

        Log.debug(TAG, "[getPrevChannel]");

        int outChannel = currentChannel;
        int totalItem = channelList != null ? channelList.size() : 0;

        if (totalItem != 0)
        {
            try
            {
                if (channelList.contains(currentChannel))
                {
                    // indexOf returns the first match, so if a channel appears twice, stepping
                    // starts from its first position.
                    int index = channelList.indexOf(currentChannel);

                    if (index == 0)
                    {
                        outChannel = channelList.get(totalItem - 1);
                    }
                    else
                    {
                        outChannel = channelList.get(index - 1);
                    }
                }
                else
                {
                    // A value outside the list's range wraps to the last channel. The lower bound
                    // is element 0, which relies on the list being sorted ascending.
                    if (currentChannel > Collections.max(channelList) || currentChannel < channelList.get(0))
                    {
                        outChannel = channelList.get(totalItem - 1);
                    }
                    else
                    {
                        // Keeps the last channel that is strictly below currentChannel. With
                        // [87500, 90000, 95000] and 92000 the loop sets 87500, then 90000, stops
                        // at 95000 and returns 90000.
                        for (Integer channel : channelList)
                        {
                            if (currentChannel <= channel)
                            {
                                break;
                            }

                            outChannel = channel;
                        }
                    }
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return outChannel;
    }

    /**
     * Sends the channel to the device through the remote manager; the displayed channel only
     * changes when the device later reports it.
     */
    private synchronized void setChannel(int channel)
    {
        Log.debug(TAG, "[setChannelChanged]");

        if (deviceManager != null)
        {
            deviceManager.getRemoteManager().setRadioChannel(channel);
        }
    }

    /**
     * Turns previous/next on or off together. The null checks allow a broadcast to arrive before
     * initViews has found the buttons.
     */
    private void enableButtons(boolean isEnabled)
    {
        Log.debug(TAG, "[enableButtons]");

        if (previousButton != null)
        {
            previousButton.setEnabled(isEnabled);
        }

        if (nextButton != null)
        {
            nextButton.setEnabled(isEnabled);
        }
    }

    /**
     * Mirror of getPrevChannel: returns the channel after currentChannel, wrapping from the last
     * to the first. A null or empty list returns currentChannel.
     */
    private int getNextChannel(List<Integer> channelList, int currentChannel)
    {
        Log.debug(TAG, "[getNextChannel]");

        int outChannel = currentChannel;
        int totalItem = channelList != null ? channelList.size() : 0;

        if (totalItem != 0)
        {
            try
            {
                if (channelList.contains(currentChannel))
                {
                    int index = channelList.indexOf(currentChannel);

                    if (index == (totalItem - 1))
                    {
                        outChannel = channelList.get(0);
                    }
                    else
                    {
                        outChannel = channelList.get(index + 1);
                    }
                }
                else
                {
                    // A value outside the list's range wraps to the first channel.
                    if (currentChannel > Collections.max(channelList) || currentChannel < channelList.get(0))
                    {
                        outChannel = channelList.get(0);
                    }
                    else
                    {
                        // Picks the first channel strictly above currentChannel: with [87500,
                        // 90000, 95000] and 92000 it returns 95000.
                        for (Integer channel : channelList)
                        {
                            if (currentChannel < channel)
                            {
                                outChannel = channel;
                                break;
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return outChannel;
    }

    private void registerRefreshReceiver()
    {
        if (!receiverRegistered)
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_RADIO_CHANNEL_CHANGED");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_RADIO_CONTROL");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_RADIO_STATE_WAITING");
            this.getActivity().registerReceiver(refreshReceiver, filter);
        }

        // Set on every call, but registration happens only on the first call while the flag is
        // false.
        receiverRegistered = true;
    }

    private void unregisterRefreshReceiver()
    {
        if (receiverRegistered)
        {
            // Without the guard, a second unregister of the same receiver would throw
            // IllegalArgumentException from the Android framework.
            this.getActivity().unregisterReceiver(refreshReceiver);
        }

        receiverRegistered = false;
    }

    /**
     * Adopts the device's channel list and, if the device's current channel differs from the local
     * one, takes the device's value and sends it back with setChannel.
     */
    private void loadChannelLists()
    {
        Log.debug(TAG, "[getChannelLists]");

        if (device != null)
        {
            channelList = device.radioChannelList;
            Log.debug(TAG, "[getChannelLists] mChannelSearchedList size = " + channelList.size());

            // Inside refreshAll, updateChannelChanged has just copied radioCurrentChannel, so this
            // normally finds the two equal and sends nothing.
            if (currentChannel != device.radioCurrentChannel)
            {
                currentChannel = device.radioCurrentChannel;
                setChannel(currentChannel);
            }
        }
    }

    /**
     * Sets the visibility of the effect buttons by model: hidden for the models matched by isMuvo2
     * and isChrono, and otherwise tied to the remote connection.
     */
    private void updateIcon()
    {
        Log.debug(TAG, "[updateIcon]");
        if (device != null)
        {
            if(DeviceUtils.isSonicCarrier(device.name))
            {
                if(roarButton != null)
                {
                    if (!deviceManager.isRemoteConnected())
                        roarButton.setVisibility(View.INVISIBLE);
                    else
                        roarButton.setVisibility(View.INVISIBLE);
                }
                if(sbxEffectButton != null)
                {
                    if (!deviceManager.isRemoteConnected())
                        sbxEffectButton.setVisibility(View.INVISIBLE);
                    else
                        sbxEffectButton.setVisibility(View.VISIBLE);
                }
            }
            else if(DeviceUtils.isMuvo2(device.name) || DeviceUtils.isChrono(device.name))
            {
                if(sbxEffectButton != null)
                    sbxEffectButton.setVisibility(View.INVISIBLE);
                if(roarButton != null)
                    roarButton.setVisibility(View.INVISIBLE);
            }
            else
            {
                if(roarButton != null)
                {
                    if (!deviceManager.isRemoteConnected())
                        roarButton.setVisibility(View.INVISIBLE);
                    else
                        roarButton.setVisibility(View.VISIBLE);
                }

                if (sbxEffectButton != null)
                {
                    if (!deviceManager.isRemoteConnected())
                        sbxEffectButton.setVisibility(View.INVISIBLE);
                    else
                        sbxEffectButton.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * Shows the recording button according to one entry of the remote manager's feature flags;
     * which index is read depends on the model. It needs device to be non-null, and for the
     * isSonicCarrier branch the array must have at least 19 entries.
     */
    private void updateRecButton()
    {
        Log.debug(TAG, "[updateRecButton]");
        if (deviceManager != null)
        {
            boolean[] flag = deviceManager.getRemoteManager().getFeatureFlags();

            if (DeviceUtils.isIroarGo(device.name))
            {
                if (flag[0])
                    recordingButton.setVisibility(View.VISIBLE);
                else
                    recordingButton.setVisibility(View.INVISIBLE);
            }
            else if (DeviceUtils.isMuvo2(device.name) || DeviceUtils.isChrono(device.name))
            {
                recordingButton.setVisibility(View.INVISIBLE);
            }
            else if(DeviceUtils.isSonicCarrier(device.name))
            {
                if (flag[18])
                    recordingButton.setVisibility(View.VISIBLE);
                else
                    recordingButton.setVisibility(View.INVISIBLE);
            }

            else
            {
                if (flag[0])
                    recordingButton.setVisibility(View.VISIBLE);
                else
                    recordingButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void initViews()
    {
        Log.debug(TAG, "Radio onInitialize");
        musicInfoLayout = (LinearLayout) this.getView().findViewById(R.id.layout_MusicInfo);
        recordingButton = (ImageButton) this.getView().findViewById(R.id.imageButton_Recording);
        sbxEffectButton = (ImageButton) this.getView().findViewById(R.id.imageButton_SBXeffect);
        roarButton = (ImageButton) this.getView().findViewById(R.id.imageButton_Roar);
        playPauseButton = (ImageButton) this.getView().findViewById(R.id.imageButton_PlayPause);
        previousButton = (ImageButton) this.getView().findViewById(R.id.imageButton_PreviousFile);
        nextButton = (ImageButton) this.getView().findViewById(R.id.imageButton_NextFile);
        volumeDownButton = (ImageButton) this.getView().findViewById(R.id.imageButton_MasterVolumeDown);
        volumeUpButton = (ImageButton) this.getView().findViewById(R.id.imageButton_MasterVolumeUp);
        masterVolumeSeekBar = (SeekBar) this.getView().findViewById(R.id.seekBar_MasterVolume);
        shuffleButton = (ImageButton) this.getView().findViewById(R.id.imageButton_shuffle);
        sourceInfoText = (TextView) this.getView().findViewById(R.id.textView_InfoLineSource);
        locationProgressBar = (ProgressBar) this.getView().findViewById(R.id.progressBar_Music_Location);
        albumArtView = (ImageView) this.getView().findViewById(R.id.image_view_albumArt);
        albumIconView = (ImageView) this.getView().findViewById(R.id.image_icon_albumArt);
        loopButton = (ImageButton) this.getView().findViewById(R.id.imageButton_loop);
        playInfoText = (TextView) this.getView().findViewById(R.id.textView_InfoLinePlay);
        infoLine1Text = (TextView) this.getView().findViewById(R.id.textView_InfoLine1);
        infoLine2Text = (TextView) this.getView().findViewById(R.id.textView_InfoLine2);
        infoLine3Text = (TextView) this.getView().findViewById(R.id.textView_InfoLine3);
        infoLine4Text = (TextView) this.getView().findViewById(R.id.textView_InfoLine4);

        // The seek bar range matches each model's volume scale, so the progress can be sent
        // straight to setVolume: 100, 16, 31, or 20 by default.
        if(DeviceUtils.isSonicCarrier(device.name))
            masterVolumeSeekBar.setMax(100);
        else
        {
            if (DeviceUtils.isMuvo2(device.name))
                masterVolumeSeekBar.setMax(16);
            else if (DeviceUtils.isChrono(device.name))
                masterVolumeSeekBar.setMax(31);
            else
                masterVolumeSeekBar.setMax(20);
        }
        locationProgressBar.setVisibility(View.INVISIBLE);
        previousButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        recordingButton.setVisibility(View.VISIBLE);
        infoLine1Text.setVisibility(View.INVISIBLE);
        infoLine2Text.setVisibility(View.INVISIBLE);
        infoLine3Text.setVisibility(View.INVISIBLE);
        // onPause sets this line to GONE; it becomes visible again here when onResume calls
        // initViews.
        infoLine4Text.setVisibility(View.VISIBLE);
        shuffleButton.setEnabled(false);
        loopButton.setEnabled(false);
        previousButton.setEnabled(true);
        nextButton.setEnabled(true);
        playPauseButton.setEnabled(false);

        if (sourceInfoText != null)
        {
            sourceInfoText.setText(getResources().getText(R.string.radio));
        }

    }

    /**
     * Called only from onActivityCreated. The listeners stay attached because onResume's initViews
     * finds the same views again from the same layout.
     */
    public void bindListeners()
    {
        recordingButton.setOnClickListener(buttonClickListener);
        sbxEffectButton.setOnClickListener(buttonClickListener);
        roarButton.setOnClickListener(buttonClickListener);
        previousButton.setOnClickListener(buttonClickListener);
        nextButton.setOnClickListener(buttonClickListener);

        playPauseButton.setOnClickListener(buttonClickListener);

        volumeDownButton.setOnClickListener(buttonClickListener);
        volumeUpButton.setOnClickListener(buttonClickListener);

        masterVolumeSeekBar.setOnSeekBarChangeListener(volumeSeekListener);
        volumeDownButton.setOnLongClickListener(volumeLongClickListener);
    }

    /**
     * The selected state of the volume-down button shows mute; device must be non-null.
     */
    public void updateMuteState()
    {

        if (device.muted)
        {
            volumeDownButton.setSelected(true);
        }

        else
        {
            volumeDownButton.setSelected(false);
        }
    }

    public void updateCurrentVolumeLevel()
    {
        currentVolume = device.volumeLevel;
        Log.debug(TAG, "updateCurrentVolumeLevel " + currentVolume);
        // A programmatic change, so onProgressChanged sees fromUser false and does not send the
        // level back to the device.
        masterVolumeSeekBar.setProgress(currentVolume);
    }

    public void updateChannelChanged()
    {
        Log.debug(TAG, "[updateChannelChanged]");

        try
        {
            if (device != null)
            {
                currentChannel = device.radioCurrentChannel;
            }

            if (miniInfo1Text != null)
            {
                if (currentChannel != 0)
                {
                    channelTextBuilder.setLength(0);
                    channelTextBuilder.append(getString(R.string.fm_tag)).append(" ");
                    // Locales that use a comma as decimal separator would print "98,1"; the
                    // replace turns that into "98.1".
                    String currentChannelText = channelFormat.format(((double) currentChannel / 1000.0)).replace(",", ".");
                    miniInfo1Text.setText(channelTextBuilder + currentChannelText);
                }
                else
                {
                    miniInfo1Text.setText("");
                }
            }

            if (infoLine4Text != null)
            {
                if (currentChannel != 0)
                {
                    channelTextBuilder.setLength(0);
                    channelTextBuilder.append(getString(R.string.fm_tag)).append(" ");
                    String currentChannelText = channelFormat.format(((double) currentChannel / 1000.0)).replace(",", ".");
                    infoLine4Text.setText(channelTextBuilder + currentChannelText);
                }
                else
                {
                    infoLine4Text.setText("");
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * The mini player's views live in the activity's layout, not in this fragment's view, so they
     * are found through getActivity and any of them may be absent.
     */
    public void initMiniPlayer()
    {

        miniAlbumArt = (ImageView) getActivity().findViewById(R.id.miniplayer_albumart);
        if (miniAlbumArt != null)
        {
            miniAlbumArt.setImageResource(R.drawable.ic_radio);
            miniAlbumArt.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        miniPlayPauseButton = (ImageButton) getActivity().findViewById(R.id.miniplayer_playpause);
        if (miniPlayPauseButton != null)
        {
            miniPlayPauseButton.setOnClickListener(buttonClickListener);
            // Hidden because radio mode has no play/pause action in buttonClickListener.
            miniPlayPauseButton.setVisibility(View.INVISIBLE);
        }

        miniInfo1Text = (TextView) getActivity().findViewById(R.id.miniplayer_info1);
        if (miniInfo1Text != null)
        {
            if (currentChannel != 0)
            {
                channelTextBuilder.setLength(0);
                channelTextBuilder.append(getString(R.string.fm_tag)).append(" ");
                miniInfo1Text.setText(channelTextBuilder + channelFormat.format(((double) currentChannel / 1000.0)));
            }
            else
            {
                miniInfo1Text.setText("");
            }
        }

        miniInfo2Text = (TextView) getActivity().findViewById(R.id.miniplayer_info2);
        if (miniInfo2Text != null)
        {
            miniInfo2Text.setText(R.string.radio);
        }

        miniSeekBar = (ProgressBar) getActivity().findViewById(R.id.miniplayer_seekbar);
        if (miniSeekBar != null)
        {
            miniSeekBar.setProgress(0);
            miniSeekBar.setMax(100);
        }

        miniAlphabetText = (TextView) getActivity().findViewById(R.id.miniplayer_alphabet);
        if (miniAlphabetText != null)
        {
            miniAlphabetText.setText("");
        }

    }

    /**
     * Resets the mini player and drops the references; with miniInfo1Text null, channel refreshes
     * skip the mini player until initMiniPlayer runs again.
     */
    public void clearMiniPlayer()
    {

        if (miniAlbumArt != null)
        {
            miniAlbumArt.setImageDrawable(null);
            miniAlbumArt = null;
        }
        if (miniPlayPauseButton != null)
        {
            miniPlayPauseButton.setOnClickListener(null);
            miniPlayPauseButton = null;
        }
        if (miniInfo1Text != null)
        {
            miniInfo1Text.setText("");
            miniInfo1Text = null;
        }
        if (miniInfo2Text != null)
        {
            miniInfo2Text.setText("");
            miniInfo2Text = null;
        }
        if (miniSeekBar != null)
        {
            miniSeekBar.setProgress(0);
            miniSeekBar = null;
        }
        if (miniAlphabetText != null)
        {
            miniAlphabetText.setText("");
            miniAlphabetText = null;
        }
    }

    /**
     * Runs every refresh in turn: updateChannelChanged sets currentChannel before loadChannelLists
     * compares it with the device.
     */
    public void refreshAll()
    {
        updateIcon();
        updateRecButton();
        updateCurrentVolumeLevel();
        updateChannelChanged();
        loadChannelLists();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        mainActivity = (MainActivity) getActivity();
        deviceManager = AppServices.getInstance().getDeviceManager();
        // The device must be non-null here, because initViews reads device.name.
        device = deviceManager.getCurrentDevice();

        initViews();
        bindListeners();
        registerRefreshReceiver();

        try
        {
            // The toolbar is searched for two levels above this fragment's view. A missing parent
            // (NullPointerException) or a non-View parent (ClassCastException) is caught, leaving
            // nowPlayingToolbar null.
            View parentFragment = (View) this.getView().getParent().getParent();

            if (parentFragment != null)
            {
                nowPlayingToolbar = (Toolbar) parentFragment.findViewById(R.id.nowplaying_toolbar);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, null);

        inflater.inflate(R.menu.nowplaying_playlist, menu);
        optionsMenu = menu;

        if (optionsMenu != null)
        {
            // Hides the playlist item as soon as the menu is inflated, instead of waiting for the
            // next prepare pass.
            onPrepareOptionsMenu(optionsMenu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_now_playing, container, false);
    }

    @Override
    public void onDestroy()
    {
        Log.debug(TAG, "[onDestroy]");
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        // Without a connection no item is handled; the message is shown and the default handling
        // still runs.
        if (deviceManager == null || !deviceManager.isRemoteConnected())
        {
            MainActivity.showNotConnected(getActivity());
            return super.onOptionsItemSelected(item);
        }
        switch (item.getItemId())
        {

            case R.id.nowplaying_playlistItem:
            {
                // Show list fragment.
                MainActivity.showFragment(getActivity(), R.id.nowplaying_container,
                        new MusicNowPlayingListFragment(), MusicNowPlayingListFragment.class.getName(),
                        R.string.now_playing);
                break;
            }

            default:
            {
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        Log.debug(TAG, "[onPause]");
        super.onPause();

        // Paired with the register in onResume, so refresh broadcasts are not handled while the
        // fragment is paused.
        unregisterRefreshReceiver();

        clearMiniPlayer();
        infoLine4Text.setVisibility(View.GONE);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        // The playlist item is hidden in both branches; only when no toolbar was found is its icon
        // also set.
        super.onPrepareOptionsMenu(menu);

        if (menu != null)
        {
            //toolbar not exist
            if (nowPlayingToolbar == null)
            {

                MenuItem playlistMenuItem = menu.findItem(R.id.nowplaying_playlistItem);
                if (playlistMenuItem != null)
                {

                    playlistMenuItem.setVisible(false);
                    playlistMenuItem.setIcon(R.drawable.svg_btn_listview);

                }
            }
            else
            {
                MenuItem playlistMenuItem = menu.findItem(R.id.nowplaying_playlistItem);
                if (playlistMenuItem != null)
                {
                    playlistMenuItem.setVisible(false);
                }
            }
        }
    }

    @Override
    public void onResume()
    {
        Log.debug(TAG, "[onResume]");

        super.onResume();

        // Re-read on every resume so the fragment works with whatever device is current at that
        // moment.
        deviceManager = AppServices.getInstance().getDeviceManager();
        device = deviceManager.getCurrentDevice();

        // The receiver is registered before the views are rebuilt and refreshAll runs, so it can
        // already receive broadcasts during that setup.
        registerRefreshReceiver();
        initViews();
        initMiniPlayer();
        refreshAll();


        if (albumArtView != null)
        {
            albumArtView.setImageResource(R.drawable.ic_radio);
            albumArtView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        if (albumIconView != null)
        {
            albumIconView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop()
    {
        Log.debug(TAG, "[onStop]");
        super.onStop();
    }
    /**
     * Sends the user's seek bar position as the device volume and sets isTrackingVolume while a
     * drag is in progress.
     */
    public SeekBar.OnSeekBarChangeListener volumeSeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            isTrackingVolume = true;

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            try {
                if(device != null)
                {
                    if(DeviceUtils.isSonicCarrier(device.name))
                    {
                        // This model's scale is already 0 to 100; the flag is cleared after a
                        // delay rather than at once.
                        int percentage = device.volumeLevel * 100 / 100;
                        AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), percentage);
                        // Keep ignoring volume refreshes for one second after the user lets go.
                        android.os.Handler handler = new Handler();
                        // The Handler is created here and bound to the thread running this
                        // callback, so the flag is cleared on that same thread.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isTrackingVolume = false;
                            }
                        }, 1000);
                    }
                    else if(DeviceUtils.isMuvo2(device.name))
                    {
                        int percentage = device.volumeLevel * 100 / 16;
                        AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), percentage);
                        // For this and the other models the flag is cleared immediately, so the
                        // next volume refresh can move the seek bar again.
                        isTrackingVolume = false;
                    }

                    else if(DeviceUtils.isChrono(device.name))
                    {
                        int percentage = device.volumeLevel * 100 / 31;
                        AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), percentage);
                        isTrackingVolume = false;
                    }
                    else
                    {
                        int percentage = device.volumeLevel * 100 / 20;
                        AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), percentage);
                        isTrackingVolume = false;
                    }

                }
            }
            catch (Throwable t) {
                t.printStackTrace();
            }

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            Log.debug(TAG, "fromUser : " + fromUser);

            // When disconnected, a user drag is snapped back to the device's last known level, so
            // the bar does not show a volume that was never sent.
            if (!deviceManager.isRemoteConnected()) {
                MainActivity.showNotConnected(getActivity());

                if (fromUser) {

                    masterVolumeSeekBar.setProgress(device.volumeLevel);
                }
            } else {

                // Only user changes are sent; progress set by code (fromUser false) is not sent
                // back to the device.
                if (fromUser) {

                    deviceManager.getRemoteManager().setVolume(progress);
                    if (progress == 0) {
                        // Dragging to 0 also mutes, as a long press on volume down does.
                        deviceManager.getRemoteManager().mute();
                    }
                    Log.debug(TAG, "setVolume :" + String.valueOf(progress));
                }
            }
        }
    };
}
