/*
 * Runs a device's radio screen. It offers a tuning wheel over the device's frequency band, seek
 * buttons that step through the scanned channel list, and an editable favourites list.
 * onActivityCreated binds the views, attaches the shared click listener and registers a broadcast
 * receiver. onResume reloads the device, rebuilds the band profile and the picker labels, loads
 * the lists, rebuilds the favourites adapter and refreshes the UI; onPause unregisters the
 * receiver. Each path that changes the channel sends it to the device through the remote manager
 * and then syncs the picker, the title and the favourites highlight. The fragment and its inner
 * adapter share currentChannel, selectedFavPosition, selectedForDeletion and the device's list
 * objects.
 */
package com.fennolor.apps.sbconnect;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.MusicHistory.MusicHistoryManager;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.lang.reflect.Field;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The host activity must be a MainActivity, because onActivityCreated casts getActivity() to it
 * before any other setup.
 */
public class RadioFragment extends Fragment {

    /*-----------------------*
     *    Tags               *
     *-----------------------*/
    private static final String TAG = "SBConnect.RadioFragment";

    /**
     * Band limits in device channel units. They stay at zero until setUpBandProfile finds at least
     * three entries in radioBandFrequency, and while bandStep is zero the picker gets no values.
     */
    private int bandStart = 0;
    /**
     * Last channel value of the band; only used to count the picker entries in
     * initFrequencyConstants.
     */
    private int bandEnd = 0;
    /**
     * Distance between adjacent picker entries. A step of 100 or 50 also selects the display
     * precision in setUpBandProfile.
     */
    private int bandStep = 0;
    /**
     * Channel currently tuned, in the same units as the device lists. Written by device
     * broadcasts, the picker, the seek buttons and favourite taps, and read by refreshUI.
     */
    private int currentChannel;
    /**
     * Mode value this screen asks the device for in applyRadioMode and compares with
     * mDevice.currentMode; the receiver sends the user home when the device reports a mode other
     * than this one or 8.
     */
    private int radioMode = 4;
    /**
     * Index in the favourites list of the row to highlight, or -1 when the current channel is not
     * a favourite. It is written by highlightCurrentChannel and by row taps, and read while
     * binding rows.
     */
    private int selectedFavPosition;

    /**
     * Only index 1 is read. It scales a channel value to the number shown, so 100000 becomes about
     * 100.0 on screen.
     */
    private final float[] frequencyScales = {0.1f, 0.001f};
    /**
     * Two display precisions: one decimal place for a band step of 100 and two for a step of 50.
     */
    private final DecimalFormat[] decimalFormats = new DecimalFormat[]{new DecimalFormat("###.0"), new DecimalFormat("###.00")};
    /**
     * Format currently applied to frequencies. It starts as a separate one-decimal instance, and
     * setUpBandProfile may replace it with one of the decimalFormats entries;
     * initFrequencyConstants then sets FLOOR rounding on whichever instance is active.
     */
    private DecimalFormat numberFormat = new DecimalFormat("###.0");

    /*-----------------------*
     *    Collections        *
     *-----------------------*/
    private List<Integer> channelList = new ArrayList<>();
    /**
     * Adapter positions marked for removal while the favourites list is in edit mode. Cleared on
     * entering edit mode and consumed by deleteFavChannels on leaving it.
     */
    private List<Integer> selectedForDeletion = new ArrayList<>();
    /**
     * Scaled frequency for each picker index, kept parallel to displayedValues. The picker
     * listener reads an entry back by index to work out the channel.
     */
    private ArrayList<Float> frequencies = new ArrayList<>();
    /**
     * Picker labels, one per band step. Null until initFrequencyConstants has run, so
     * setNumberPicker must follow it.
     */
    private String[] displayedValues = null;

    /*-----------------------*
     *    Flags              *
     *-----------------------*/
    private boolean editingFavList = false; // Switch between normal mode and edit mode
    /**
     * Guards against registering mStateReceiver twice, since both onActivityCreated and onResume
     * register it, and against unregistering it when it is not registered.
     */
    private boolean receiverRegistered = false; // Registration state of receiver

    /*-----------------------*
     *    StringBuilders     *
     *-----------------------*/
    private StringBuilder titleBuilder = new StringBuilder(16);
    /**
     * Reused buffer for the favourites row prefix. onBindViewHolder resets it and writes the
     * fm_tag string into it; a row tap later reads whatever the last bind left there.
     */
    private StringBuilder nameBuilder = new StringBuilder(16);

    /*-----------------------*
     *    Device             *
     *-----------------------*/
    private SbxDeviceManager deviceManager = null;
    /**
     * Fetched from deviceManager.getCurrentDevice() in onActivityCreated and again in onResume.
     * Its radioFavList and radioChannelList objects are shared directly with the adapter and with
     * channelList.
     */
    private SbxDevice mDevice = null;

    /*-----------------------*
     *    Views              *
     *-----------------------*/
    private ImageButton nextButton = null;
    private ImageButton prevButton = null;
    private TextView channelTitleView = null;
    private TextView addFavButton = null;
    private TextView editFavButton = null;
    private NumberPicker numberPicker = null;
    private RecyclerView favRecyclerView = null;
    /**
     * Declared as the base adapter type, so every fragment method that needs the favourites
     * behaviour casts it to FavRadioAdapter.
     */
    private RecyclerView.Adapter favAdapter = null;
    private RecyclerView.LayoutManager layoutManager = null;
    /**
     * Host activity, used as the context for dialogs and for every PreferencesUtils read and
     * write.
     */
    private Context activity;

    /*=================================================================*
     ****************** START OF INITIALIZATION FUNCTIONS **************
     *=================================================================*/

