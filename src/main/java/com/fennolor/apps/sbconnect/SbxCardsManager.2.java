package com.fennolor.apps.sbconnect;

import android.content.Context;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.MusicHistory.MusicHistoryManager;
import com.fennolor.logic.sbxapplogic.MusicLibrary.DeviceSourceDefinition;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.util.ArrayList;

public class SbxCardsManager {

    private static boolean[] mFeatureFlag;
    private static Context appContext = null;
    private static SbxDeviceManager deviceManager = null;
    private static SbxDevice device = null;
    private static boolean initialized = false;
    private static boolean autoRefresh = true;
    private static boolean busy = false;
    // Blank text and number filled into the unused fields of a card
    private static String mProfile = "";
    private static int index = 0;
    public static int maxCards = 6;
    private static boolean cardsReady = false;

    /**
     * Static builder for the recent-items card list; every field is shared, so each call rebuilds
     * the same list in place.
     */
    public static class Recent {
        // Source type passed to the music history query
        private static int count;
        public static boolean hasRecent = false;
        public static ArrayList<RecentItemObject> items = new ArrayList<>();

        /**
         * Locks both Recent.class (static synchronized) and the items list, so a reader holding
         * items can't see a half-built list. The returned list is the shared items object, not a
         * copy.
         */
        public static synchronized ArrayList<RecentItemObject> buildItems(Context context, int mostRecentItems, int maxItems) {
            synchronized (items) {

                // With no current device the list comes back unchanged, still holding the cards
                // from the previous build.
                if (device == null)
                    return items;

                Log.d("SBConnect.SbxCardsManager", "mDevice.NAME = " + device.name);

                // Each device family below runs the same three steps: pick the history source
                // type, clear and refill the list, then append the profile and source cards. Only
                // the flag indexes, icons and extra cards differ.
                if (DeviceUtils.isKatanaOrEdge(device.name)) {
                    // Only the Texas branch sets this to true. The default branch reads it to
                    // choose the SD icon, and it never resets it, so that branch keeps whatever
                    // value the last build left.
                    cardsReady = false;
                    if (deviceManager.isRemoteConnected()) {
                        // The flags are refreshed only while a remote is connected. Otherwise the
                        // array and count from the last connected build stay in effect.
                        mFeatureFlag = deviceManager.getRemoteManager().getFeatureFlags();
                        if (mFeatureFlag != null) {
                            // Flags 0 and 1 pick the source type: both set gives 3, only 0 gives
                            // 1, only 1 gives 2, and neither falls back to 3.
                            if (mFeatureFlag[0] && mFeatureFlag[1]) {
                                count = 3;
                            } else if (mFeatureFlag[0]) {
                                count = 1;
                            } else if (mFeatureFlag[1]) {
                                count = 2;
                            } else {
                                count = 3;
                            }
                        }
                    }

                    // The list is cleared only after the flags are read, so an exception before
                    // this point leaves the old cards in place.
                    items.clear();

                    if (deviceManager.isRemoteConnected()) {
                        // A null flag array counts as "show history", so a remote that reports no
                        // flags still gets the recent section.
                        if (mFeatureFlag == null || mFeatureFlag[1] || mFeatureFlag[0]) {
                            // A section header card: blank text, with the seventh and eighth
                            // arguments set to 1 and 0.
                            items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index, 1, 0,
                                    index, mProfile, mProfile, index));
                            // The last mode decides the Shuffle All subtitle only when storageMode
                            // is neither 1 nor 2.
                            String lastMode = PreferencesUtils.getLastMode(appContext);
                            // Set Shuffle All
                            if (deviceManager != null) {
                                // storageMode 1 shows the SD subtitle and icon 0, storageMode 2
                                // shows the USB subtitle and icon 1. Any other value defers to the
                                // last mode.
                                if (device.storageMode == 1) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.sd_music), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[0], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                } else if (device.storageMode == 2) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.usb_playback), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[1], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                } else if (lastMode.equalsIgnoreCase("SBConnect.SDPlaybackFragment")) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.sd_music), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[0], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                } else {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.usb_playback), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[1], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                }
                            }

                            try {
                                // The device name is wrapped in single quotes before it is passed
                                // as the history key.
                                String[][] musicEntry = MusicHistoryManager.getHistory("'" + device.name + "'", appContext,
                                        mostRecentItems, count);

                                if (musicEntry != null) {
                                    Log.d("SBConnect.SbxCardsManager", "musicEntry.length " + String.valueOf(musicEntry.length));

                                    // With fewer rows than requested, the rows are shown and blank
                                    // cards pad the section. Otherwise exactly mostRecentItems
                                    // rows are shown with no padding.
                                    if (musicEntry.length < mostRecentItems) {
                                        for (int i = 0; i < musicEntry.length; i++) {
                                            // Column 3 holds the mode id, column 2 is parsed for
                                            // the background and an int field, and column 4 is
                                            // parsed as an int. A non-numeric value throws and is
                                            // caught below, leaving the cards added so far.
                                            int modeId = Integer.parseInt(musicEntry[i][3]);
                                            // Only SD and USB modes make a card. Rows with any
                                            // other mode are dropped, yet they still count toward
                                            // musicEntry.length in the padding sum.
                                            if (modeId == DeviceSourceDefinition.MODES.SD_1.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_2.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_3.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_4.getValue()) {
                                                items.add(new RecentItemObject(musicEntry[i][0], musicEntry[i][1],
                                                        getCardDisplayName(musicEntry[i][0]),
                                                        getBackgroundResId(Integer.parseInt(musicEntry[i][2])),
                                                        sourceIconResIds[0], Integer.parseInt(musicEntry[i][2]), 1, 1,
                                                        Integer.parseInt(musicEntry[i][4]), musicEntry[i][5],
                                                        musicEntry[i][6], modeId));
                                            } else if (modeId == DeviceSourceDefinition.MODES.USB_1.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.USB_2.getValue()) {
                                                items.add(new RecentItemObject(musicEntry[i][0], musicEntry[i][1],
                                                        getCardDisplayName(musicEntry[i][0]),
                                                        getBackgroundResId(Integer.parseInt(musicEntry[i][2])),
                                                        sourceIconResIds[1], Integer.parseInt(musicEntry[i][2]), 1, 1,
                                                        Integer.parseInt(musicEntry[i][4]), musicEntry[i][5],
                                                        musicEntry[i][6], modeId));
                                            }
                                        }

                                        // Padding rule. Let half = (mostRecentItems + 1) / 2 - 1.
                                        // Up to half rows pads to maxItems - length - 1, otherwise
                                        // to mostRecentItems - length. With mostRecentItems 6 and
                                        // maxItems 8, half is 2: one row gives 8 - 1 - 1 = 6
                                        // blanks, and four rows give 6 - 4 = 2.
                                        int loop = (musicEntry.length <= (mostRecentItems + 1) / 2 - 1)
                                                ? (maxItems - musicEntry.length - 1) : (mostRecentItems - musicEntry.length);
                                        // A zero or negative loop adds no blanks.
                                        for (int i = 0; i < loop; i++) {
                                            // A filler card, marked by the values 2 and 1 in the
                                            // seventh and eighth arguments.
                                            items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index,
                                                    2, 1, index, mProfile, mProfile, index));
                                        }
                                    } else {
                                        // History is queried a second time here. Reading the first
                                        // mostRecentItems rows assumes the second result is at
                                        // least that long; a shorter or null result throws, and
                                        // the catch below swallows it.
                                        String[][] recentEntries = MusicHistoryManager.getHistory("'" + device.name + "'",
                                                appContext, mostRecentItems, count);
                                        for (int i = 0; i < mostRecentItems; i++) {
                                            int modeId = Integer.parseInt(recentEntries[i][3]);
                                            if (modeId == DeviceSourceDefinition.MODES.SD_1.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_2.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_3.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_4.getValue()) {
                                                items.add(new RecentItemObject(recentEntries[i][0], recentEntries[i][1],
                                                        getCardDisplayName(recentEntries[i][0]),
                                                        getBackgroundResId(Integer.parseInt(recentEntries[i][2])),
                                                        sourceIconResIds[0], Integer.parseInt(recentEntries[i][2]), 1, 1,
                                                        Integer.parseInt(recentEntries[i][4]), recentEntries[i][5],
                                                        recentEntries[i][6], modeId));
                                            } else if (modeId == DeviceSourceDefinition.MODES.USB_1.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.USB_2.getValue()) {
                                                items.add(new RecentItemObject(recentEntries[i][0], recentEntries[i][1],
                                                        getCardDisplayName(recentEntries[i][0]),
                                                        getBackgroundResId(Integer.parseInt(recentEntries[i][2])),
                                                        sourceIconResIds[1], Integer.parseInt(recentEntries[i][2]), 1, 1,
                                                        Integer.parseInt(recentEntries[i][4]), recentEntries[i][5],
                                                        recentEntries[i][6], modeId));
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Any failure while reading history is only logged, so the list
                                // keeps the cards added before the failure.
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Without a remote connection, history is looked up under the last saved
                        // device's name instead of the live one.
                        items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index, 1, 0,
                                index, mProfile, mProfile, index));
                        try {
                            // The second argument 3 is passed here as the source type, whatever
                            // count currently holds.
                            long historyCount = MusicHistoryManager.getHistoryCount("'"
                                    + com.fennolor.logic.sbxapplogic.PreferencesUtils.getLastDevice(appContext).name
                                    + "'", 3, appContext);
                            String[][] musicEntry = MusicHistoryManager.getHistory("'"
                                    + com.fennolor.logic.sbxapplogic.PreferencesUtils.getLastDevice(appContext).name
                                    + "'", appContext, mostRecentItems, count);
                            Log.d("SBConnect.SbxCardsManager", "count : " + historyCount);
                            // Shuffle All is added only when history has rows and the count is
                            // nonzero.
                            if (musicEntry != null && historyCount != 0L) {
                                String lastMode = PreferencesUtils.getLastMode(appContext);
                                if (device.storageMode == 1) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.sd_music), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[0], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                } else if (device.storageMode == 2) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.usb_playback), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[1], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                } else if (lastMode.equalsIgnoreCase("SBConnect.SDPlaybackFragment")) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.sd_music), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[0], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                } else {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.usb_playback), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[1], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                }
                            }
                            if (musicEntry != null && historyCount != 0L) {
                                Log.d("SBConnect.SbxCardsManager", "musicEntry.length " + String.valueOf(musicEntry.length));
                                if (musicEntry.length < mostRecentItems) {
                                    for (int i = 0; i < musicEntry.length; i++) {
                                        int modeId = Integer.parseInt(musicEntry[i][3]);
                                        if (modeId == DeviceSourceDefinition.MODES.SD_1.getValue()
                                                || modeId == DeviceSourceDefinition.MODES.SD_2.getValue()
                                                || modeId == DeviceSourceDefinition.MODES.SD_3.getValue()
                                                || modeId == DeviceSourceDefinition.MODES.SD_4.getValue()) {
                                            items.add(new RecentItemObject(musicEntry[i][0], musicEntry[i][1],
                                                    getCardDisplayName(musicEntry[i][0]),
                                                    getBackgroundResId(Integer.parseInt(musicEntry[i][2])),
                                                    sourceIconResIds[0], Integer.parseInt(musicEntry[i][2]), 1, 1,
                                                    Integer.parseInt(musicEntry[i][4]), musicEntry[i][5],
                                                    musicEntry[i][6], modeId));
                                        } else if (modeId == DeviceSourceDefinition.MODES.USB_1.getValue()
                                                || modeId == DeviceSourceDefinition.MODES.USB_2.getValue()) {
                                            items.add(new RecentItemObject(musicEntry[i][0], musicEntry[i][1],
                                                    getCardDisplayName(musicEntry[i][0]),
                                                    getBackgroundResId(Integer.parseInt(musicEntry[i][2])),
                                                    sourceIconResIds[1], Integer.parseInt(musicEntry[i][2]), 1, 1,
                                                    Integer.parseInt(musicEntry[i][4]), musicEntry[i][5],
                                                    musicEntry[i][6], modeId));
                                        }
                                    }
                                    // Same padding rule as the connected path, with the chosen
                                    // branch logged.
                                    int loop;
                                    if (musicEntry.length <= (mostRecentItems + 1) / 2 - 1) {
                                        loop = maxItems - musicEntry.length - 1;
                                        Log.d("SBConnect.SbxCardsManager", "card manager 1 " + loop);
                                    } else {
                                        loop = mostRecentItems - musicEntry.length;
                                        Log.d("SBConnect.SbxCardsManager", "card manager 2 " + loop);
                                    }
                                    for (int i = 0; i < loop; i++) {
                                        items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index,
                                                2, 1, index, mProfile, mProfile, index));
                                    }
                                } else {
                                    // This re-query uses device.name, not the last saved device's
                                    // name used for the queries above.
                                    String[][] recentEntries = MusicHistoryManager.getHistory("'" + device.name + "'",
                                            appContext, mostRecentItems, count);
                                    // Guarded here: a null result or a nonpositive mostRecentItems
                                    // adds no rows.
                                    if (mostRecentItems > 0 && recentEntries != null) {
                                        for (int i = 0; i < mostRecentItems; i++) {
                                            int modeId = Integer.parseInt(recentEntries[i][3]);
                                            if (modeId == DeviceSourceDefinition.MODES.SD_1.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_2.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_3.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_4.getValue()) {
                                                items.add(new RecentItemObject(recentEntries[i][0], recentEntries[i][1],
                                                        getCardDisplayName(recentEntries[i][0]),
                                                        getBackgroundResId(Integer.parseInt(recentEntries[i][2])),
                                                        sourceIconResIds[0], Integer.parseInt(recentEntries[i][2]), 1, 1,
                                                        Integer.parseInt(recentEntries[i][4]), recentEntries[i][5],
                                                        recentEntries[i][6], modeId));
                                            } else if (modeId == DeviceSourceDefinition.MODES.USB_1.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.USB_2.getValue()) {
                                                items.add(new RecentItemObject(recentEntries[i][0], recentEntries[i][1],
                                                        getCardDisplayName(recentEntries[i][0]),
                                                        getBackgroundResId(Integer.parseInt(recentEntries[i][2])),
                                                        sourceIconResIds[1], Integer.parseInt(recentEntries[i][2]), 1, 1,
                                                        Integer.parseInt(recentEntries[i][4]), recentEntries[i][5],
                                                        recentEntries[i][6], modeId));
                                            }
                                        }
                                    }
                                }
                            } else {
                                // With no offline history, a plain Shuffle All card is still shown
                                // with the SD subtitle and no source icon.
                                items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                        context.getResources().getString(R.string.sd_music), mProfile,
                                        getBackgroundResId(19), index, index, 1, 5, index, mProfile, mProfile, index));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Offline only: a header card (8th argument 6) followed by the three built-in
                    // profile cards.
                    if (!deviceManager.isRemoteConnected()) {
                        items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index, 1, 6,
                                index, mProfile, mProfile, index));
                        // The icon index comes from SbxProfileMainCards.findIndexByKey, with 0
                        // passed as the third argument.
                        items.add(new RecentItemObject(context.getResources().getString(R.string.neutral_profile),
                                mProfile, mProfile, gameIconResIds[SbxProfileMainCards.findIndexByKey(context, "Neutral", 0)],
                                index, index, 1, 7, index, mProfile, "card_", index));
                        items.add(new RecentItemObject(context.getResources().getString(R.string.gaming_profile),
                                mProfile, mProfile, gameIconResIds[SbxProfileMainCards.findIndexByKey(context, "Gaming", 0)],
                                index, index, 1, 7, index, mProfile, "card_", index));
                        items.add(new RecentItemObject(context.getResources().getString(R.string.concert_profile),
                                mProfile, mProfile, gameIconResIds[SbxProfileMainCards.findIndexByKey(context, "Concert", 0)],
                                index, index, 1, 7, index, mProfile, "card_", index));
                    }

                    // Source cards: a header (8th argument 2), then Bluetooth, which is always
                    // shown.
                    if (deviceManager.isRemoteConnected()) {
                        try {
                            items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index, 1, 2,
                                    index, mProfile, mProfile, index));
                            items.add(new RecentItemObject(context.getResources().getString(R.string.bluetooth),
                                    mProfile, mProfile, sourceIconResIds[2], index, index, 1, 3, index, mProfile,
                                    "card_", index));
                            // With a null flag array, only the header and Bluetooth cards are
                            // added.
                            if (mFeatureFlag != null) {
                                // Flag 2 picks the AUX card state: set gives 1, clear gives 3.
                                if (mFeatureFlag[2]) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.aux_playback),
                                            mProfile, mProfile, sourceIconResIds[3], index, index, 1, 3, index, mProfile,
                                            "card_", index));
                                } else {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.aux_playback),
                                            mProfile, mProfile, sourceIconResIds[3], index, index, 3, 3, index, mProfile,
                                            "card_", index));
                                }
                                // Flag 3 picks the USB speaker card state: set gives 1, clear
                                // gives 2.
                                if (mFeatureFlag[3]) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.usb_speaker),
                                            mProfile, mProfile, sourceIconResIds[4], index, index, 1, 3, index, mProfile,
                                            "card_", index));
                                } else {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.usb_speaker),
                                            mProfile, mProfile, sourceIconResIds[4], index, index, 2, 3, index, mProfile,
                                            "card_", index));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Offline, every source card is shown in state 1, because no flags can be
                        // read.
                        items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index, 1, 2,
                                index, mProfile, mProfile, index));
                        items.add(new RecentItemObject(context.getResources().getString(R.string.bluetooth),
                                mProfile, mProfile, sourceIconResIds[2], index, index, 1, 3, index, mProfile,
                                "card_", index));
                        items.add(new RecentItemObject(context.getResources().getString(R.string.aux_playback),
                                mProfile, mProfile, sourceIconResIds[3], index, index, 1, 3, index, mProfile,
                                "card_", index));
                        items.add(new RecentItemObject(context.getResources().getString(R.string.usb_speaker),
                                mProfile, mProfile, sourceIconResIds[4], index, index, 1, 3, index, mProfile,
                                "card_", index));
                    }

                } else if (DeviceUtils.isMuvo2(device.name)) {
                    // Same layout and flag use as the previous family.
                    cardsReady = false;
                    if (deviceManager.isRemoteConnected()) {
                        mFeatureFlag = deviceManager.getRemoteManager().getFeatureFlags();
                        if (mFeatureFlag != null) {
                            if (mFeatureFlag[0] && mFeatureFlag[1]) {
                                count = 3;
                            } else if (mFeatureFlag[0]) {
                                count = 1;
                            } else if (mFeatureFlag[1]) {
                                count = 2;
                            } else {
                                count = 3;
                            }
                        }
                    }

                    items.clear();

                    if (deviceManager.isRemoteConnected()) {
                        if (mFeatureFlag == null || mFeatureFlag[1] || mFeatureFlag[0]) {
                            items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index, 1, 0,
                                    index, mProfile, mProfile, index));
                            String lastMode = PreferencesUtils.getLastMode(appContext);
                            // Set Shuffle All
                            if (deviceManager != null) {
                                if (device.storageMode == 1) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.sd_music), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[0], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                } else if (device.storageMode == 2) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.usb_playback), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[1], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                } else if (lastMode.equalsIgnoreCase("SBConnect.SDPlaybackFragment")) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.sd_music), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[0], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                } else {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.usb_playback), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[1], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                }
                            }

                            try {
                                String[][] musicEntry = MusicHistoryManager.getHistory("'" + device.name + "'", appContext,
                                        mostRecentItems, count);

                                if (musicEntry != null) {
                                    Log.d("SBConnect.SbxCardsManager", "musicEntry.length " + String.valueOf(musicEntry.length));

                                    if (musicEntry.length < mostRecentItems) {
                                        for (int i = 0; i < musicEntry.length; i++) {
                                            int modeId = Integer.parseInt(musicEntry[i][3]);
                                            if (modeId == DeviceSourceDefinition.MODES.SD_1.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_2.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_3.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_4.getValue()) {
                                                items.add(new RecentItemObject(musicEntry[i][0], musicEntry[i][1],
                                                        getCardDisplayName(musicEntry[i][0]),
                                                        getBackgroundResId(Integer.parseInt(musicEntry[i][2])),
                                                        sourceIconResIds[0], Integer.parseInt(musicEntry[i][2]), 1, 1,
                                                        Integer.parseInt(musicEntry[i][4]), musicEntry[i][5],
                                                        musicEntry[i][6], modeId));
                                            } else if (modeId == DeviceSourceDefinition.MODES.USB_1.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.USB_2.getValue()) {
                                                items.add(new RecentItemObject(musicEntry[i][0], musicEntry[i][1],
                                                        getCardDisplayName(musicEntry[i][0]),
                                                        getBackgroundResId(Integer.parseInt(musicEntry[i][2])),
                                                        sourceIconResIds[1], Integer.parseInt(musicEntry[i][2]), 1, 1,
                                                        Integer.parseInt(musicEntry[i][4]), musicEntry[i][5],
                                                        musicEntry[i][6], modeId));
                                            }
                                        }

                                        int loop = (musicEntry.length <= (mostRecentItems + 1) / 2 - 1)
                                                ? (maxItems - musicEntry.length - 1) : (mostRecentItems - musicEntry.length);
                                        for (int i = 0; i < loop; i++) {
                                            items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index,
                                                    2, 1, index, mProfile, mProfile, index));
                                        }
                                    } else {
                                        String[][] recentEntries = MusicHistoryManager.getHistory("'" + device.name + "'",
                                                appContext, mostRecentItems, count);
                                        for (int i = 0; i < mostRecentItems; i++) {
                                            int modeId = Integer.parseInt(recentEntries[i][3]);
                                            if (modeId == DeviceSourceDefinition.MODES.SD_1.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_2.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_3.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_4.getValue()) {
                                                items.add(new RecentItemObject(recentEntries[i][0], recentEntries[i][1],
                                                        getCardDisplayName(recentEntries[i][0]),
                                                        getBackgroundResId(Integer.parseInt(recentEntries[i][2])),
                                                        sourceIconResIds[0], Integer.parseInt(recentEntries[i][2]), 1, 1,
                                                        Integer.parseInt(recentEntries[i][4]), recentEntries[i][5],
                                                        recentEntries[i][6], modeId));
                                            } else if (modeId == DeviceSourceDefinition.MODES.USB_1.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.USB_2.getValue()) {
                                                items.add(new RecentItemObject(recentEntries[i][0], recentEntries[i][1],
                                                        getCardDisplayName(recentEntries[i][0]),
                                                        getBackgroundResId(Integer.parseInt(recentEntries[i][2])),
                                                        sourceIconResIds[1], Integer.parseInt(recentEntries[i][2]), 1, 1,
                                                        Integer.parseInt(recentEntries[i][4]), recentEntries[i][5],
                                                        recentEntries[i][6], modeId));
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index, 1, 0,
                                index, mProfile, mProfile, index));
                        try {
                            long historyCount = MusicHistoryManager.getHistoryCount("'"
                                    + com.fennolor.logic.sbxapplogic.PreferencesUtils.getLastDevice(appContext).name
                                    + "'", 3, appContext);
                            String[][] musicEntry = MusicHistoryManager.getHistory("'"
                                    + com.fennolor.logic.sbxapplogic.PreferencesUtils.getLastDevice(appContext).name
                                    + "'", appContext, mostRecentItems, count);
                            Log.d("SBConnect.SbxCardsManager", "count : " + historyCount);
                            if (musicEntry != null && historyCount != 0L) {
                                String lastMode = PreferencesUtils.getLastMode(appContext);
                                if (device.storageMode == 1) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.sd_music), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[0], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                } else if (device.storageMode == 2) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.usb_playback), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[1], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                } else if (lastMode.equalsIgnoreCase("SBConnect.SDPlaybackFragment")) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.sd_music), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[0], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                } else {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.usb_playback), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[1], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                }
                            }
                            if (musicEntry != null && historyCount != 0L) {
                                Log.d("SBConnect.SbxCardsManager", "musicEntry.length " + String.valueOf(musicEntry.length));
                                if (musicEntry.length < mostRecentItems) {
                                    for (int i = 0; i < musicEntry.length; i++) {
                                        int modeId = Integer.parseInt(musicEntry[i][3]);
                                        if (modeId == DeviceSourceDefinition.MODES.SD_1.getValue()
                                                || modeId == DeviceSourceDefinition.MODES.SD_2.getValue()
                                                || modeId == DeviceSourceDefinition.MODES.SD_3.getValue()
                                                || modeId == DeviceSourceDefinition.MODES.SD_4.getValue()) {
                                            items.add(new RecentItemObject(musicEntry[i][0], musicEntry[i][1],
                                                    getCardDisplayName(musicEntry[i][0]),
                                                    getBackgroundResId(Integer.parseInt(musicEntry[i][2])),
                                                    sourceIconResIds[0], Integer.parseInt(musicEntry[i][2]), 1, 1,
                                                    Integer.parseInt(musicEntry[i][4]), musicEntry[i][5],
                                                    musicEntry[i][6], modeId));
                                        } else if (modeId == DeviceSourceDefinition.MODES.USB_1.getValue()
                                                || modeId == DeviceSourceDefinition.MODES.USB_2.getValue()) {
                                            items.add(new RecentItemObject(musicEntry[i][0], musicEntry[i][1],
                                                    getCardDisplayName(musicEntry[i][0]),
                                                    getBackgroundResId(Integer.parseInt(musicEntry[i][2])),
                                                    sourceIconResIds[1], Integer.parseInt(musicEntry[i][2]), 1, 1,
                                                    Integer.parseInt(musicEntry[i][4]), musicEntry[i][5],
                                                    musicEntry[i][6], modeId));
                                        }
                                    }
                                    int loop;
                                    if (musicEntry.length <= (mostRecentItems + 1) / 2 - 1) {
                                        loop = maxItems - musicEntry.length - 1;
                                        Log.d("SBConnect.SbxCardsManager", "card manager 1 " + loop);
                                    } else {
                                        loop = mostRecentItems - musicEntry.length;
                                        Log.d("SBConnect.SbxCardsManager", "card manager 2 " + loop);
                                    }
                                    for (int i = 0; i < loop; i++) {
                                        items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index,
                                                2, 1, index, mProfile, mProfile, index));
                                    }
                                } else {
                                    String[][] recentEntries = MusicHistoryManager.getHistory("'" + device.name + "'",
                                            appContext, mostRecentItems, count);
                                    if (mostRecentItems > 0 && recentEntries != null) {
                                        for (int i = 0; i < mostRecentItems; i++) {
                                            int modeId = Integer.parseInt(recentEntries[i][3]);
                                            if (modeId == DeviceSourceDefinition.MODES.SD_1.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_2.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_3.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_4.getValue()) {
                                                items.add(new RecentItemObject(recentEntries[i][0], recentEntries[i][1],
                                                        getCardDisplayName(recentEntries[i][0]),
                                                        getBackgroundResId(Integer.parseInt(recentEntries[i][2])),
                                                        sourceIconResIds[0], Integer.parseInt(recentEntries[i][2]), 1, 1,
                                                        Integer.parseInt(recentEntries[i][4]), recentEntries[i][5],
                                                        recentEntries[i][6], modeId));
                                            } else if (modeId == DeviceSourceDefinition.MODES.USB_1.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.USB_2.getValue()) {
                                                items.add(new RecentItemObject(recentEntries[i][0], recentEntries[i][1],
                                                        getCardDisplayName(recentEntries[i][0]),
                                                        getBackgroundResId(Integer.parseInt(recentEntries[i][2])),
                                                        sourceIconResIds[1], Integer.parseInt(recentEntries[i][2]), 1, 1,
                                                        Integer.parseInt(recentEntries[i][4]), recentEntries[i][5],
                                                        recentEntries[i][6], modeId));
                                            }
                                        }
                                    }
                                }
                            } else {
                                items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                        context.getResources().getString(R.string.sd_music), mProfile,
                                        getBackgroundResId(19), index, index, 1, 5, index, mProfile, mProfile, index));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (!deviceManager.isRemoteConnected()) {
                        items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index, 1, 6,
                                index, mProfile, mProfile, index));
                        items.add(new RecentItemObject(context.getResources().getString(R.string.neutral_profile),
                                mProfile, mProfile, gameIconResIds[SbxProfileMainCards.findIndexByKey(context, "Neutral", 0)],
                                index, index, 1, 7, index, mProfile, "card_", index));
                        items.add(new RecentItemObject(context.getResources().getString(R.string.gaming_profile),
                                mProfile, mProfile, gameIconResIds[SbxProfileMainCards.findIndexByKey(context, "Gaming", 0)],
                                index, index, 1, 7, index, mProfile, "card_", index));
                        items.add(new RecentItemObject(context.getResources().getString(R.string.concert_profile),
                                mProfile, mProfile, gameIconResIds[SbxProfileMainCards.findIndexByKey(context, "Concert", 0)],
                                index, index, 1, 7, index, mProfile, "card_", index));
                    }

                    if (deviceManager.isRemoteConnected()) {
                        try {
                            items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index, 1, 2,
                                    index, mProfile, mProfile, index));
                            items.add(new RecentItemObject(context.getResources().getString(R.string.bluetooth),
                                    mProfile, mProfile, sourceIconResIds[2], index, index, 1, 3, index, mProfile,
                                    "card_", index));
                            if (mFeatureFlag != null) {
                                if (mFeatureFlag[2]) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.aux_playback),
                                            mProfile, mProfile, sourceIconResIds[3], index, index, 1, 3, index, mProfile,
                                            "card_", index));
                                } else {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.aux_playback),
                                            mProfile, mProfile, sourceIconResIds[3], index, index, 3, 3, index, mProfile,
                                            "card_", index));
                                }
                                if (mFeatureFlag[3]) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.usb_speaker),
                                            mProfile, mProfile, sourceIconResIds[4], index, index, 1, 3, index, mProfile,
                                            "card_", index));
                                } else {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.usb_speaker),
                                            mProfile, mProfile, sourceIconResIds[4], index, index, 2, 3, index, mProfile,
                                            "card_", index));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index, 1, 2,
                                index, mProfile, mProfile, index));
                        items.add(new RecentItemObject(context.getResources().getString(R.string.bluetooth),
                                mProfile, mProfile, sourceIconResIds[2], index, index, 1, 3, index, mProfile,
                                "card_", index));
                        items.add(new RecentItemObject(context.getResources().getString(R.string.aux_playback),
                                mProfile, mProfile, sourceIconResIds[3], index, index, 1, 3, index, mProfile,
                                "card_", index));
                        items.add(new RecentItemObject(context.getResources().getString(R.string.usb_speaker),
                                mProfile, mProfile, sourceIconResIds[4], index, index, 1, 3, index, mProfile,
                                "card_", index));
                    }

                } else if (DeviceUtils.isChrono(device.name)) {
                    // This family uses only flag 0 for the source type: set gives 5, clear gives
                    // 6.
                    cardsReady = false;
                    if (deviceManager.isRemoteConnected()) {
                        mFeatureFlag = deviceManager.getRemoteManager().getFeatureFlags();
                        if (mFeatureFlag != null) {
                            if (mFeatureFlag[0]) {
                                count = 5;
                            } else {
                                count = 6;
                                Log.d("SBConnect.SbxCardsManager", "sourceType RADIO_ONLY_FLAG ");
                            }
                        }
                    }

                    items.clear();

                    if (deviceManager.isRemoteConnected()) {
                        // With flags 0 and 1 both clear, history is shown only when hasRecent is
                        // set. The Shuffle All card here is built with state 3 instead of 1.
                        if (mFeatureFlag != null && !mFeatureFlag[1] && !mFeatureFlag[0]) {
                            if (hasRecent) {
                                items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index, 1, 0,
                                        index, mProfile, mProfile, index));
                                items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                        context.getResources().getString(R.string.sd_music), mProfile,
                                        getBackgroundResId(19), sourceIconResIds[0], index, 3, 5, index, mProfile,
                                        mProfile, index));
                                try {
                                    String[][] musicEntry = MusicHistoryManager.getHistory("'" + device.name + "'",
                                            appContext, mostRecentItems, count);
                                    if (musicEntry != null) {
                                        Log.d("SBConnect.SbxCardsManager",
                                                "musicEntry.length " + String.valueOf(musicEntry.length));
                                        if (musicEntry.length < mostRecentItems) {
                                            for (int i = 0; i < musicEntry.length; i++) {
                                                int modeId = Integer.parseInt(musicEntry[i][3]);
                                                if (modeId == DeviceSourceDefinition.MODES.SD_1.getValue()
                                                        || modeId == DeviceSourceDefinition.MODES.SD_2.getValue()
                                                        || modeId == DeviceSourceDefinition.MODES.SD_3.getValue()
                                                        || modeId == DeviceSourceDefinition.MODES.SD_4.getValue()) {
                                                    items.add(new RecentItemObject(musicEntry[i][0], musicEntry[i][1],
                                                            getCardDisplayName(musicEntry[i][0]),
                                                            getBackgroundResId(Integer.parseInt(musicEntry[i][2])),
                                                            sourceIconResIds[0], Integer.parseInt(musicEntry[i][2]), 1, 1,
                                                            Integer.parseInt(musicEntry[i][4]), musicEntry[i][5],
                                                            musicEntry[i][6], modeId));
                                                } else if (modeId == DeviceSourceDefinition.MODES.USB_1.getValue()
                                                        || modeId == DeviceSourceDefinition.MODES.USB_2.getValue()) {
                                                    items.add(new RecentItemObject(musicEntry[i][0], musicEntry[i][1],
                                                            getCardDisplayName(musicEntry[i][0]),
                                                            getBackgroundResId(Integer.parseInt(musicEntry[i][2])),
                                                            sourceIconResIds[1], Integer.parseInt(musicEntry[i][2]), 1, 1,
                                                            Integer.parseInt(musicEntry[i][4]), musicEntry[i][5],
                                                            musicEntry[i][6], modeId));
                                                } else if (modeId == DeviceSourceDefinition.MODES.RADIO.getValue()) {
                                                    // Radio rows get a single-space display name and
                                                    // icon 0 instead of a source icon.
                                                    items.add(new RecentItemObject(musicEntry[i][0], musicEntry[i][1], " ",
                                                            getBackgroundResId(Integer.parseInt(musicEntry[i][2])), 0,
                                                            Integer.parseInt(musicEntry[i][2]), 1, 1,
                                                            Integer.parseInt(musicEntry[i][4]), musicEntry[i][5],
                                                            musicEntry[i][6], modeId));
                                                }
                                            }
                                            int loop = (musicEntry.length <= (mostRecentItems + 1) / 2 - 1)
                                                    ? (maxItems - musicEntry.length - 1) : (mostRecentItems - musicEntry.length);
                                            for (int i = 0; i < loop; i++) {
                                                items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index,
                                                        index, 2, 1, index, mProfile, mProfile, index));
                                            }
                                        } else {
                                            String[][] recentEntries = MusicHistoryManager.getHistory("'" + device.name
                                                    + "'", appContext, mostRecentItems, count);
                                            for (int i = 0; i < mostRecentItems; i++) {
                                                int modeId = Integer.parseInt(recentEntries[i][3]);
                                                if (modeId == DeviceSourceDefinition.MODES.SD_1.getValue()
                                                        || modeId == DeviceSourceDefinition.MODES.SD_2.getValue()
                                                        || modeId == DeviceSourceDefinition.MODES.SD_3.getValue()
                                                        || modeId == DeviceSourceDefinition.MODES.SD_4.getValue()) {
                                                    items.add(new RecentItemObject(recentEntries[i][0], recentEntries[i][1],
                                                            getCardDisplayName(recentEntries[i][0]),
                                                            getBackgroundResId(Integer.parseInt(recentEntries[i][2])),
                                                            sourceIconResIds[0], Integer.parseInt(recentEntries[i][2]), 1, 1,
                                                            Integer.parseInt(recentEntries[i][4]), recentEntries[i][5],
                                                            recentEntries[i][6], modeId));
                                                } else if (modeId == DeviceSourceDefinition.MODES.USB_1.getValue()
                                                        || modeId == DeviceSourceDefinition.MODES.USB_2.getValue()) {
                                                    items.add(new RecentItemObject(recentEntries[i][0], recentEntries[i][1],
                                                            getCardDisplayName(recentEntries[i][0]),
                                                            getBackgroundResId(Integer.parseInt(recentEntries[i][2])),
                                                            sourceIconResIds[1], Integer.parseInt(recentEntries[i][2]), 1, 1,
                                                            Integer.parseInt(recentEntries[i][4]), recentEntries[i][5],
                                                            recentEntries[i][6], modeId));
                                                } else if (modeId == DeviceSourceDefinition.MODES.RADIO.getValue()) {
                                                    items.add(new RecentItemObject(recentEntries[i][0], recentEntries[i][1],
                                                            " ", getBackgroundResId(Integer.parseInt(recentEntries[i][2])), 0,
                                                            Integer.parseInt(recentEntries[i][2]), 1, 1,
                                                            Integer.parseInt(recentEntries[i][4]), recentEntries[i][5],
                                                            recentEntries[i][6], modeId));
                                                }
                                            }
                                        }
                                    } else {
                                        Log.d("SBConnect.SbxCardsManager", "musicEntry is null");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // In every other flag case, including a null array, this family uses
                            // the normal Shuffle All plus history layout.
                            items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index, 1, 0,
                                    index, mProfile, mProfile, index));
                            String lastMode = PreferencesUtils.getLastMode(appContext);
                            if (deviceManager != null) {
                                if (device.storageMode == 1) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.sd_music), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[0], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                } else if (device.storageMode == 2) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.usb_playback), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[1], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                } else if (lastMode.equalsIgnoreCase("SBConnect.SDPlaybackFragment")) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.sd_music), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[0], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                } else {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.usb_playback), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[1], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                }
                            }
                            try {
                                String[][] musicEntry = MusicHistoryManager.getHistory("'" + device.name + "'", appContext,
                                        mostRecentItems, count);
                                if (musicEntry != null) {
                                    Log.d("SBConnect.SbxCardsManager", "musicEntry.length " + String.valueOf(musicEntry.length));
                                    if (musicEntry.length < mostRecentItems) {
                                        for (int i = 0; i < musicEntry.length; i++) {
                                            int modeId = Integer.parseInt(musicEntry[i][3]);
                                            if (modeId == DeviceSourceDefinition.MODES.SD_1.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_2.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_3.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_4.getValue()) {
                                                items.add(new RecentItemObject(musicEntry[i][0], musicEntry[i][1],
                                                        getCardDisplayName(musicEntry[i][0]),
                                                        getBackgroundResId(Integer.parseInt(musicEntry[i][2])),
                                                        sourceIconResIds[0], Integer.parseInt(musicEntry[i][2]), 1, 1,
                                                        Integer.parseInt(musicEntry[i][4]), musicEntry[i][5],
                                                        musicEntry[i][6], modeId));
                                            } else if (modeId == DeviceSourceDefinition.MODES.USB_1.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.USB_2.getValue()) {
                                                items.add(new RecentItemObject(musicEntry[i][0], musicEntry[i][1],
                                                        getCardDisplayName(musicEntry[i][0]),
                                                        getBackgroundResId(Integer.parseInt(musicEntry[i][2])),
                                                        sourceIconResIds[1], Integer.parseInt(musicEntry[i][2]), 1, 1,
                                                        Integer.parseInt(musicEntry[i][4]), musicEntry[i][5],
                                                        musicEntry[i][6], modeId));
                                            } else if (modeId == DeviceSourceDefinition.MODES.RADIO.getValue()) {
                                                items.add(new RecentItemObject(musicEntry[i][0], musicEntry[i][1], " ",
                                                        getBackgroundResId(Integer.parseInt(musicEntry[i][2])), 0,
                                                        Integer.parseInt(musicEntry[i][2]), 1, 1,
                                                        Integer.parseInt(musicEntry[i][4]), musicEntry[i][5],
                                                        musicEntry[i][6], modeId));
                                            }
                                        }
                                        int loop = (musicEntry.length <= (mostRecentItems + 1) / 2 - 1)
                                                ? (maxItems - musicEntry.length - 1) : (mostRecentItems - musicEntry.length);
                                        for (int i = 0; i < loop; i++) {
                                            items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index,
                                                    2, 1, index, mProfile, mProfile, index));
                                        }
                                    } else {
                                        String[][] recentEntries = MusicHistoryManager.getHistory("'" + device.name + "'",
                                                appContext, mostRecentItems, count);
                                        for (int i = 0; i < mostRecentItems; i++) {
                                            int modeId = Integer.parseInt(recentEntries[i][3]);
                                            if (modeId == DeviceSourceDefinition.MODES.SD_1.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_2.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_3.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_4.getValue()) {
                                                items.add(new RecentItemObject(recentEntries[i][0], recentEntries[i][1],
                                                        getCardDisplayName(recentEntries[i][0]),
                                                        getBackgroundResId(Integer.parseInt(recentEntries[i][2])),
                                                        sourceIconResIds[0], Integer.parseInt(recentEntries[i][2]), 1, 1,
                                                        Integer.parseInt(recentEntries[i][4]), recentEntries[i][5],
                                                        recentEntries[i][6], modeId));
                                            } else if (modeId == DeviceSourceDefinition.MODES.USB_1.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.USB_2.getValue()) {
                                                items.add(new RecentItemObject(recentEntries[i][0], recentEntries[i][1],
                                                        getCardDisplayName(recentEntries[i][0]),
                                                        getBackgroundResId(Integer.parseInt(recentEntries[i][2])),
                                                        sourceIconResIds[1], Integer.parseInt(recentEntries[i][2]), 1, 1,
                                                        Integer.parseInt(recentEntries[i][4]), recentEntries[i][5],
                                                        recentEntries[i][6], modeId));
                                            } else if (modeId == DeviceSourceDefinition.MODES.RADIO.getValue()) {
                                                items.add(new RecentItemObject(recentEntries[i][0], recentEntries[i][1], " ",
                                                        getBackgroundResId(Integer.parseInt(recentEntries[i][2])), 0,
                                                        Integer.parseInt(recentEntries[i][2]), 1, 1,
                                                        Integer.parseInt(recentEntries[i][4]), recentEntries[i][5],
                                                        recentEntries[i][6], modeId));
                                            }
                                        }
                                    }
                                } else {
                                    Log.d("SBConnect.SbxCardsManager", "musicEntry is null");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index, 1, 0,
                                index, mProfile, mProfile, index));
                        try {
                            long historyCount = MusicHistoryManager.getHistoryCount("'"
                                    + com.fennolor.logic.sbxapplogic.PreferencesUtils.getLastDevice(appContext).name
                                    + "'", 3, appContext);
                            String[][] musicEntry = MusicHistoryManager.getHistory("'"
                                    + com.fennolor.logic.sbxapplogic.PreferencesUtils.getLastDevice(appContext).name
                                    + "'", appContext, mostRecentItems, count);
                            Log.d("SBConnect.SbxCardsManager", "count : " + historyCount);
                            if (musicEntry != null && historyCount != 0L) {
                                String lastMode = PreferencesUtils.getLastMode(appContext);
                                if (device.storageMode == 1) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.sd_music), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[0], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                } else if (device.storageMode == 2) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.usb_playback), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[1], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                } else if (lastMode.equalsIgnoreCase("SBConnect.SDPlaybackFragment")) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.sd_music), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[0], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                } else {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.usb_playback), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[1], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                }
                            }
                            if (musicEntry != null && historyCount != 0L) {
                                Log.d("SBConnect.SbxCardsManager", "musicEntry.length " + String.valueOf(musicEntry.length));
                                if (musicEntry.length < mostRecentItems) {
                                    for (int i = 0; i < musicEntry.length; i++) {
                                        int modeId = Integer.parseInt(musicEntry[i][3]);
                                        if (modeId == DeviceSourceDefinition.MODES.SD_1.getValue()
                                                || modeId == DeviceSourceDefinition.MODES.SD_2.getValue()
                                                || modeId == DeviceSourceDefinition.MODES.SD_3.getValue()
                                                || modeId == DeviceSourceDefinition.MODES.SD_4.getValue()) {
                                            items.add(new RecentItemObject(musicEntry[i][0], musicEntry[i][1],
                                                    getCardDisplayName(musicEntry[i][0]),
                                                    getBackgroundResId(Integer.parseInt(musicEntry[i][2])),
                                                    sourceIconResIds[0], Integer.parseInt(musicEntry[i][2]), 1, 1,
                                                    Integer.parseInt(musicEntry[i][4]), musicEntry[i][5],
                                                    musicEntry[i][6], modeId));
                                        } else if (modeId == DeviceSourceDefinition.MODES.USB_1.getValue()
                                                || modeId == DeviceSourceDefinition.MODES.USB_2.getValue()) {
                                            items.add(new RecentItemObject(musicEntry[i][0], musicEntry[i][1],
                                                    getCardDisplayName(musicEntry[i][0]),
                                                    getBackgroundResId(Integer.parseInt(musicEntry[i][2])),
                                                    sourceIconResIds[1], Integer.parseInt(musicEntry[i][2]), 1, 1,
                                                    Integer.parseInt(musicEntry[i][4]), musicEntry[i][5],
                                                    musicEntry[i][6], modeId));
                                        } else if (modeId == DeviceSourceDefinition.MODES.RADIO.getValue()) {
                                            items.add(new RecentItemObject(musicEntry[i][0], musicEntry[i][1], " ",
                                                    getBackgroundResId(Integer.parseInt(musicEntry[i][2])), 0,
                                                    Integer.parseInt(musicEntry[i][2]), 1, 1,
                                                    Integer.parseInt(musicEntry[i][4]), musicEntry[i][5],
                                                    musicEntry[i][6], modeId));
                                        }
                                    }
                                    int loop;
                                    if (musicEntry.length <= (mostRecentItems + 1) / 2 - 1) {
                                        loop = maxItems - musicEntry.length - 1;
                                        Log.d("SBConnect.SbxCardsManager", "card manager 1 " + loop);
                                    } else {
                                        loop = mostRecentItems - musicEntry.length;
                                        Log.d("SBConnect.SbxCardsManager", "card manager 2 " + loop);
                                    }
                                    for (int i = 0; i < loop; i++) {
                                        items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index,
                                                2, 1, index, mProfile, mProfile, index));
                                    }
                                } else {
                                    String[][] recentEntries = MusicHistoryManager.getHistory("'" + device.name + "'",
                                            appContext, mostRecentItems, count);
                                    if (mostRecentItems > 0 && recentEntries != null) {
                                        for (int i = 0; i < mostRecentItems; i++) {
                                            int modeId = Integer.parseInt(recentEntries[i][3]);
                                            if (modeId == DeviceSourceDefinition.MODES.SD_1.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_2.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_3.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_4.getValue()) {
                                                items.add(new RecentItemObject(recentEntries[i][0], recentEntries[i][1],
                                                        getCardDisplayName(recentEntries[i][0]),
                                                        getBackgroundResId(Integer.parseInt(recentEntries[i][2])),
                                                        sourceIconResIds[0], Integer.parseInt(recentEntries[i][2]), 1, 1,
                                                        Integer.parseInt(recentEntries[i][4]), recentEntries[i][5],
                                                        recentEntries[i][6], modeId));
                                            } else if (modeId == DeviceSourceDefinition.MODES.USB_1.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.USB_2.getValue()) {
                                                items.add(new RecentItemObject(recentEntries[i][0], recentEntries[i][1],
                                                        getCardDisplayName(recentEntries[i][0]),
                                                        getBackgroundResId(Integer.parseInt(recentEntries[i][2])),
                                                        sourceIconResIds[1], Integer.parseInt(recentEntries[i][2]), 1, 1,
                                                        Integer.parseInt(recentEntries[i][4]), recentEntries[i][5],
                                                        recentEntries[i][6], modeId));
                                            } else if (modeId == DeviceSourceDefinition.MODES.RADIO.getValue()) {
                                                items.add(new RecentItemObject(recentEntries[i][0], recentEntries[i][1], " ",
                                                        getBackgroundResId(Integer.parseInt(recentEntries[i][2])), 0,
                                                        Integer.parseInt(recentEntries[i][2]), 1, 1,
                                                        Integer.parseInt(recentEntries[i][4]), recentEntries[i][5],
                                                        recentEntries[i][6], modeId));
                                            }
                                        }
                                    }
                                }
                            } else {
                                items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                        context.getResources().getString(R.string.sd_music), mProfile,
                                        getBackgroundResId(19), index, index, 1, 5, index, mProfile, mProfile, index));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (!deviceManager.isRemoteConnected()) {
                        items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index, 1, 6,
                                index, mProfile, mProfile, index));
                        items.add(new RecentItemObject(context.getResources().getString(R.string.neutral_profile),
                                mProfile, mProfile, gameIconResIds[SbxProfileMainCards.findIndexByKey(context, "Neutral", 0)],
                                index, index, 1, 7, index, mProfile, "card_", index));
                        items.add(new RecentItemObject(context.getResources().getString(R.string.gaming_profile),
                                mProfile, mProfile, gameIconResIds[SbxProfileMainCards.findIndexByKey(context, "Gaming", 0)],
                                index, index, 1, 7, index, mProfile, "card_", index));
                        items.add(new RecentItemObject(context.getResources().getString(R.string.concert_profile),
                                mProfile, mProfile, gameIconResIds[SbxProfileMainCards.findIndexByKey(context, "Concert", 0)],
                                index, index, 1, 7, index, mProfile, "card_", index));
                    }

                    if (deviceManager.isRemoteConnected()) {
                        try {
                            items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index, 1, 2,
                                    index, mProfile, mProfile, index));
                            items.add(new RecentItemObject(context.getResources().getString(R.string.bluetooth),
                                    mProfile, mProfile, sourceIconResIds[2], index, index, 1, 3, index, mProfile,
                                    "card_", index));
                            if (mFeatureFlag != null) {
                                if (mFeatureFlag[2]) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.aux_playback),
                                            mProfile, mProfile, sourceIconResIds[3], index, index, 1, 3, index, mProfile,
                                            "card_", index));
                                } else {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.aux_playback),
                                            mProfile, mProfile, sourceIconResIds[3], index, index, 3, 3, index, mProfile,
                                            "card_", index));
                                }
                                // The radio card is added whenever a flag array exists, with no
                                // flag check.
                                items.add(new RecentItemObject(context.getResources().getString(R.string.radio),
                                        mProfile, mProfile, sourceIconResIds[14], index, index, 1, 3, index, mProfile,
                                        "card_", index));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index, 1, 2,
                                index, mProfile, mProfile, index));
                        items.add(new RecentItemObject(context.getResources().getString(R.string.bluetooth),
                                mProfile, mProfile, sourceIconResIds[2], index, index, 1, 3, index, mProfile,
                                "card_", index));
                        // The offline source set here omits the USB speaker card.
                        items.add(new RecentItemObject(context.getResources().getString(R.string.aux_playback),
                                mProfile, mProfile, sourceIconResIds[3], index, index, 1, 3, index, mProfile,
                                "card_", index));
                    }

                } else if (DeviceUtils.isOutlier(device.name)) {
                    cardsReady = false;
                    if (deviceManager.isRemoteConnected()) {
                        mFeatureFlag = deviceManager.getRemoteManager().getFeatureFlags();
                        // The source type changes only when flag 14 is set. Otherwise count keeps
                        // the value from any earlier build.
                        if (mFeatureFlag != null && mFeatureFlag[14]) {
                            count = 2;
                        }
                    }

                    items.clear();

                    if (deviceManager.isRemoteConnected()) {
                        // History is shown when there are no flags or when flag 14 is set.
                        if (mFeatureFlag == null || mFeatureFlag[14]) {
                            items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index, 1, 0,
                                    index, mProfile, mProfile, index));
                            String lastMode = PreferencesUtils.getLastMode(appContext);
                            if (deviceManager != null) {
                                if (device.storageMode == 1) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.sd_music), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[0], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                } else if (device.storageMode == 2) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.usb_playback), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[1], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                } else if (lastMode.equalsIgnoreCase("SBConnect.SDPlaybackFragment")) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.sd_music), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[0], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                } else {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.usb_playback), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[1], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                }
                            }
                            try {
                                String[][] musicEntry = MusicHistoryManager.getHistory("'" + device.name + "'", appContext,
                                        mostRecentItems, count);
                                if (musicEntry != null) {
                                    Log.d("SBConnect.SbxCardsManager", "musicEntry.length " + String.valueOf(musicEntry.length));
                                    if (musicEntry.length < mostRecentItems) {
                                        for (int i = 0; i < musicEntry.length; i++) {
                                            int modeId = Integer.parseInt(musicEntry[i][3]);
                                            if (modeId == DeviceSourceDefinition.MODES.SD_1.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_2.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_3.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_4.getValue()) {
                                                items.add(new RecentItemObject(musicEntry[i][0], musicEntry[i][1],
                                                        getCardDisplayName(musicEntry[i][0]),
                                                        getBackgroundResId(Integer.parseInt(musicEntry[i][2])),
                                                        sourceIconResIds[0], Integer.parseInt(musicEntry[i][2]), 1, 1,
                                                        Integer.parseInt(musicEntry[i][4]), musicEntry[i][5],
                                                        musicEntry[i][6], modeId));
                                            } else if (modeId == DeviceSourceDefinition.MODES.USB_1.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.USB_2.getValue()) {
                                                items.add(new RecentItemObject(musicEntry[i][0], musicEntry[i][1],
                                                        getCardDisplayName(musicEntry[i][0]),
                                                        getBackgroundResId(Integer.parseInt(musicEntry[i][2])),
                                                        sourceIconResIds[1], Integer.parseInt(musicEntry[i][2]), 1, 1,
                                                        Integer.parseInt(musicEntry[i][4]), musicEntry[i][5],
                                                        musicEntry[i][6], modeId));
                                            }
                                        }
                                        int loop = (musicEntry.length <= (mostRecentItems + 1) / 2 - 1)
                                                ? (maxItems - musicEntry.length - 1) : (mostRecentItems - musicEntry.length);
                                        for (int i = 0; i < loop; i++) {
                                            items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index,
                                                    2, 1, index, mProfile, mProfile, index));
                                        }
                                    } else {
                                        String[][] recentEntries = MusicHistoryManager.getHistory("'" + device.name + "'",
                                                appContext, mostRecentItems, count);
                                        for (int i = 0; i < mostRecentItems; i++) {
                                            int modeId = Integer.parseInt(recentEntries[i][3]);
                                            if (modeId == DeviceSourceDefinition.MODES.SD_1.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_2.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_3.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_4.getValue()) {
                                                items.add(new RecentItemObject(recentEntries[i][0], recentEntries[i][1],
                                                        getCardDisplayName(recentEntries[i][0]),
                                                        getBackgroundResId(Integer.parseInt(recentEntries[i][2])),
                                                        sourceIconResIds[0], Integer.parseInt(recentEntries[i][2]), 1, 1,
                                                        Integer.parseInt(recentEntries[i][4]), recentEntries[i][5],
                                                        recentEntries[i][6], modeId));
                                            } else if (modeId == DeviceSourceDefinition.MODES.USB_1.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.USB_2.getValue()) {
                                                items.add(new RecentItemObject(recentEntries[i][0], recentEntries[i][1],
                                                        getCardDisplayName(recentEntries[i][0]),
                                                        getBackgroundResId(Integer.parseInt(recentEntries[i][2])),
                                                        sourceIconResIds[1], Integer.parseInt(recentEntries[i][2]), 1, 1,
                                                        Integer.parseInt(recentEntries[i][4]), recentEntries[i][5],
                                                        recentEntries[i][6], modeId));
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index, 1, 0,
                                index, mProfile, mProfile, index));
                        try {
                            long historyCount = MusicHistoryManager.getHistoryCount("'"
                                    + com.fennolor.logic.sbxapplogic.PreferencesUtils.getLastDevice(appContext).name
                                    + "'", 3, appContext);
                            String[][] musicEntry = MusicHistoryManager.getHistory("'"
                                    + com.fennolor.logic.sbxapplogic.PreferencesUtils.getLastDevice(appContext).name
                                    + "'", appContext, mostRecentItems, count);
                            Log.d("SBConnect.SbxCardsManager", "count : " + historyCount);
                            if (musicEntry != null && historyCount != 0L) {
                                String lastMode = PreferencesUtils.getLastMode(appContext);
                                if (device.storageMode == 1) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.sd_music), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[0], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                } else if (device.storageMode == 2) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.usb_playback), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[1], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                } else if (lastMode.equalsIgnoreCase("SBConnect.SDPlaybackFragment")) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.sd_music), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[0], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                } else {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.usb_playback), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[1], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                }
                            }
                            if (musicEntry != null && historyCount != 0L) {
                                Log.d("SBConnect.SbxCardsManager", "musicEntry.length " + String.valueOf(musicEntry.length));
                                if (musicEntry.length < mostRecentItems) {
                                    for (int i = 0; i < musicEntry.length; i++) {
                                        int modeId = Integer.parseInt(musicEntry[i][3]);
                                        if (modeId == DeviceSourceDefinition.MODES.SD_1.getValue()
                                                || modeId == DeviceSourceDefinition.MODES.SD_2.getValue()
                                                || modeId == DeviceSourceDefinition.MODES.SD_3.getValue()
                                                || modeId == DeviceSourceDefinition.MODES.SD_4.getValue()) {
                                            items.add(new RecentItemObject(musicEntry[i][0], musicEntry[i][1],
                                                    getCardDisplayName(musicEntry[i][0]),
                                                    getBackgroundResId(Integer.parseInt(musicEntry[i][2])),
                                                    sourceIconResIds[0], Integer.parseInt(musicEntry[i][2]), 1, 1,
                                                    Integer.parseInt(musicEntry[i][4]), musicEntry[i][5],
                                                    musicEntry[i][6], modeId));
                                        } else if (modeId == DeviceSourceDefinition.MODES.USB_1.getValue()
                                                || modeId == DeviceSourceDefinition.MODES.USB_2.getValue()) {
                                            items.add(new RecentItemObject(musicEntry[i][0], musicEntry[i][1],
                                                    getCardDisplayName(musicEntry[i][0]),
                                                    getBackgroundResId(Integer.parseInt(musicEntry[i][2])),
                                                    sourceIconResIds[1], Integer.parseInt(musicEntry[i][2]), 1, 1,
                                                    Integer.parseInt(musicEntry[i][4]), musicEntry[i][5],
                                                    musicEntry[i][6], modeId));
                                        }
                                    }
                                    int loop;
                                    if (musicEntry.length <= (mostRecentItems + 1) / 2 - 1) {
                                        loop = maxItems - musicEntry.length - 1;
                                        Log.d("SBConnect.SbxCardsManager", "card manager 1 " + loop);
                                    } else {
                                        loop = mostRecentItems - musicEntry.length;
                                        Log.d("SBConnect.SbxCardsManager", "card manager 2 " + loop);
                                    }
                                    for (int i = 0; i < loop; i++) {
                                        items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index,
                                                2, 1, index, mProfile, mProfile, index));
                                    }
                                } else {
                                    String[][] recentEntries = MusicHistoryManager.getHistory("'" + device.name + "'",
                                            appContext, mostRecentItems, count);
                                    if (mostRecentItems > 0 && recentEntries != null) {
                                        for (int i = 0; i < mostRecentItems; i++) {
                                            int modeId = Integer.parseInt(recentEntries[i][3]);
                                            if (modeId == DeviceSourceDefinition.MODES.SD_1.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_2.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_3.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_4.getValue()) {
                                                items.add(new RecentItemObject(recentEntries[i][0], recentEntries[i][1],
                                                        getCardDisplayName(recentEntries[i][0]),
                                                        getBackgroundResId(Integer.parseInt(recentEntries[i][2])),
                                                        sourceIconResIds[0], Integer.parseInt(recentEntries[i][2]), 1, 1,
                                                        Integer.parseInt(recentEntries[i][4]), recentEntries[i][5],
                                                        recentEntries[i][6], modeId));
                                            } else if (modeId == DeviceSourceDefinition.MODES.USB_1.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.USB_2.getValue()) {
                                                items.add(new RecentItemObject(recentEntries[i][0], recentEntries[i][1],
                                                        getCardDisplayName(recentEntries[i][0]),
                                                        getBackgroundResId(Integer.parseInt(recentEntries[i][2])),
                                                        sourceIconResIds[1], Integer.parseInt(recentEntries[i][2]), 1, 1,
                                                        Integer.parseInt(recentEntries[i][4]), recentEntries[i][5],
                                                        recentEntries[i][6], modeId));
                                            }
                                        }
                                    }
                                }
                            } else {
                                items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                        context.getResources().getString(R.string.sd_music), mProfile,
                                        getBackgroundResId(19), index, index, 1, 5, index, mProfile, mProfile, index));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // This family always adds the profile header, connected or not.
                    items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index, 1, 6, index,
                            mProfile, mProfile, index));

                    if (deviceManager.isRemoteConnected()) {
                        // Profile cards come from saved preferences instead of a fixed set.
                        int profileCount = PreferencesUtils.getProfileCount(context);
                        Log.d("SBConnect.SbxCardsManager", "[SbxCardManager ] Profile count " + profileCount);
                        ArrayList profiles = new ArrayList<>();
                        // A count of zero seeds three default keys, upper-cased, in slots 1 to 3,
                        // so the walk below finds them.
                        if (profileCount == 0) {
                            PreferencesUtils.saveProfileKey(appContext, "Concert".toUpperCase(), 1);
                            PreferencesUtils.saveProfileKey(appContext, "Gaming".toUpperCase(), 2);
                            PreferencesUtils.saveProfileKey(appContext, "Neutral".toUpperCase(), 3);
                            PreferencesUtils.setProfileCount(appContext, 3);
                            profileCount = 3;
                        }
                        // The walk runs from the highest slot down, so later-saved profiles come
                        // first. Duplicate keys and anything past maxCards (6) are skipped.
                        for (; profileCount > 0; profileCount--) {
                            if (PreferencesUtils.getProfileKey(context, profileCount) != null) {
                                // The key is read a second time after the null check.
                                String profileKey = PreferencesUtils.getProfileKey(context, profileCount);
                                if (!listContains(profiles, profileKey) && profiles.size() < maxCards) {
                                    profiles.add(profileKey);
                                }
                            }
                        }
                        for (int i = 0; i < profiles.size(); i++) {
                            String profileKey = profiles.get(i).toString();
                            boolean found = false;
                            // A key matching a built-in key, ignoring case, takes that entry's
                            // title resource. Keys are not unique in the array, so a key that
                            // matches more than one entry adds one card per match.
                            for (int k = 0; k < SbxProfileMainCards.profileKeys.length; k++) {
                                if (profileKey.equalsIgnoreCase(SbxProfileMainCards.profileKeys[k])) {
                                    String title = appContext.getResources()
                                            .getString(SbxProfileMainCards.categoryTitleResIds[k]);
                                    items.add(new RecentItemObject(title, mProfile, mProfile,
                                            gameIconResIds[SbxProfileMainCards.findIndexByKey(context, profileKey, 0)],
                                            index, index, 1, 7, index, mProfile, profileKey, index));
                                    found = true;
                                }
                            }
                            // Profiles without a built-in title keep their own key as title
                            if (!found) {
                                // Icon 12 is used for every profile that matches no built-in key.
                                items.add(new RecentItemObject(profileKey, mProfile, mProfile, gameIconResIds[12],
                                        index, index, 1, 7, index, mProfile, profileKey, index));
                            }
                        }
                    } else {
                        items.add(new RecentItemObject(context.getResources().getString(R.string.neutral_profile),
                                mProfile, mProfile, gameIconResIds[SbxProfileMainCards.findIndexByKey(context, "Neutral", 0)],
                                index, index, 1, 7, index, mProfile, "card_", index));
                        items.add(new RecentItemObject(context.getResources().getString(R.string.gaming_profile),
                                mProfile, mProfile, gameIconResIds[SbxProfileMainCards.findIndexByKey(context, "Gaming", 0)],
                                index, index, 1, 7, index, mProfile, "card_", index));
                        items.add(new RecentItemObject(context.getResources().getString(R.string.concert_profile),
                                mProfile, mProfile, gameIconResIds[SbxProfileMainCards.findIndexByKey(context, "Concert", 0)],
                                index, index, 1, 7, index, mProfile, "card_", index));
                    }

                    if (deviceManager.isRemoteConnected()) {
                        try {
                            items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index, 1, 2,
                                    index, mProfile, mProfile, index));
                            items.add(new RecentItemObject(context.getResources().getString(R.string.bluetooth),
                                    mProfile, mProfile, sourceIconResIds[2], index, index, 1, 3, index, mProfile,
                                    "card_", index));
                            if (mFeatureFlag != null) {
                                // This family uses flag 5 for AUX (state 1 or 3), flag 11 for
                                // optical (1 or 3), and flag 19 for the USB speaker. The USB
                                // speaker card is left out entirely when flag 19 is clear.
                                if (mFeatureFlag[5]) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.aux_playback),
                                            mProfile, mProfile, sourceIconResIds[3], index, index, 1, 3, index, mProfile,
                                            "card_", index));
                                } else {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.aux_playback),
                                            mProfile, mProfile, sourceIconResIds[3], index, index, 3, 3, index, mProfile,
                                            "card_", index));
                                }
                                if (mFeatureFlag[11]) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.optical),
                                            mProfile, mProfile, sourceIconResIds[10], index, index, 1, 3, index, mProfile,
                                            "card_", index));
                                } else {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.optical),
                                            mProfile, mProfile, sourceIconResIds[10], index, index, 3, 3, index, mProfile,
                                            "card_", index));
                                }
                                if (mFeatureFlag[19]) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.usb_speaker),
                                            mProfile, mProfile, sourceIconResIds[4], index, index, 1, 3, index, mProfile,
                                            "card_", index));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index, 1, 2,
                                index, mProfile, mProfile, index));
                        items.add(new RecentItemObject(context.getResources().getString(R.string.bluetooth),
                                mProfile, mProfile, sourceIconResIds[2], index, index, 1, 3, index, mProfile,
                                "card_", index));
                        items.add(new RecentItemObject(context.getResources().getString(R.string.aux_playback),
                                mProfile, mProfile, sourceIconResIds[3], index, index, 1, 3, index, mProfile,
                                "card_", index));
                        items.add(new RecentItemObject(context.getResources().getString(R.string.usb_speaker),
                                mProfile, mProfile, sourceIconResIds[4], index, index, 1, 3, index, mProfile,
                                "card_", index));
                    }

                } else if (DeviceUtils.isUfo(device.name)) {
                    cardsReady = false;
                    if (deviceManager.isRemoteConnected()) {
                        mFeatureFlag = deviceManager.getRemoteManager().getFeatureFlags();
                        if (mFeatureFlag != null) {
                            Log.d("SBConnect.SbxCardsManager", "mFeatureFlag[1]  " + mFeatureFlag[1]);
                            Log.d("SBConnect.SbxCardsManager", "mFeatureFlag[2]  " + mFeatureFlag[2]);
                            Log.d("SBConnect.SbxCardsManager", "mFeatureFlag[3]  " + mFeatureFlag[3]);
                            Log.d("SBConnect.SbxCardsManager", "mFeatureFlag[4]  " + mFeatureFlag[4]);
                            Log.d("SBConnect.SbxCardsManager", "mFeatureFlag[14] " + mFeatureFlag[14]);
                            Log.d("SBConnect.SbxCardsManager", "mFeatureFlag[15] " + mFeatureFlag[15]);
                            // Let A be "flags 1 to 4 all clear" and B be "flags 14 and 15 both
                            // clear". A and B gives 3, A alone gives 2, B alone gives 1, and
                            // neither gives 3.
                            if (!mFeatureFlag[1] && !mFeatureFlag[2] && !mFeatureFlag[3] && !mFeatureFlag[4]
                                    || !mFeatureFlag[14] && !mFeatureFlag[15]) {
                                if (!mFeatureFlag[1] && !mFeatureFlag[2] && !mFeatureFlag[3] && !mFeatureFlag[4]) {
                                    if (!mFeatureFlag[14] && !mFeatureFlag[15]) {
                                        count = 3;
                                    } else {
                                        count = 2;
                                    }
                                } else {
                                    count = 1;
                                }
                            } else {
                                count = 3;
                            }
                        }
                    }

                    // This family always starts with the header card, before the connection check.
                    items.clear();
                    items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index, 1, 0,
                            index, mProfile, mProfile, index));

                    if (deviceManager.isRemoteConnected()) {
                        // With flags 0 and 1 both clear, a single "NOSOURCE" card (8th argument 4)
                        // replaces Shuffle All and history.
                        if (mFeatureFlag != null && !mFeatureFlag[1] && !mFeatureFlag[0]) {
                            items.add(new RecentItemObject("NOSOURCE", mProfile, mProfile, index, index, index, 1, 4,
                                    index, mProfile, mProfile, index));
                        } else {
                            String lastMode = PreferencesUtils.getLastMode(appContext);
                            if (deviceManager != null) {
                                if (device.storageMode == 1) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.sd_music), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[0], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                } else if (device.storageMode == 2) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.usb_playback), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[1], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                } else if (lastMode.equalsIgnoreCase("SBConnect.SDPlaybackFragment")) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.sd_music), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[0], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                } else {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.usb_playback), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[1], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                }
                            }
                            try {
                                String[][] musicEntry = MusicHistoryManager.getHistory("'" + device.name + "'", appContext,
                                        mostRecentItems, count);
                                if (musicEntry != null) {
                                    Log.d("SBConnect.SbxCardsManager", "musicEntry.length " + String.valueOf(musicEntry.length));
                                    if (musicEntry.length < mostRecentItems) {
                                        for (int i = 0; i < musicEntry.length; i++) {
                                            int modeId = Integer.parseInt(musicEntry[i][3]);
                                            if (modeId == DeviceSourceDefinition.MODES.SD_1.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_2.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_3.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_4.getValue()) {
                                                items.add(new RecentItemObject(musicEntry[i][0], musicEntry[i][1],
                                                        getCardDisplayName(musicEntry[i][0]),
                                                        getBackgroundResId(Integer.parseInt(musicEntry[i][2])),
                                                        sourceIconResIds[0], Integer.parseInt(musicEntry[i][2]), 1, 1,
                                                        Integer.parseInt(musicEntry[i][4]), musicEntry[i][5],
                                                        musicEntry[i][6], modeId));
                                            } else if (modeId == DeviceSourceDefinition.MODES.USB_1.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.USB_2.getValue()) {
                                                items.add(new RecentItemObject(musicEntry[i][0], musicEntry[i][1],
                                                        getCardDisplayName(musicEntry[i][0]),
                                                        getBackgroundResId(Integer.parseInt(musicEntry[i][2])),
                                                        sourceIconResIds[1], Integer.parseInt(musicEntry[i][2]), 1, 1,
                                                        Integer.parseInt(musicEntry[i][4]), musicEntry[i][5],
                                                        musicEntry[i][6], modeId));
                                            }
                                        }
                                        int loop = (musicEntry.length <= (mostRecentItems + 1) / 2 - 1)
                                                ? (maxItems - musicEntry.length - 1) : (mostRecentItems - musicEntry.length);
                                        for (int i = 0; i < loop; i++) {
                                            items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index,
                                                    2, 1, index, mProfile, mProfile, index));
                                        }
                                    } else {
                                        String[][] recentEntries = MusicHistoryManager.getHistory("'" + device.name + "'",
                                                appContext, mostRecentItems, count);
                                        for (int i = 0; i < mostRecentItems; i++) {
                                            int modeId = Integer.parseInt(recentEntries[i][3]);
                                            if (modeId == DeviceSourceDefinition.MODES.SD_1.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_2.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_3.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_4.getValue()) {
                                                items.add(new RecentItemObject(recentEntries[i][0], recentEntries[i][1],
                                                        getCardDisplayName(recentEntries[i][0]),
                                                        getBackgroundResId(Integer.parseInt(recentEntries[i][2])),
                                                        sourceIconResIds[0], Integer.parseInt(recentEntries[i][2]), 1, 1,
                                                        Integer.parseInt(recentEntries[i][4]), recentEntries[i][5],
                                                        recentEntries[i][6], modeId));
                                            } else if (modeId == DeviceSourceDefinition.MODES.USB_1.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.USB_2.getValue()) {
                                                items.add(new RecentItemObject(recentEntries[i][0], recentEntries[i][1],
                                                        getCardDisplayName(recentEntries[i][0]),
                                                        getBackgroundResId(Integer.parseInt(recentEntries[i][2])),
                                                        sourceIconResIds[1], Integer.parseInt(recentEntries[i][2]), 1, 1,
                                                        Integer.parseInt(recentEntries[i][4]), recentEntries[i][5],
                                                        recentEntries[i][6], modeId));
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Offline, this family adds no second header, since one was already added
                        // above.
                        try {
                            long historyCount = MusicHistoryManager.getHistoryCount("'"
                                    + com.fennolor.logic.sbxapplogic.PreferencesUtils.getLastDevice(appContext).name
                                    + "'", 3, appContext);
                            String[][] musicEntry = MusicHistoryManager.getHistory("'"
                                    + com.fennolor.logic.sbxapplogic.PreferencesUtils.getLastDevice(appContext).name
                                    + "'", appContext, mostRecentItems, count);
                            Log.d("SBConnect.SbxCardsManager", "count : " + historyCount);
                            if (musicEntry != null && historyCount != 0L) {
                                String lastMode = PreferencesUtils.getLastMode(appContext);
                                if (device.storageMode == 1) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.sd_music), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[0], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                } else if (device.storageMode == 2) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.usb_playback), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[1], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                } else if (lastMode.equalsIgnoreCase("SBConnect.SDPlaybackFragment")) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.sd_music), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[0], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                } else {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.usb_playback), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[1], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                }
                            }
                            if (musicEntry != null && historyCount != 0L) {
                                Log.d("SBConnect.SbxCardsManager", "musicEntry.length " + String.valueOf(musicEntry.length));
                                if (musicEntry.length < mostRecentItems) {
                                    for (int i = 0; i < musicEntry.length; i++) {
                                        int modeId = Integer.parseInt(musicEntry[i][3]);
                                        if (modeId == DeviceSourceDefinition.MODES.SD_1.getValue()
                                                || modeId == DeviceSourceDefinition.MODES.SD_2.getValue()
                                                || modeId == DeviceSourceDefinition.MODES.SD_3.getValue()
                                                || modeId == DeviceSourceDefinition.MODES.SD_4.getValue()) {
                                            items.add(new RecentItemObject(musicEntry[i][0], musicEntry[i][1],
                                                    getCardDisplayName(musicEntry[i][0]),
                                                    getBackgroundResId(Integer.parseInt(musicEntry[i][2])),
                                                    sourceIconResIds[0], Integer.parseInt(musicEntry[i][2]), 1, 1,
                                                    Integer.parseInt(musicEntry[i][4]), musicEntry[i][5],
                                                    musicEntry[i][6], modeId));
                                        } else if (modeId == DeviceSourceDefinition.MODES.USB_1.getValue()
                                                || modeId == DeviceSourceDefinition.MODES.USB_2.getValue()) {
                                            items.add(new RecentItemObject(musicEntry[i][0], musicEntry[i][1],
                                                    getCardDisplayName(musicEntry[i][0]),
                                                    getBackgroundResId(Integer.parseInt(musicEntry[i][2])),
                                                    sourceIconResIds[1], Integer.parseInt(musicEntry[i][2]), 1, 1,
                                                    Integer.parseInt(musicEntry[i][4]), musicEntry[i][5],
                                                    musicEntry[i][6], modeId));
                                        }
                                    }
                                    int loop;
                                    if (musicEntry.length <= (mostRecentItems + 1) / 2 - 1) {
                                        loop = maxItems - musicEntry.length - 1;
                                        Log.d("SBConnect.SbxCardsManager", "card manager 1 " + loop);
                                    } else {
                                        loop = mostRecentItems - musicEntry.length;
                                        Log.d("SBConnect.SbxCardsManager", "card manager 2 " + loop);
                                    }
                                    for (int i = 0; i < loop; i++) {
                                        items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index,
                                                2, 1, index, mProfile, mProfile, index));
                                    }
                                } else {
                                    String[][] recentEntries = MusicHistoryManager.getHistory("'" + device.name + "'",
                                            appContext, mostRecentItems, count);
                                    if (mostRecentItems > 0 && recentEntries != null) {
                                        for (int i = 0; i < mostRecentItems; i++) {
                                            int modeId = Integer.parseInt(recentEntries[i][3]);
                                            if (modeId == DeviceSourceDefinition.MODES.SD_1.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_2.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_3.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_4.getValue()) {
                                                items.add(new RecentItemObject(recentEntries[i][0], recentEntries[i][1],
                                                        getCardDisplayName(recentEntries[i][0]),
                                                        getBackgroundResId(Integer.parseInt(recentEntries[i][2])),
                                                        sourceIconResIds[0], Integer.parseInt(recentEntries[i][2]), 1, 1,
                                                        Integer.parseInt(recentEntries[i][4]), recentEntries[i][5],
                                                        recentEntries[i][6], modeId));
                                            } else if (modeId == DeviceSourceDefinition.MODES.USB_1.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.USB_2.getValue()) {
                                                items.add(new RecentItemObject(recentEntries[i][0], recentEntries[i][1],
                                                        getCardDisplayName(recentEntries[i][0]),
                                                        getBackgroundResId(Integer.parseInt(recentEntries[i][2])),
                                                        sourceIconResIds[1], Integer.parseInt(recentEntries[i][2]), 1, 1,
                                                        Integer.parseInt(recentEntries[i][4]), recentEntries[i][5],
                                                        recentEntries[i][6], modeId));
                                            }
                                        }
                                    }
                                }
                            } else {
                                items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                        context.getResources().getString(R.string.sd_music), mProfile,
                                        getBackgroundResId(19), index, index, 1, 5, index, mProfile, mProfile, index));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (!deviceManager.isRemoteConnected()) {
                        items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index, 1, 6,
                                index, mProfile, mProfile, index));
                        items.add(new RecentItemObject(context.getResources().getString(R.string.neutral_profile),
                                mProfile, mProfile, gameIconResIds[SbxProfileMainCards.findIndexByKey(context, "Neutral", 0)],
                                index, index, 1, 7, index, mProfile, "card_", index));
                        items.add(new RecentItemObject(context.getResources().getString(R.string.gaming_profile),
                                mProfile, mProfile, gameIconResIds[SbxProfileMainCards.findIndexByKey(context, "Gaming", 0)],
                                index, index, 1, 7, index, mProfile, "card_", index));
                        items.add(new RecentItemObject(context.getResources().getString(R.string.concert_profile),
                                mProfile, mProfile, gameIconResIds[SbxProfileMainCards.findIndexByKey(context, "Concert", 0)],
                                index, index, 1, 7, index, mProfile, "card_", index));
                    }

                    // Source cards come from the saved last-used sources, walked from the newest
                    // slot down, with duplicates and anything past maxCards skipped.
                    try {
                        int addedCount = 0;
                        items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index, 1, 2,
                                index, mProfile, mProfile, index));
                        int lastSourceCount = PreferencesUtils.getLastSourceCount(context);
                        Log.d("SBConnect.SbxCardsManager", "[SbxCardManager ] count " + lastSourceCount);
                        ArrayList lastSources = new ArrayList<>();
                        for (; lastSourceCount >= 1; lastSourceCount--) {
                            String lastSource = PreferencesUtils.getLastSource(context, lastSourceCount);
                            if (!listContains(lastSources, lastSource) && lastSources.size() < maxCards) {
                                lastSources.add(lastSource);
                            }
                        }
                        // With no saved sources, the Android TV card is the fallback, and it still
                        // appears only if the device reports that input.
                        if (lastSources.size() == 0) {
                            lastSources.add("card_ANDROID_TV");
                        }
                        for (int i = 0; i < lastSources.size(); i++) {
                            Log.d("SBConnect.SbxCardsManager",
                                    "[SbxCardManager ] mLastUsedSourceArray " + lastSources.get(i).toString());
                        }
                        for (int i = 0; i < lastSources.size(); i++) {
                            String lastSource = lastSources.get(i).toString();
                            // Each saved key makes a card only if the device reports that input,
                            // so unknown or missing inputs are skipped silently.
                            if (lastSource.equalsIgnoreCase("card_Bluetooth")) {
                                if (device.hasBluetooth) {
                                    items.add(new RecentItemObject(getCardDisplayName("card_Bluetooth"), mProfile,
                                            mProfile, sourceIconResIds[2], index, index, 1, 3, index, mProfile,
                                            "card_Bluetooth", index));
                                    addedCount++;
                                }
                            } else if (lastSource.equalsIgnoreCase("card_HDMI_1")) {
                                if (device.hasHDMI1) {
                                    items.add(new RecentItemObject(getCardDisplayName("card_HDMI_1"), mProfile,
                                            mProfile, sourceIconResIds[5], index, index, 1, 3, index, mProfile,
                                            "card_HDMI_1", index));
                                    addedCount++;
                                }
                            } else if (lastSource.equalsIgnoreCase("card_HDMI_2")) {
                                if (device.hasHDMI2) {
                                    items.add(new RecentItemObject(getCardDisplayName("card_HDMI_2"), mProfile,
                                            mProfile, sourceIconResIds[5], index, index, 1, 3, index, mProfile,
                                            "card_HDMI_2", index));
                                    addedCount++;
                                }
                            } else if (lastSource.equalsIgnoreCase("card_HDMI_3")) {
                                if (device.hasHDMI3) {
                                    items.add(new RecentItemObject(getCardDisplayName("card_HDMI_3"), mProfile,
                                            mProfile, sourceIconResIds[5], index, index, 1, 3, index, mProfile,
                                            "card_HDMI_3", index));
                                    addedCount++;
                                }
                            } else if (lastSource.equalsIgnoreCase("card_HDMI_4")) {
                                if (device.hasHDMI4) {
                                    items.add(new RecentItemObject(getCardDisplayName("card_HDMI_4"), mProfile,
                                            mProfile, sourceIconResIds[5], index, index, 1, 3, index, mProfile,
                                            "card_HDMI_4", index));
                                    addedCount++;
                                }
                            } else if (lastSource.equalsIgnoreCase("card_AUX_1")) {
                                if (device.hasAux) {
                                    items.add(new RecentItemObject(getCardDisplayName("card_AUX_1"), mProfile,
                                            mProfile, sourceIconResIds[3], index, index, 1, 3, index, mProfile,
                                            "card_AUX_1", index));
                                    addedCount++;
                                }
                            } else if (lastSource.equalsIgnoreCase("card_OPTICAL_1")) {
                                if (device.hasOptical) {
                                    items.add(new RecentItemObject(getCardDisplayName("card_OPTICAL_1"), mProfile,
                                            mProfile, sourceIconResIds[10], index, index, 1, 3, index, mProfile,
                                            "card_OPTICAL_1", index));
                                    addedCount++;
                                }
                            } else if (lastSource.equalsIgnoreCase("card_OPTICAL_2")) {
                                if (device.hasOptical2) {
                                    items.add(new RecentItemObject(getCardDisplayName("card_OPTICAL_2"), mProfile,
                                            mProfile, sourceIconResIds[10], index, index, 1, 3, index, mProfile,
                                            "card_OPTICAL_2", index));
                                    addedCount++;
                                }
                            } else if (lastSource.equalsIgnoreCase("card_RCA")) {
                                if (device.hasRca) {
                                    items.add(new RecentItemObject(getCardDisplayName("card_RCA"), mProfile,
                                            mProfile, sourceIconResIds[9], index, index, 1, 3, index, mProfile,
                                            "card_RCA", index));
                                    addedCount++;
                                }
                            } else if (lastSource.equalsIgnoreCase("card_ANDROID_TV")) {
                                // The Android TV card reuses icon 2, the same icon as Bluetooth.
                                if (device.hasAndroidTv) {
                                    items.add(new RecentItemObject(getCardDisplayName("card_ANDROID_TV"), mProfile,
                                            mProfile, sourceIconResIds[2], index, index, 1, 3, index, mProfile,
                                            "card_ANDROID_TV", index));
                                    addedCount++;
                                }
                            } else if (lastSource.equalsIgnoreCase("card_HDMI_ARC")) {
                                if (device.hasHdmiArc) {
                                    items.add(new RecentItemObject(getCardDisplayName("card_HDMI_ARC"), mProfile,
                                            mProfile, sourceIconResIds[5], index, index, 1, 3, index, mProfile,
                                            "card_HDMI_ARC", index));
                                    addedCount++;
                                }
                            } else if (lastSource.equalsIgnoreCase("card_WIFI_AUDIO") && device.hasWifiAudio) {
                                items.add(new RecentItemObject(getCardDisplayName("card_WIFI_AUDIO"), mProfile,
                                        mProfile, sourceIconResIds[8], index, index, 1, 3, index, mProfile,
                                        "card_WIFI_AUDIO", index));
                                addedCount++;
                            }
                            // After six source cards the method returns at once. The list is the
                            // same one returned at the end.
                            if (addedCount > 5) {
                                return items;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (DeviceUtils.isTexas(device.name)) {
                    // Setting this makes a later build in the default branch use icon 15 for SD
                    // rows.
                    cardsReady = true;
                    // Logs the source type left by the previous build, before it is changed.
                    Log.d("SBConnect.SbxCardsManager", "texas current sourceType = " + count);
                    if (deviceManager.isRemoteConnected()) {
                        mFeatureFlag = deviceManager.getRemoteManager().getFeatureFlags();
                        if (mFeatureFlag != null) {
                            // Any non-null flag array sets the source type to 1.
                            count = 1;
                        }
                    }

                    items.clear();

                    if (deviceManager.isRemoteConnected()) {
                        if (mFeatureFlag == null || mFeatureFlag[1] || mFeatureFlag[0]) {
                            items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index, 1, 0,
                                    index, mProfile, mProfile, index));
                            String lastMode = PreferencesUtils.getLastMode(appContext);
                            if (deviceManager != null) {
                                if (device.storageMode == 1) {
                                    // The connected Shuffle All cards in this family pass no
                                    // source icon.
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.storage_mp3), mProfile,
                                            getBackgroundResId(19), index, index, 1, 5, index, mProfile, mProfile, index));
                                } else if (device.storageMode == 2) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.usb_playback), mProfile,
                                            getBackgroundResId(19), index, index, 1, 5, index, mProfile, mProfile, index));
                                } else if (lastMode.equalsIgnoreCase("SBConnect.SDPlaybackFragment")) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.storage_mp3), mProfile,
                                            getBackgroundResId(19), index, index, 1, 5, index, mProfile, mProfile, index));
                                } else {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.usb_playback), mProfile,
                                            getBackgroundResId(19), index, index, 1, 5, index, mProfile, mProfile, index));
                                }
                            }
                            try {
                                String[][] musicEntry = MusicHistoryManager.getHistory("'" + device.name + "'", appContext,
                                        mostRecentItems, count);
                                if (musicEntry != null) {
                                    Log.d("SBConnect.SbxCardsManager", "musicEntry.length " + String.valueOf(musicEntry.length));
                                    if (musicEntry.length < mostRecentItems) {
                                        for (int i = 0; i < musicEntry.length; i++) {
                                            int modeId = Integer.parseInt(musicEntry[i][3]);
                                            if (modeId == DeviceSourceDefinition.MODES.SD_1.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_2.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_3.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_4.getValue()) {
                                                // SD rows here use icon 15, and USB rows keep icon
                                                // 1.
                                                items.add(new RecentItemObject(musicEntry[i][0], musicEntry[i][1],
                                                        getCardDisplayName(musicEntry[i][0]),
                                                        getBackgroundResId(Integer.parseInt(musicEntry[i][2])),
                                                        sourceIconResIds[15], Integer.parseInt(musicEntry[i][2]), 1, 1,
                                                        Integer.parseInt(musicEntry[i][4]), musicEntry[i][5],
                                                        musicEntry[i][6], modeId));
                                            } else if (modeId == DeviceSourceDefinition.MODES.USB_1.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.USB_2.getValue()) {
                                                items.add(new RecentItemObject(musicEntry[i][0], musicEntry[i][1],
                                                        getCardDisplayName(musicEntry[i][0]),
                                                        getBackgroundResId(Integer.parseInt(musicEntry[i][2])),
                                                        sourceIconResIds[1], Integer.parseInt(musicEntry[i][2]), 1, 1,
                                                        Integer.parseInt(musicEntry[i][4]), musicEntry[i][5],
                                                        musicEntry[i][6], modeId));
                                            }
                                        }
                                        int loop = (musicEntry.length <= (mostRecentItems + 1) / 2 - 1)
                                                ? (maxItems - musicEntry.length - 1) : (mostRecentItems - musicEntry.length);
                                        for (int i = 0; i < loop; i++) {
                                            items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index,
                                                    2, 1, index, mProfile, mProfile, index));
                                        }
                                    } else {
                                        String[][] recentEntries = MusicHistoryManager.getHistory("'" + device.name + "'",
                                                appContext, mostRecentItems, count);
                                        for (int i = 0; i < mostRecentItems; i++) {
                                            int modeId = Integer.parseInt(recentEntries[i][3]);
                                            if (modeId == DeviceSourceDefinition.MODES.SD_1.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_2.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_3.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_4.getValue()) {
                                                items.add(new RecentItemObject(recentEntries[i][0], recentEntries[i][1],
                                                        getCardDisplayName(recentEntries[i][0]),
                                                        getBackgroundResId(Integer.parseInt(recentEntries[i][2])),
                                                        sourceIconResIds[15], Integer.parseInt(recentEntries[i][2]), 1, 1,
                                                        Integer.parseInt(recentEntries[i][4]), recentEntries[i][5],
                                                        recentEntries[i][6], modeId));
                                            } else if (modeId == DeviceSourceDefinition.MODES.USB_1.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.USB_2.getValue()) {
                                                items.add(new RecentItemObject(recentEntries[i][0], recentEntries[i][1],
                                                        getCardDisplayName(recentEntries[i][0]),
                                                        getBackgroundResId(Integer.parseInt(recentEntries[i][2])),
                                                        sourceIconResIds[1], Integer.parseInt(recentEntries[i][2]), 1, 1,
                                                        Integer.parseInt(recentEntries[i][4]), recentEntries[i][5],
                                                        recentEntries[i][6], modeId));
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index, 1, 0,
                                index, mProfile, mProfile, index));
                        try {
                            long historyCount = MusicHistoryManager.getHistoryCount("'"
                                    + com.fennolor.logic.sbxapplogic.PreferencesUtils.getLastDevice(appContext).name
                                    + "'", 3, appContext);
                            String[][] musicEntry = MusicHistoryManager.getHistory("'"
                                    + com.fennolor.logic.sbxapplogic.PreferencesUtils.getLastDevice(appContext).name
                                    + "'", appContext, mostRecentItems, count);
                            Log.d("SBConnect.SbxCardsManager", "count : " + historyCount);
                            if (musicEntry != null && historyCount != 0L) {
                                String lastMode = PreferencesUtils.getLastMode(appContext);
                                if (device.storageMode == 1) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.storage_mp3), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[15], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                } else if (device.storageMode == 2) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.usb_playback), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[1], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                } else if (lastMode.equalsIgnoreCase("SBConnect.SDPlaybackFragment")) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.storage_mp3), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[15], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                } else {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.usb_playback), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[1], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                }
                            }
                            if (musicEntry != null && historyCount != 0L) {
                                Log.d("SBConnect.SbxCardsManager", "musicEntry.length " + String.valueOf(musicEntry.length));
                                if (musicEntry.length < mostRecentItems) {
                                    for (int i = 0; i < musicEntry.length; i++) {
                                        int modeId = Integer.parseInt(musicEntry[i][3]);
                                        if (modeId == DeviceSourceDefinition.MODES.SD_1.getValue()
                                                || modeId == DeviceSourceDefinition.MODES.SD_2.getValue()
                                                || modeId == DeviceSourceDefinition.MODES.SD_3.getValue()
                                                || modeId == DeviceSourceDefinition.MODES.SD_4.getValue()) {
                                            items.add(new RecentItemObject(musicEntry[i][0], musicEntry[i][1],
                                                    getCardDisplayName(musicEntry[i][0]),
                                                    getBackgroundResId(Integer.parseInt(musicEntry[i][2])),
                                                    sourceIconResIds[15], Integer.parseInt(musicEntry[i][2]), 1, 1,
                                                    Integer.parseInt(musicEntry[i][4]), musicEntry[i][5],
                                                    musicEntry[i][6], modeId));
                                        } else if (modeId == DeviceSourceDefinition.MODES.USB_1.getValue()
                                                || modeId == DeviceSourceDefinition.MODES.USB_2.getValue()) {
                                            items.add(new RecentItemObject(musicEntry[i][0], musicEntry[i][1],
                                                    getCardDisplayName(musicEntry[i][0]),
                                                    getBackgroundResId(Integer.parseInt(musicEntry[i][2])),
                                                    sourceIconResIds[1], Integer.parseInt(musicEntry[i][2]), 1, 1,
                                                    Integer.parseInt(musicEntry[i][4]), musicEntry[i][5],
                                                    musicEntry[i][6], modeId));
                                        }
                                    }
                                    int loop;
                                    if (musicEntry.length <= (mostRecentItems + 1) / 2 - 1) {
                                        loop = maxItems - musicEntry.length - 1;
                                        Log.d("SBConnect.SbxCardsManager", "card manager 1 " + loop);
                                    } else {
                                        loop = mostRecentItems - musicEntry.length;
                                        Log.d("SBConnect.SbxCardsManager", "card manager 2 " + loop);
                                    }
                                    for (int i = 0; i < loop; i++) {
                                        items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index,
                                                2, 1, index, mProfile, mProfile, index));
                                    }
                                } else {
                                    String[][] recentEntries = MusicHistoryManager.getHistory("'" + device.name + "'",
                                            appContext, mostRecentItems, count);
                                    if (mostRecentItems > 0 && recentEntries != null) {
                                        for (int i = 0; i < mostRecentItems; i++) {
                                            int modeId = Integer.parseInt(recentEntries[i][3]);
                                            if (modeId == DeviceSourceDefinition.MODES.SD_1.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_2.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_3.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_4.getValue()) {
                                                items.add(new RecentItemObject(recentEntries[i][0], recentEntries[i][1],
                                                        getCardDisplayName(recentEntries[i][0]),
                                                        getBackgroundResId(Integer.parseInt(recentEntries[i][2])),
                                                        sourceIconResIds[15], Integer.parseInt(recentEntries[i][2]), 1, 1,
                                                        Integer.parseInt(recentEntries[i][4]), recentEntries[i][5],
                                                        recentEntries[i][6], modeId));
                                            } else if (modeId == DeviceSourceDefinition.MODES.USB_1.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.USB_2.getValue()) {
                                                items.add(new RecentItemObject(recentEntries[i][0], recentEntries[i][1],
                                                        getCardDisplayName(recentEntries[i][0]),
                                                        getBackgroundResId(Integer.parseInt(recentEntries[i][2])),
                                                        sourceIconResIds[1], Integer.parseInt(recentEntries[i][2]), 1, 1,
                                                        Integer.parseInt(recentEntries[i][4]), recentEntries[i][5],
                                                        recentEntries[i][6], modeId));
                                            }
                                        }
                                    }
                                }
                            } else {
                                items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                        context.getResources().getString(R.string.sd_music), mProfile,
                                        getBackgroundResId(19), index, index, 1, 5, index, mProfile, mProfile, index));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (!deviceManager.isRemoteConnected()) {
                        items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index, 1, 6,
                                index, mProfile, mProfile, index));
                        items.add(new RecentItemObject(context.getResources().getString(R.string.neutral_profile),
                                mProfile, mProfile, gameIconResIds[SbxProfileMainCards.findIndexByKey(context, "Neutral", 0)],
                                index, index, 1, 7, index, mProfile, "card_", index));
                        items.add(new RecentItemObject(context.getResources().getString(R.string.gaming_profile),
                                mProfile, mProfile, gameIconResIds[SbxProfileMainCards.findIndexByKey(context, "Gaming", 0)],
                                index, index, 1, 7, index, mProfile, "card_", index));
                        items.add(new RecentItemObject(context.getResources().getString(R.string.concert_profile),
                                mProfile, mProfile, gameIconResIds[SbxProfileMainCards.findIndexByKey(context, "Concert", 0)],
                                index, index, 1, 7, index, mProfile, "card_", index));
                    }

                    if (deviceManager.isRemoteConnected()) {
                        try {
                            items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index, 1, 2,
                                    index, mProfile, mProfile, index));
                            items.add(new RecentItemObject(context.getResources().getString(R.string.bluetooth),
                                    mProfile, mProfile, sourceIconResIds[2], index, index, 1, 3, index, mProfile,
                                    "card_", index));
                            // When connected, this family shows a storage card with icon 16
                            // instead of AUX and USB speaker.
                            items.add(new RecentItemObject(context.getResources().getString(R.string.storage_mp3),
                                    mProfile, mProfile, sourceIconResIds[16], index, index, 1, 3, index, mProfile,
                                    "card_", index));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index, 1, 2,
                                index, mProfile, mProfile, index));
                        items.add(new RecentItemObject(context.getResources().getString(R.string.bluetooth),
                                mProfile, mProfile, sourceIconResIds[2], index, index, 1, 3, index, mProfile,
                                "card_", index));
                        items.add(new RecentItemObject(context.getResources().getString(R.string.aux_playback),
                                mProfile, mProfile, sourceIconResIds[3], index, index, 1, 3, index, mProfile,
                                "card_", index));
                        items.add(new RecentItemObject(context.getResources().getString(R.string.usb_speaker),
                                mProfile, mProfile, sourceIconResIds[4], index, index, 1, 3, index, mProfile,
                                "card_", index));
                    }

                } else {
                    // Default family. It does not touch cardsReady, so that flag keeps the value
                    // from the last build.
                    if (deviceManager.isRemoteConnected()) {
                        mFeatureFlag = deviceManager.getRemoteManager().getFeatureFlags();
                        if (mFeatureFlag != null) {
                            if (mFeatureFlag[0] && mFeatureFlag[1]) {
                                count = 3;
                            } else if (mFeatureFlag[0]) {
                                count = 1;
                            } else if (mFeatureFlag[1]) {
                                count = 2;
                            } else {
                                count = 3;
                            }
                        }
                    }

                    items.clear();

                    if (deviceManager.isRemoteConnected()) {
                        if (mFeatureFlag == null || mFeatureFlag[1] || mFeatureFlag[0]) {
                            items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index, 1, 0,
                                    index, mProfile, mProfile, index));
                            String lastMode = PreferencesUtils.getLastMode(appContext);
                            if (deviceManager != null) {
                                if (device.storageMode == 1) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.sd_music), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[0], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                } else if (device.storageMode == 2) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.usb_playback), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[1], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                } else if (lastMode.equalsIgnoreCase("SBConnect.SDPlaybackFragment")) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.sd_music), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[0], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                } else {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.usb_playback), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[1], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                }
                            }
                            try {
                                String[][] musicEntry = MusicHistoryManager.getHistory("'" + device.name + "'", appContext,
                                        mostRecentItems, count);
                                if (musicEntry != null) {
                                    Log.d("SBConnect.SbxCardsManager", "musicEntry.length " + String.valueOf(musicEntry.length));
                                    if (musicEntry.length < mostRecentItems) {
                                        for (int i = 0; i < musicEntry.length; i++) {
                                            int modeId = Integer.parseInt(musicEntry[i][3]);
                                            if (modeId == DeviceSourceDefinition.MODES.SD_1.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_2.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_3.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_4.getValue()) {
                                                items.add(new RecentItemObject(musicEntry[i][0], musicEntry[i][1],
                                                        getCardDisplayName(musicEntry[i][0]),
                                                        getBackgroundResId(Integer.parseInt(musicEntry[i][2])),
                                                        sourceIconResIds[0], Integer.parseInt(musicEntry[i][2]), 1, 1,
                                                        Integer.parseInt(musicEntry[i][4]), musicEntry[i][5],
                                                        musicEntry[i][6], modeId));
                                            } else if (modeId == DeviceSourceDefinition.MODES.USB_1.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.USB_2.getValue()) {
                                                items.add(new RecentItemObject(musicEntry[i][0], musicEntry[i][1],
                                                        getCardDisplayName(musicEntry[i][0]),
                                                        getBackgroundResId(Integer.parseInt(musicEntry[i][2])),
                                                        sourceIconResIds[1], Integer.parseInt(musicEntry[i][2]), 1, 1,
                                                        Integer.parseInt(musicEntry[i][4]), musicEntry[i][5],
                                                        musicEntry[i][6], modeId));
                                            }
                                        }
                                        int loop = (musicEntry.length <= (mostRecentItems + 1) / 2 - 1)
                                                ? (maxItems - musicEntry.length - 1) : (mostRecentItems - musicEntry.length);
                                        for (int i = 0; i < loop; i++) {
                                            items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index,
                                                    2, 1, index, mProfile, mProfile, index));
                                        }
                                    } else {
                                        String[][] recentEntries = MusicHistoryManager.getHistory("'" + device.name + "'",
                                                appContext, mostRecentItems, count);
                                        for (int i = 0; i < mostRecentItems; i++) {
                                            int modeId = Integer.parseInt(recentEntries[i][3]);
                                            if (modeId == DeviceSourceDefinition.MODES.SD_1.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_2.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_3.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_4.getValue()) {
                                                items.add(new RecentItemObject(recentEntries[i][0], recentEntries[i][1],
                                                        getCardDisplayName(recentEntries[i][0]),
                                                        getBackgroundResId(Integer.parseInt(recentEntries[i][2])),
                                                        sourceIconResIds[0], Integer.parseInt(recentEntries[i][2]), 1, 1,
                                                        Integer.parseInt(recentEntries[i][4]), recentEntries[i][5],
                                                        recentEntries[i][6], modeId));
                                            } else if (modeId == DeviceSourceDefinition.MODES.USB_1.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.USB_2.getValue()) {
                                                items.add(new RecentItemObject(recentEntries[i][0], recentEntries[i][1],
                                                        getCardDisplayName(recentEntries[i][0]),
                                                        getBackgroundResId(Integer.parseInt(recentEntries[i][2])),
                                                        sourceIconResIds[1], Integer.parseInt(recentEntries[i][2]), 1, 1,
                                                        Integer.parseInt(recentEntries[i][4]), recentEntries[i][5],
                                                        recentEntries[i][6], modeId));
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index, 1, 0,
                                index, mProfile, mProfile, index));
                        try {
                            long historyCount = MusicHistoryManager.getHistoryCount("'"
                                    + com.fennolor.logic.sbxapplogic.PreferencesUtils.getLastDevice(appContext).name
                                    + "'", 3, appContext);
                            String[][] musicEntry = MusicHistoryManager.getHistory("'"
                                    + com.fennolor.logic.sbxapplogic.PreferencesUtils.getLastDevice(appContext).name
                                    + "'", appContext, mostRecentItems, count);
                            Log.d("SBConnect.SbxCardsManager", "count : " + historyCount);
                            if (musicEntry != null && historyCount != 0L) {
                                String lastMode = PreferencesUtils.getLastMode(appContext);
                                if (device.storageMode == 1) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.sd_music), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[0], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                } else if (device.storageMode == 2) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.usb_playback), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[1], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                } else if (lastMode.equalsIgnoreCase("SBConnect.SDPlaybackFragment")) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.sd_music), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[0], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                } else {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                            context.getResources().getString(R.string.usb_playback), mProfile,
                                            getBackgroundResId(19), sourceIconResIds[1], index, 1, 5, index, mProfile,
                                            mProfile, index));
                                }
                            }
                            if (musicEntry != null && historyCount != 0L) {
                                Log.d("SBConnect.SbxCardsManager", "musicEntry.length " + String.valueOf(musicEntry.length));
                                if (musicEntry.length < mostRecentItems) {
                                    for (int i = 0; i < musicEntry.length; i++) {
                                        int modeId = Integer.parseInt(musicEntry[i][3]);
                                        if (modeId == DeviceSourceDefinition.MODES.SD_1.getValue()
                                                || modeId == DeviceSourceDefinition.MODES.SD_2.getValue()
                                                || modeId == DeviceSourceDefinition.MODES.SD_3.getValue()
                                                || modeId == DeviceSourceDefinition.MODES.SD_4.getValue()) {
                                            // SD rows use icon 15 only while cardsReady is still
                                            // set from a Texas build, and icon 0 otherwise.
                                            if (cardsReady) {
                                                items.add(new RecentItemObject(musicEntry[i][0], musicEntry[i][1],
                                                        getCardDisplayName(musicEntry[i][0]),
                                                        getBackgroundResId(Integer.parseInt(musicEntry[i][2])),
                                                        sourceIconResIds[15], Integer.parseInt(musicEntry[i][2]), 1, 1,
                                                        Integer.parseInt(musicEntry[i][4]), musicEntry[i][5],
                                                        musicEntry[i][6], modeId));
                                            } else {
                                                items.add(new RecentItemObject(musicEntry[i][0], musicEntry[i][1],
                                                        getCardDisplayName(musicEntry[i][0]),
                                                        getBackgroundResId(Integer.parseInt(musicEntry[i][2])),
                                                        sourceIconResIds[0], Integer.parseInt(musicEntry[i][2]), 1, 1,
                                                        Integer.parseInt(musicEntry[i][4]), musicEntry[i][5],
                                                        musicEntry[i][6], modeId));
                                            }
                                        } else if (modeId == DeviceSourceDefinition.MODES.USB_1.getValue()
                                                || modeId == DeviceSourceDefinition.MODES.USB_2.getValue()) {
                                            items.add(new RecentItemObject(musicEntry[i][0], musicEntry[i][1],
                                                    getCardDisplayName(musicEntry[i][0]),
                                                    getBackgroundResId(Integer.parseInt(musicEntry[i][2])),
                                                    sourceIconResIds[1], Integer.parseInt(musicEntry[i][2]), 1, 1,
                                                    Integer.parseInt(musicEntry[i][4]), musicEntry[i][5],
                                                    musicEntry[i][6], modeId));
                                        }
                                    }
                                    int loop;
                                    if (musicEntry.length <= (mostRecentItems + 1) / 2 - 1) {
                                        loop = maxItems - musicEntry.length - 1;
                                        Log.d("SBConnect.SbxCardsManager", "card manager 1 " + loop);
                                    } else {
                                        loop = mostRecentItems - musicEntry.length;
                                        Log.d("SBConnect.SbxCardsManager", "card manager 2 " + loop);
                                    }
                                    for (int i = 0; i < loop; i++) {
                                        items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index,
                                                2, 1, index, mProfile, mProfile, index));
                                    }
                                } else {
                                    String[][] recentEntries = MusicHistoryManager.getHistory("'" + device.name + "'",
                                            appContext, mostRecentItems, count);
                                    if (mostRecentItems > 0 && recentEntries != null) {
                                        for (int i = 0; i < mostRecentItems; i++) {
                                            int modeId = Integer.parseInt(recentEntries[i][3]);
                                            if (modeId == DeviceSourceDefinition.MODES.SD_1.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_2.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_3.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_4.getValue()) {
                                                if (cardsReady) {
                                                    items.add(new RecentItemObject(recentEntries[i][0], recentEntries[i][1],
                                                            getCardDisplayName(recentEntries[i][0]),
                                                            getBackgroundResId(Integer.parseInt(recentEntries[i][2])),
                                                            sourceIconResIds[15], Integer.parseInt(recentEntries[i][2]), 1, 1,
                                                            Integer.parseInt(recentEntries[i][4]), recentEntries[i][5],
                                                            recentEntries[i][6], modeId));
                                                } else {
                                                    items.add(new RecentItemObject(recentEntries[i][0], recentEntries[i][1],
                                                            getCardDisplayName(recentEntries[i][0]),
                                                            getBackgroundResId(Integer.parseInt(recentEntries[i][2])),
                                                            sourceIconResIds[0], Integer.parseInt(recentEntries[i][2]), 1, 1,
                                                            Integer.parseInt(recentEntries[i][4]), recentEntries[i][5],
                                                            recentEntries[i][6], modeId));
                                                }
                                            } else if (modeId == DeviceSourceDefinition.MODES.USB_1.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.USB_2.getValue()) {
                                                items.add(new RecentItemObject(recentEntries[i][0], recentEntries[i][1],
                                                        getCardDisplayName(recentEntries[i][0]),
                                                        getBackgroundResId(Integer.parseInt(recentEntries[i][2])),
                                                        sourceIconResIds[1], Integer.parseInt(recentEntries[i][2]), 1, 1,
                                                        Integer.parseInt(recentEntries[i][4]), recentEntries[i][5],
                                                        recentEntries[i][6], modeId));
                                            }
                                        }
                                    }
                                }
                            } else {
                                // The fallback subtitle here is the SD card string, not the SD
                                // music string used by the other families.
                                items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                        context.getResources().getString(R.string.sd_card), mProfile,
                                        getBackgroundResId(19), index, index, 1, 5, index, mProfile, mProfile, index));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (!deviceManager.isRemoteConnected()) {
                        items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index, 1, 6,
                                index, mProfile, mProfile, index));
                        items.add(new RecentItemObject(context.getResources().getString(R.string.neutral_profile),
                                mProfile, mProfile, gameIconResIds[SbxProfileMainCards.findIndexByKey(context, "Neutral", 0)],
                                index, index, 1, 7, index, mProfile, "card_", index));
                        items.add(new RecentItemObject(context.getResources().getString(R.string.gaming_profile),
                                mProfile, mProfile, gameIconResIds[SbxProfileMainCards.findIndexByKey(context, "Gaming", 0)],
                                index, index, 1, 7, index, mProfile, "card_", index));
                        items.add(new RecentItemObject(context.getResources().getString(R.string.concert_profile),
                                mProfile, mProfile, gameIconResIds[SbxProfileMainCards.findIndexByKey(context, "Concert", 0)],
                                index, index, 1, 7, index, mProfile, "card_", index));
                    }

                    if (deviceManager.isRemoteConnected()) {
                        try {
                            items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index, 1, 2,
                                    index, mProfile, mProfile, index));
                            items.add(new RecentItemObject(context.getResources().getString(R.string.bluetooth),
                                    mProfile, mProfile, sourceIconResIds[2], index, index, 1, 3, index, mProfile,
                                    "card_", index));
                            if (mFeatureFlag != null) {
                                if (mFeatureFlag[2]) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.aux_playback),
                                            mProfile, mProfile, sourceIconResIds[3], index, index, 1, 3, index, mProfile,
                                            "card_", index));
                                } else {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.aux_playback),
                                            mProfile, mProfile, sourceIconResIds[3], index, index, 3, 3, index, mProfile,
                                            "card_", index));
                                }
                                if (mFeatureFlag[3]) {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.usb_speaker),
                                            mProfile, mProfile, sourceIconResIds[4], index, index, 1, 3, index, mProfile,
                                            "card_", index));
                                } else {
                                    items.add(new RecentItemObject(context.getResources().getString(R.string.usb_speaker),
                                            mProfile, mProfile, sourceIconResIds[4], index, index, 2, 3, index, mProfile,
                                            "card_", index));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index, 1, 2,
                                index, mProfile, mProfile, index));
                        items.add(new RecentItemObject(context.getResources().getString(R.string.bluetooth),
                                mProfile, mProfile, sourceIconResIds[2], index, index, 1, 3, index, mProfile,
                                "card_", index));
                        items.add(new RecentItemObject(context.getResources().getString(R.string.aux_playback),
                                mProfile, mProfile, sourceIconResIds[3], index, index, 1, 3, index, mProfile,
                                "card_", index));
                        items.add(new RecentItemObject(context.getResources().getString(R.string.usb_speaker),
                                mProfile, mProfile, sourceIconResIds[4], index, index, 1, 3, index, mProfile,
                                "card_", index));
                    }
                }

                // Every branch ends here, except the one that returns early after six source
                // cards.
                return items;
            }
        }
    }
}