    // Reloads and refreshes radio states
    private BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dispatches on the broadcast action; actions other than the five registered in
            // registerStateReceiver are only logged.
            final String action = intent.getAction();
            if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE")) {
                Log.debug(TAG, "[ACTION_REFRESH_DEVICE_MODE]");
                // The user leaves this screen only when the device reports a mode that is neither
                // radioMode nor 8.
                if ((mDevice.currentMode != radioMode) && (mDevice.currentMode != 8)) {
                    MainActivity.returnToHome(getActivity());
                }
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_RADIO_CHANNEL_CHANGED")) {
                Log.debug(TAG, "[ACTION_REFRESH_RADIO_CHANNEL_CHANGED]");
                // The UI is refreshed only when the device reports a channel different from the
                // one already shown, so echoes of the fragment's own channel commands cause no
                // redraw.
                if (mDevice != null && (mDevice.radioCurrentChannel != currentChannel)) {
                    currentChannel = mDevice.radioCurrentChannel;
                    refreshUI(currentChannel);
                }
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_RADIO_BAND_CHANGED")) {
                Log.debug(TAG, "[ACTION_REFRESH_RADIO_BAND_CHANGED]");
                // Rebuilds in the same order as onResume. The band values must be set before the
                // picker labels are computed, and the labels must exist before the picker is
                // configured.
                setUpBandProfile();
                initFrequencyConstants();
                setNumberPicker();
                checkFirstTimeScan();
                setSeekButtons();
                refreshUI(currentChannel);
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_RADIO_STATE_WAITING")) {
                Log.debug(TAG, "[ACTION_REFRESH_RADIO_STATE_WAITING]");
                // Disables the seek and favourite buttons while the device is busy; the
                // REFRESH_RADIO_CONTROL branch below enables them again.
                setButtonsEnabled(false);
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_RADIO_CONTROL")){
                Log.debug(TAG, "[ACTION_REFRESH_RADIO_SCAN_COMPLETED]");
                setButtonsEnabled(true);
            }
            Log.debug(TAG, "[onReceive]");
        }

    };

    /*=================================================================*
     ****************** START OF UI FUNCTIONS **************************
     *=================================================================*/

    // Update the enabled states of the seek and Add/Edit buttons
    private void setButtonsEnabled(boolean enable) {
        // Each view is null-checked because the fields stay null until bindViews has found them.
        Log.debug(TAG, "[enableButtons]");
        if (prevButton != null) {
            prevButton.setEnabled(enable);
        }
        if (nextButton != null) {
            nextButton.setEnabled(enable);
        }
        if (addFavButton != null) {
            addFavButton.setEnabled(enable);
        }
        if (editFavButton != null) {
            editFavButton.setEnabled(enable);
        }
    }

    /**
     * Returns the channel before selectedItem, treating the list as ascending and wrapping around.
     * Example with [10, 20, 30]: 20 gives 10, 10 wraps to 30, 25 gives 20, and 5 or 35 gives 30. A
     * null or empty list, or an exception, returns selectedItem unchanged.
     */
    private int findPreviousChannel(List<Integer> list, int selectedItem) {
        Log.debug(TAG, "[getPrevChannel]");
        int listSize = (list != null) ? list.size() : 0;
        int previousChannel = selectedItem;
        if (listSize != 0) {
            try {
                if (list.contains(selectedItem)) {
                    int previousIndex = list.indexOf(selectedItem);
                    // A channel at index 0 wraps to the last entry.
                    previousChannel = (previousIndex == 0) ? list.get(listSize - 1) : list.get(previousIndex - 1);
                } else if (selectedItem > Collections.max(list) || selectedItem < list.get(0)) {
                        previousChannel = list.get(listSize - 1);
                } else {
                    // channelBuffer trails one entry behind the loop, so it holds the largest
                    // entry below selectedItem when the first larger-or-equal entry is reached.
                    int channelBuffer = selectedItem;
                    for (Integer i : list) {
                        if (selectedItem <= i) {
                            previousChannel = channelBuffer;
                            break;
                        }
                        channelBuffer = i;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return previousChannel;
    }

    /**
     * Returns the channel after selectedItem in the ascending list, wrapping around. With [10, 20,
     * 30]: 20 gives 30, 30 wraps to 10, 25 gives 30, and 5 or 35 gives 10. A null or empty list
     * returns selectedItem.
     */
    private int findNextChannel(List<Integer> list, int selectedItem) {
        Log.debug(TAG, "[getNextChannel]");
        int listSize = (list != null) ? list.size() : 0;
        int nextChannel = selectedItem;
        if (listSize != 0) {
            try {
                if (list.contains(selectedItem)) {
                    int previousIndex = list.indexOf(selectedItem);
                    // The pre-decrement turns listSize into the last index, so a match at the end
                    // wraps to the first entry.
                    nextChannel = (previousIndex == --listSize) ? list.get(0) : list.get(previousIndex + 1);
                } else if (selectedItem > Collections.max(list) || selectedItem < list.get(0)) {
                    nextChannel = list.get(0);
                } else {
                    for (Integer i : list) {
                        if (selectedItem < i) {
                            nextChannel = i;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return nextChannel;
    }

    // Dispatch channel change command to device
    private void applyChannelToDevice(int channelNo) {
        Log.debug(TAG, "[setChannelChanged]");
        // Only sends the command to the device. Callers are responsible for updating
        // currentChannel and the UI.
        if (deviceManager != null) {
            deviceManager.getRemoteManager().setRadioChannel(channelNo);
        }
    }

    // Update channel number in dropdown display
    private void updateNumberPicker(int channelNo) {
        // Converts a channel value into a picker index by counting band steps from bandStart.
        Log.debug(TAG, "[updateNumberPicker]");
        try {
            double result = 0;
            if (bandStep != 0) {
                // The operands are ints, so the division truncates before the result becomes a
                // double. For example, channel 100050 with start 100000 and step 100 gives 50 /
                // 100 = 0, that is index 0. When bandStep is zero the index stays 0.
                result = (channelNo - bandStart) / bandStep;
            }
            if (numberPicker != null) {
                // A channel below bandStart gives a negative index, and the picker is then left
                // where it was.
                if (result >= 0) {
                    numberPicker.setValue((int) Math.round(result));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateChannelTitle(int channelNo) {
        // Numbers the title by the channel's position in the scanned list plus one, so a match
        // with the third entry shows the channel_title string followed by 3. A channel not in the
        // list shows "--" and is dimmed to half opacity.
        Log.debug(TAG, "[updateChannelTitle]");
        try {
            if (titleBuilder != null) {
                titleBuilder.setLength(0);
                boolean inRadioList = false;
                if (mDevice != null) {
                   for (int i = 0; i < mDevice.radioChannelList.size(); i++) {
                       if (channelNo == mDevice.radioChannelList.get(i)) {
                           titleBuilder.append(getString(R.string.channel_title)).append(" ").append((i+1));
                           inRadioList = true;
                           break;
                       }
                   }
                }

                if (channelTitleView != null) {
                    if (inRadioList) {
                        channelTitleView.setText(titleBuilder);
                        channelTitleView.setAlpha(1f);
                    } else {
                        titleBuilder.append(getString(R.string.channel_title)).append(" ").append("--");
                        channelTitleView.setText(titleBuilder);
                        channelTitleView.setAlpha(0.5f);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Apply radio mode by dispatching mode change command to device
    private void applyRadioMode() {
        Log.debug(TAG, "[setRadioMode]");
        // The mode command is sent only when the device is not already in radioMode, which avoids
        // resending it on every onResume.
        if (mDevice != null && (mDevice.currentMode != radioMode)) {
            deviceManager.getRemoteManager().setDeviceMode(radioMode);
        }
    }

    // Builds and shows the scan prompt dialog
    private void showAlertDialog(int titleResId, int messageResId, int affirmResId, int negateResId) {
        // Shared by the first-scan and overwrite prompts. Confirming opens
        // RadioScanChannelFragment with startScan(true, 1) and records that the prompt was
        // answered, while declining only closes the dialog. The dialog cannot be cancelled by
        // tapping outside it.
        Log.debug(TAG, "[showAlertDialog]");
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            if (builder != null) {
                builder.setTitle(titleResId);
                builder.setMessage(messageResId)
                        .setCancelable(false)
                        .setPositiveButton(affirmResId, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                MainActivity.showFragment(getActivity(),
                                        R.id.main_container,
                                        new RadioScanChannelFragment().startScan(true, 1),
                                        RadioScanChannelFragment.class.getName(),
                                        R.string.radio_search_channel_title);
                                // isFirstTimeScan reads this preference back when the remote
                                // manager has no channel list yet.
                                PreferencesUtils.setRadioScanPromptDone(activity, true);
                            }
                        }).setNegativeButton(negateResId, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });

                final AlertDialog dialog = builder.create();
                dialog.show();
                // The button colours are applied after show(), and each button is null-checked
                // before it is used.
                final Button affirmButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (affirmButton != null) {
                    affirmButton.setTextColor(getResources().getColor(R.color.colorAccent));
                }
                final Button negateButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (negateButton != null) {
                    negateButton.setTextColor(getResources().getColor(R.color.colorAccent));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Creates and displays the popup overflow menu
    private void initOverflowMenu(MenuItem item) {
        Log.debug(TAG, "[initOverflowMenu]");
        // Anchors the popup to the action_scan toolbar view. Without that view, or without a
        // remote connection (in which case the not-connected notice is shown), no popup appears.
        View menuItemView = getActivity().findViewById(R.id.action_scan);
        if (menuItemView != null) {
            if (!deviceManager.isRemoteConnected()) {
                MainActivity.showNotConnected(getActivity());
            } else {
                try {
                    PopupMenu popup = new PopupMenu(getActivity(), menuItemView);

                    if (popup != null) {
                        popup.inflate(R.menu.radio_option_overflow_menu);
                        popup.show();
                    }

                    if (deviceManager != null) {
                        // The channel-list entry is enabled only when the remote manager reports a
                        // non-empty channel list; a null list leaves the menu's default state.
                        if (popup != null && (deviceManager.getRemoteManager().getRadioChannelList() != null)) {
                            if (deviceManager.getRemoteManager().getRadioChannelList().size() == 0) {
                                popup.getMenu().findItem(R.id.go_channel_list).setEnabled(false);
                            } else {
                                popup.getMenu().findItem(R.id.go_channel_list).setEnabled(true);
                            }
                        }
                    }

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            switch (item.getItemId()) {
                                case R.id.go_channel_list:
                                    Log.debug(TAG, "[initOverflowMenu] Enter channel list");
                                    try {
                                        if (deviceManager != null) {
                                            MainActivity.showFragment(getActivity(),
                                                    R.id.main_container,
                                                    new RadioChannelListFragment(),
                                                    RadioChannelListFragment.class.getName(),
                                                    R.string.radio_channel_list);
                                        }
                                    } catch (final ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case R.id.search_channel:
                                    Log.debug(TAG, "[initOverflowMenu] Search channel");
                                    if (mDevice != null) {
                                        // The scan-done preference picks the prompt: the
                                        // first-scan wording before any scan, otherwise the
                                        // warning that a new scan overwrites the saved channels.
                                        if (!PreferencesUtils.getRadioScanDone(activity)) {
                                            showFirstScanDialog();
                                        } else {
                                            showOverwriteScanDialog();
                                        }
                                    }
                                    break;
                                default:
                                    Log.debug(TAG, "[initOverflowMenu] Default");
                                    break;
                            }
                            return true;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void setPickerDividerColor(NumberPicker picker)
    {
        // Sets the divider through reflection by scanning NumberPicker's declared fields for
        // mSelectionDivider. If no field has that name nothing changes, and a failure to set it is
        // caught and printed.
        final Field[] declaredFields = NumberPicker.class.getDeclaredFields();
        for (Field field : declaredFields) {
            if (field.getName().equals("mSelectionDivider")) {
                field.setAccessible(true);
                try {
                    final ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.black));
                    field.set(picker, colorDrawable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    // Adapter for the Fav channel list in the UI
    private class FavRadioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Holds the views of one favourites row. Its click handler either toggles the row's
         * deletion mark in edit mode or tunes to that favourite in normal mode.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView nameText = null;
            public ImageButton deleteButton = null;
            public ImageButton selectedIcon = null;
            public FrameLayout itemContainer = null;

            public ViewHolder(final View view) {
                super(view);
                nameText = (TextView) view.findViewById(R.id.tvRadioFavChannel);
                deleteButton = (ImageButton) view.findViewById(R.id.delete_fav_channel);
                selectedIcon = (ImageButton) view.findViewById(R.id.selected_fav_channel);
                itemContainer = (FrameLayout) view.findViewById(R.id.item_view_radio);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.debug(TAG, "[onClick]");
                        if (!deviceManager.isRemoteConnected()) {
                            MainActivity.showNotConnected(getActivity());
                        } else {
                            try {
                                // Recorded before the mode check, so in normal mode the tapped row
                                // is the one highlighted when notifyDataSetChanged rebinds the
                                // rows.
                                selectedFavPosition = getPosition();

                                if (editMode) {
                                    selectedPosition = getAdapterPosition();

                                    // Toggles the row's mark. The removal goes through indexOf, so
                                    // remove(int) drops the entry that holds this position instead
                                    // of treating the position as a list index.
                                    if (selectedForDeletion != null) {
                                        // Switch between adding and removing items
                                        if (selectedForDeletion.contains(selectedPosition))
                                            selectedForDeletion.remove(selectedForDeletion.indexOf(selectedPosition));
                                        else
                                            selectedForDeletion.add(selectedPosition);

                                        // Refresh UI
                                        if (favAdapter != null) {
                                            favAdapter.notifyDataSetChanged();
                                        }
                                    }

                                } else {
                                    if (nameText != null) {
                                        // Update current channel number, device reference, and dropdown
                                        selectedPosition = getAdapterPosition();
                                        if (favChannels != null) {
                                            // Tunes the device to the tapped favourite and updates
                                            // the title and picker. The row highlight comes from
                                            // selectedFavPosition, which is already set above.
                                            currentChannel = favChannels.get(selectedPosition);
                                            applyChannelToDevice(currentChannel);
                                            updateChannelTitle(currentChannel);
                                            updateNumberPicker(currentChannel);
                                        }
                                        // Refresh other items in UI to reflect new current item
                                        if (favAdapter != null) {
                                            favAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    // Update Recent Music block
                                    if (favChannels != null) {
                                        // Builds the recent-playback label from the tapped
                                        // frequency, for example the fm_tag prefix left in
                                        // nameBuilder plus "100.0". It is recorded only when
                                        // SbxCardsManager.Recent.hasRecent is set, and the channel
                                        // value itself is passed as an int.
                                        double fValue = favChannels.get(selectedPosition);
                                        String radioNameDisplyed = numberFormat.format(fValue * frequencyScales[1]).replace(",", ".");
                                        radioNameDisplyed = nameBuilder + radioNameDisplyed;
                                        Log.debug(TAG, "mCurrentChannelNum " + currentChannel + " radioName " + radioNameDisplyed);
                                        if (SbxCardsManager.Recent.hasRecent) {
                                            MusicHistoryManager.recordPlayback(getActivity(),
                                                    radioNameDisplyed,
                                                    " ",
                                                    (int) fValue,
                                                    mDevice.currentMode,
                                                    radioNameDisplyed,
                                                    mDevice.deviceName,
                                                    "",
                                                    "",
                                                    mDevice.deviceInfo,
                                                    "");
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
        /**
         * Holds the same list object as mDevice.radioFavList (see initFavChannelList and
         * setFavChannels), so removals here change the device's list directly.
         */
        private List<Integer> favChannels;
        /**
         * Read directly by the fragment's edit button handler to decide which way to toggle.
         */
        private boolean editMode = false;
        public int selectedPosition = 0;
        private LayoutInflater inflater;
        private View selectedItemView;

        /**
         * Takes the list by reference without copying it. The inflater comes from the host
         * activity, so the adapter must be built while the fragment is attached.
         */
        FavRadioAdapter(List favList) {
            favChannels = favList;
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // Delete the items that were marked for deletion
        private void deleteFavChannels() {
            // Sorts the marked positions in descending order so that each removal leaves the lower
            // indices still valid. For example, marks [1, 3] become [3, 1], which removes index 3
            // and then index 1. Out-of-range marks are skipped, and the resulting list is stored
            // on the device and saved to preferences.
            Log.debug(TAG, "[deleteFavChannels]");
            try {
                Collections.sort(selectedForDeletion);
                Collections.reverse(selectedForDeletion);
                if (favChannels != null) {
                    for (Integer i : selectedForDeletion) {
                        if (favChannels.size() > i) {
                            favChannels.remove((int)i);
                        }
                    }
                }
                if (mDevice != null) {
                    mDevice.radioFavList = favChannels;
                    PreferencesUtils.saveRadioFavList(activity, mDevice.radioFavList);
                }
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Finds the current channel in the Fav list and scrolls to it
        private void highlightCurrentChannel(int currentChannelNumber) {
            // Sets selectedFavPosition to the index of the current channel. Every mismatch before
            // a match writes -1, and an empty list leaves the previous value untouched. In normal
            // mode a posted runnable then scrolls to the match after the pending layout.
            Log.debug(TAG, "[checkFavChannel]");
            try {
                if (favChannels != null) {
                    for (Integer i : favChannels) {
                        if (currentChannelNumber == i) {
                            // indexOf returns the first occurrence; the add handler never inserts
                            // a channel that is already present.
                            selectedFavPosition = favChannels.indexOf(i);
                            break;
                        } else {
                            selectedFavPosition = -1;
                        }
                    }
                    // Begin auto-scroll and highlight the currently selected channel
                    if (!editMode && favRecyclerView != null) {
                        favRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (selectedFavPosition >= 0) {
                                    favRecyclerView.smoothScrollToPosition(selectedFavPosition);
                                }
                            }
                        });
                    }
                    notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Swaps the backing list without notifying the view; the caller calls notifyDataSetChanged
         * itself.
         */
        private void setFavChannels(List favList) {
            favChannels = favList;
        }

        private void setEditMode(boolean mode) {
            // Every row is rebound so that the delete buttons and highlight icons switch together.
            editMode = mode;
            notifyDataSetChanged();
        }

        public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder mViewHolder;
            final View view;

            // Rows are inflated without attaching to the parent, because the RecyclerView attaches
            // them itself.
            view = inflater.inflate(R.layout.radio_list_fav_channel_item, parent, false);
            mViewHolder = new ViewHolder(view);
            return mViewHolder;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Log.debug(TAG, "[onBindViewHolder]");

            try {
                ViewHolder mHolder = (ViewHolder) holder;
                // Resets the shared prefix buffer before each row is labelled, so prefixes do not
                // accumulate across binds.
                nameBuilder.setLength(0);
                if (mHolder != null) {
                    if (favChannels != null) {
                        // Retrieve and format FM frequency
                        double frequency = favChannels.get(position);
                        nameBuilder.append(getString(R.string.fm_tag)).append(" ");
                        // Commas are replaced with dots so that locales that format a comma as the
                        // decimal separator still show, for example, 100.0.
                        String radioValueDisplayed = numberFormat.format(frequency * frequencyScales[1]).replace(",", ".");
                        String radioNameDisplayed = nameBuilder + radioValueDisplayed;
                        mHolder.nameText.setText(radioNameDisplayed);
                    }
                    // Update UI based on edit mode state
                    if (editMode) {
                        // In edit mode every row shows its delete button, and the button's
                        // selected state mirrors whether the position is in selectedForDeletion.
                        mHolder.itemView.setSelected(false);
                        mHolder.deleteButton.setVisibility(View.VISIBLE);
                        mHolder.selectedIcon.setVisibility(View.INVISIBLE);
                        if (selectedForDeletion != null) {
                            if (selectedForDeletion.contains(position)) {
                                mHolder.deleteButton.setSelected(true);
                            } else {
                                mHolder.deleteButton.setSelected(false);
                            }
                        }
                    } else {
                        mHolder.deleteButton.setVisibility(View.GONE);
                        // Overwritten on every normal-mode bind, so it ends up holding whichever
                        // row was bound last.
                        selectedItemView = mHolder.itemView;
                        selectedItemView.setSelected(selectedFavPosition == position);
                        if (selectedFavPosition == position) {
                            mHolder.selectedIcon.setVisibility(View.VISIBLE);
                        } else {
                            mHolder.selectedIcon.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so an id moves to a different channel when rows shift after
            // an add or a delete.
            return position;
        }

        @Override
        public int getItemCount() {
            // Requires favChannels to be non-null, because size() is called on it without a check.
            return favChannels.size();
        }
    }

    // Initializes the subviews
    public void bindViews() {
        // Uses getView(), so it can only run after onCreateView has returned a layout. It is
        // called from both onActivityCreated and onResume.
        Log.debug(TAG, "[onInitialize]");
        prevButton = (ImageButton) getView().findViewById(R.id.btn_seek_prev_channel);
        nextButton = (ImageButton) getView().findViewById(R.id.btn_seek_next_channel);
        channelTitleView = (TextView) getView().findViewById(R.id.btn_current_channel);
        addFavButton = (TextView) getView().findViewById(R.id.btn_add_fav_channel);
        editFavButton = (TextView) getView().findViewById(R.id.done_edit_fav_list);
        numberPicker = (NumberPicker) getView().findViewById(R.id.numberpicker);
        favRecyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view_radio_fav_list);
    }

    // Initializes the Fav channel list RecyclerView
    public void initFavChannelList() {
        // A new adapter is created on every call and bound to mDevice.radioFavList.
        // loadChannelLists must run first, because it reloads that list from preferences.
        Log.debug(TAG, "[initFavChannelList]");
        try {
            if (favRecyclerView != null) {
                favRecyclerView.setHasFixedSize(true);
                layoutManager = new LinearLayoutManager(activity);
                favRecyclerView.setLayoutManager(layoutManager);
                // Initialize adapter using the loaded Fav channel list
                if (mDevice != null) {
                    favAdapter = new FavRadioAdapter(mDevice.radioFavList);
                }
                if (favAdapter != null) {
                    favRecyclerView.setAdapter(favAdapter);
                    ((FavRadioAdapter)favAdapter).highlightCurrentChannel(currentChannel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Assign button event handlers
    public void addClickListeners() {
        // All four buttons share buttonClickListener, which dispatches on the view id.
        // setSeekButtons later adjusts the activated state of the seek buttons set here.
        Log.debug(TAG, "[addListener]");
        if (nextButton != null) {
            nextButton.setOnClickListener(buttonClickListener);
            nextButton.setActivated(true);
        }
        if (prevButton != null) {
            prevButton.setOnClickListener(buttonClickListener);
            prevButton.setActivated(true);
        }
        if (addFavButton != null) {
            addFavButton.setOnClickListener(buttonClickListener);
        }
        if (editFavButton != null) {
            editFavButton.setOnClickListener(buttonClickListener);
        }
    }

    private void registerStateReceiver() {
        if (!receiverRegistered) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_RADIO_CHANNEL_CHANGED");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_RADIO_BAND_CHANGED");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_RADIO_STATE_WAITING");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_RADIO_CONTROL");
            getActivity().registerReceiver(mStateReceiver, filter);
        }
        // Mark receiver as registered
        receiverRegistered = true;
    }

    private void unregisterStateReceiver() {
        // Unregister only if registered, then clear the registration state
        if (receiverRegistered) {
            // Called from onPause, which pairs with the registration in onResume.
            getActivity().unregisterReceiver(mStateReceiver);
        }
        receiverRegistered = false;
    }

    /*=================================================================*
     ****************** START OF LOGIC-END LOAD FUNCTIONS ****************
     *=================================================================*/

    private void checkDeviceConnection() {
        Log.debug(TAG, "[checkConnectionToChronos]");
        // Sends the user home when DeviceUtils.isChrono rejects the current device's name.
        if (deviceManager != null) {
            if (!DeviceUtils.isChrono(mDevice.deviceName)) {
                Log.debug(TAG, "mDeviceName : " + mDevice.deviceName);
                MainActivity.returnToHome(getActivity());
            }
        }
    }

    // Check scan status and show first-time scan disclaimer accordingly
    private void checkFirstTimeScan() {
        // Shows the first-scan prompt when isFirstTimeScan returns false, meaning the prompt has
        // not yet been answered.
        Log.debug(TAG, "[checkFirstTimeScan]");
        if (!isFirstTimeScan()) {
            Log.debug(TAG, "isFirstTimeScanRadio is FALSE");
            showFirstScanDialog();
        }
    }

    // Returns whether the scan prompt has already been handled
    private boolean isFirstTimeScan() {
        // When the remote manager has a channel list and the device is in radioMode, an empty list
        // resets the device's list and clears both scan preferences, then returns the prompt-done
        // preference as read back. A non-empty list sets both preferences and returns true. If the
        // device is in another mode the result is true, and without a manager or list the stored
        // prompt-done value is returned.
        Log.debug(TAG, "[isFirstTimeScanRadio]");
        boolean result = true;
        if ((deviceManager != null) && (deviceManager.getRemoteManager().getRadioChannelList() != null)) {
            if (mDevice.currentMode == radioMode) {
                if (deviceManager.getRemoteManager().getRadioChannelList().size() == 0) {
                    Log.debug(TAG, "[isFirstTimeScanRadio] getList size = 0");
                    if (mDevice != null) {
                        mDevice.radioChannelList = new ArrayList<>();
                    }
                    PreferencesUtils.setRadioScanPromptDone(activity, false);
                    PreferencesUtils.setRadioScanDone(activity, false);
                    result = PreferencesUtils.getRadioScanPromptDone(activity);
                } else {
                    PreferencesUtils.setRadioScanPromptDone(activity, true);
                    PreferencesUtils.setRadioScanDone(activity, true);
                }
            }
        } else {
            result = PreferencesUtils.getRadioScanPromptDone(activity);
        }
        return result;
    }

    // Get frequency band info from device
    private void setUpBandProfile() {
        // Reads start, end and step from the first three entries of the device's band list. With
        // fewer than three entries the previous band values and format are kept, and a step other
        // than 100 or 50 keeps the current format.
        Log.debug(TAG, "[setUpRadioBandProfile]");
        try {
            if (mDevice != null) {
                if ((mDevice.radioBandFrequency != null ? mDevice.radioBandFrequency.size() : 0) >= 3) {
                    // Band frequency holds start, end and step
                    bandStart = mDevice.radioBandFrequency.get(0);
                    bandEnd = mDevice.radioBandFrequency.get(1);
                    bandStep = mDevice.radioBandFrequency.get(2);
                    if (bandStep == 100) {
                        numberFormat = decimalFormats[0];
                    } else if (bandStep == 50) {
                        numberFormat = decimalFormats[1];
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Compute and format frequency constants
    private void initFrequencyConstants() {
        Log.debug(TAG, "[initConstants]");
        try {
            // FLOOR makes the labels truncate instead of round half-even, so a scaled value just
            // above 100.0 still shows 100.0.
            numberFormat.setRoundingMode(RoundingMode.FLOOR);
            if (frequencies != null) {
                frequencies.clear();
            }
            // The entry count covers both ends of the band. For example, start 100000, end 100300
            // and step 100 give 300 / 100 + 1 = 4 entries, the first shown as 100.0. A zero step
            // gives an empty array.
            int n = (bandStep != 0) ? (bandEnd - bandStart)/bandStep + 1 : 0;
            displayedValues = new String[n];
            int tempBandStart = bandStart;
            for (int i = 0; i < n; i++) {
                // Each scaled value is stored as a float for the listener and as formatted text
                // for the label, both at index i.
                float f = tempBandStart * frequencyScales[1];
                String number = numberFormat.format(tempBandStart * frequencyScales[1]).replace(",", ".");
                displayedValues[i] = number;

                if (frequencies != null) {
                    frequencies.add(i, f);
                }
                tempBandStart += bandStep;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Configure the number picker with desired properties, then show to UI
    private void setNumberPicker() {
        Log.debug(TAG, "[setNumberPicker]");
        try {
            if (numberPicker != null) {
                // The range is set to match displayedValues, from index 0 to length - 1, before
                // the labels are assigned.
                numberPicker.setMaxValue(displayedValues.length - 1);
                numberPicker.setMinValue(0);
                numberPicker.setDisplayedValues(displayedValues);
                numberPicker.setWrapSelectorWheel(true);

                numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        // Update current channel on change and display to UI
                        if (!deviceManager.isRemoteConnected()) {
                            MainActivity.showNotConnected(getActivity());
                        } else {
                            try {
                                double dValue = Double.parseDouble(frequencies.get(newVal).toString());
                                // Converts the picker value back to device units. The float is
                                // parsed from its string so the division works on the shown
                                // decimal rather than the raw float bits. The result is rounded
                                // to the nearest unit.
                                currentChannel = (int) Math.round(dValue / frequencyScales[1]);
                                if (deviceManager != null) {
                                    // After the value is sent to the device, the title and the
                                    // favourites highlight are updated; the picker itself already
                                    // shows the new value.
                                    deviceManager.getRemoteManager().setRadioChannel(currentChannel);
                                }
                                updateChannelTitle(currentChannel);
                                if (favAdapter != null) {
                                    ((FavRadioAdapter) favAdapter).highlightCurrentChannel(currentChannel);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                // Styles the divider after the picker has been configured.
                setPickerDividerColor(numberPicker);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Retrieve lists and device state variables from device
    private void loadChannelLists() {
        // channelList is assigned the device's list object itself, so the seek buttons step
        // through whatever the device currently holds. The favourites are reloaded from
        // preferences into mDevice, where initFavChannelList picks them up.
        Log.debug(TAG, "[getChannelLists]");
        try {
            if (mDevice != null) {
                channelList = mDevice.radioChannelList;
                Log.debug(TAG, "[getChannelLists] mDevice.RADIO_CURRENT_CHANNEL = " + mDevice.radioCurrentChannel);
                currentChannel = mDevice.radioCurrentChannel;
                if (currentChannel != mDevice.radioCurrentChannel) {
                    Log.debug(TAG, "[getChannelLists] mCurrentChannelNum != mDevice.Radio_CURRENT_CHANNEL");
                    currentChannel = mDevice.radioCurrentChannel;
                    applyChannelToDevice(currentChannel);
                }
                mDevice.radioFavList = PreferencesUtils.getRadioFavList(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Updates the activated state of the seek buttons depending on the scan status
    private void setSeekButtons() {
        Log.debug(TAG, "[setSeekButtons]");
        // After a scan has been done, both seek buttons are set inactive. Before a scan they are
        // set active again with the shared listener reattached, and tapping them opens the
        // first-scan prompt.
        if (PreferencesUtils.getRadioScanDone(activity)) {
            if (nextButton != null) {
                nextButton.setActivated(false);
            }
            if (prevButton != null) {
                prevButton.setActivated(false);
            }
        } else {
            if (nextButton != null) {
                nextButton.setOnClickListener(buttonClickListener);
                nextButton.setActivated(true);
            }
            if (prevButton != null) {
                prevButton.setOnClickListener(buttonClickListener);
                prevButton.setActivated(true);
            }
        }
    }

    // Display the first-time-scanning dialogue (prompt user to scan channels)
    private void showFirstScanDialog() {
        Log.debug(TAG, "[firstScan]");
        // Uses the first-scan strings; confirming starts a scan through showAlertDialog.
        showAlertDialog(R.string.radio_first_scan_dialog_title,
                R.string.radio_first_scan_dialog_msg,
                R.string.radio_first_scan_dialog_affirm,
                R.string.radio_first_scan_dialog_cancel);
    }

    // Display the dialogue for overwriting the scanned channels
    private void showOverwriteScanDialog() {
        Log.debug(TAG, "[overwriteScan]");
        // Uses the overwrite strings; confirming also starts a scan and replaces the stored
        // channels.
        showAlertDialog(R.string.radio_overwrite_scan_dialog_title,
                R.string.radio_overwrite_scan_dialog_msg,
                R.string.radio_overwrite_scan_dialog_affirm,
                R.string.radio_overwrite_scan_dialog_cancel);
    }

    /*=================================================================*
     ****************** START OF OVERRIDE FUNCTIONS **********************
     *=================================================================*/

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.debug(TAG, "[onActivityCreated]");
        // Runs once the host exists. The device lookups come before bindViews, and both come
        // before registering the receiver, whose handlers need mDevice and the views.
        activity = (MainActivity)getActivity();
        deviceManager = AppServices.getInstance().getDeviceManager();
        mDevice = deviceManager.getCurrentDevice();
        bindViews();
        addClickListeners();
        registerStateReceiver();
        checkDeviceConnection();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.debug(TAG, "[onCreate]");
        // Needed so the fragment receives onCreateOptionsMenu and onOptionsItemSelected calls.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.debug(TAG, "[onCreateOptionsMenu]");
        inflater.inflate(R.menu.radio_option_overflow_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_radio, container, false);
        Log.debug(TAG, "[onCreateView]");
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.debug(TAG, "[onDestroy]");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.debug(TAG, "[onOptionsItemSelected]");
        // Returning false lets the host keep processing the selection as well.
        initOverflowMenu(item);
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.debug(TAG, "[onPause]");
        // Stops broadcast refreshes while the fragment is not in the foreground; onResume
        // registers the receiver again.
        unregisterStateReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.debug(TAG, "[onResume]");
        deviceManager = AppServices.getInstance().getDeviceManager();
        mDevice = deviceManager.getCurrentDevice();
        bindViews();
        // The steps depend on each other in this order: band values feed the label computation,
        // the labels feed the picker, and loadChannelLists sets currentChannel and the favourites
        // before the adapter is built. refreshUI runs only once the adapter exists so that the
        // highlight can be applied.
        applyRadioMode();
        registerStateReceiver();
        checkDeviceConnection();
        checkFirstTimeScan();
        setUpBandProfile();
        initFrequencyConstants();
        setNumberPicker();
        loadChannelLists();
        initFavChannelList();
        refreshUI(currentChannel);
        setSeekButtons();
        getActivity().invalidateOptionsMenu();
    }

    /**
     * The parameter shadows the field of the same name, so callers decide which channel is drawn;
     * all three views are synced to that value.
     */
    private void refreshUI(int currentChannel) {
        Log.debug(TAG, "[refreshUI]");
        updateNumberPicker(currentChannel);
        updateChannelTitle(currentChannel);
        if (favAdapter != null) {
            ((FavRadioAdapter)favAdapter).highlightCurrentChannel(currentChannel);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.debug(TAG, "[onStop]");
        // Asks the host to rebuild the options menu when the fragment stops.
        getActivity().invalidateOptionsMenu();
    }

    // Global listener for handling all defined button events
    public View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        // Every button needs a remote connection; without one only the not-connected notice is
        // shown.
        if (!deviceManager.isRemoteConnected()) {
            MainActivity.showNotConnected(getActivity());
        } else {
            switch (v.getId()) {
                case R.id.btn_seek_next_channel:
                    // Seeking requires a completed scan, because it steps through channelList;
                    // before that the first-scan prompt opens.
                    if (!PreferencesUtils.getRadioScanDone(activity)) {
                        showFirstScanDialog();
                    } else {
                        // Seeks in the scanned list, sends the result to the device, then redraws
                        // the picker, title and highlight.
                        currentChannel = findNextChannel(channelList, currentChannel);
                        applyChannelToDevice(currentChannel);
                        refreshUI(currentChannel);
                    }
                    break;
                case R.id.btn_seek_prev_channel:
                    if (!PreferencesUtils.getRadioScanDone(activity)) {
                        showFirstScanDialog();
                    } else {
                        currentChannel = findPreviousChannel(channelList, currentChannel);
                        applyChannelToDevice(currentChannel);
                        refreshUI(currentChannel);
                    }
                    break;
                case R.id.btn_add_fav_channel:
                    try {
                        Log.debug(TAG, "adding fav channel");

                        // Add current channel to Fav list if it's not already included
                        if (!editingFavList && mDevice != null && mDevice.radioFavList != null
                                && !mDevice.radioFavList.contains(currentChannel)) {
                            // Only runs outside edit mode and only for a channel not already
                            // saved, so the list never holds duplicates.
                            mDevice.radioFavList.add(0, currentChannel); // Add to top of list

                            if (favAdapter instanceof FavRadioAdapter) {
                                ((FavRadioAdapter) favAdapter).setFavChannels(mDevice.radioFavList); // Update references
                                // The new entry at index 0 is the current channel, so index 0
                                // becomes the highlighted row.
                                selectedFavPosition = 0; // Update selected position
                                favAdapter.notifyDataSetChanged(); // Then refresh UI
                                favRecyclerView.scrollToPosition(0); // And scroll to new item
                            }
                            // Persists the list so that loadChannelLists restores it on the next
                            // onResume.
                            PreferencesUtils.saveRadioFavList(activity, mDevice.radioFavList);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case R.id.done_edit_fav_list:
                    try {
                        // Leaving edit mode turns the delete buttons off, removes the marked rows,
                        // then recomputes the highlight because the indices have shifted. Entering
                        // edit mode clears old marks and disables the add button.
                        if (favAdapter instanceof FavRadioAdapter) {
                            // Switch between normal and edit mode
                            if (((FavRadioAdapter) favAdapter).editMode) {
                                ((FavRadioAdapter) favAdapter).setEditMode(false);
                                editingFavList = false;
                                (((FavRadioAdapter)favAdapter)).deleteFavChannels();
                                ((FavRadioAdapter) favAdapter).highlightCurrentChannel(currentChannel);
                                if (addFavButton != null) {
                                    addFavButton.setEnabled(true);
                                    addFavButton.setAlpha(1f);
                                }
                            } else {
                                ((FavRadioAdapter) favAdapter).setEditMode(true);
                                editingFavList = true;
                                // Clears marks left over from a previous edit session so they
                                // cannot delete rows by mistake.
                                selectedForDeletion.clear();
                                if (addFavButton != null) {
                                    addFavButton.setEnabled(false);
                                    addFavButton.setAlpha(0.5f);
                                }
                            }
                        }

                        // Sync text descriptions with edit mode
                        if (editFavButton != null) {
                            // The button label follows editingFavList, which is set just above in
                            // both branches.
                            if (editingFavList) {
                                editFavButton.setText(R.string.end_modify_radio_fav_list);
                            } else {
                                editFavButton.setText(R.string.start_modify_radio_fav_list);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
        }
    };
}
