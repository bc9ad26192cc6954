/*
 * Builds and keeps the card lists that the app's pages show for the current speaker.
 * Recent.buildItems fills one shared items list for the home page. It picks a branch by the first
 * DeviceUtils test that accepts the device name, then a connected or disconnected path by the
 * remote link. It mixes play history, preference values and remote feature flags. The nested page
 * classes each hold parallel static lists that their load methods refill from fixed arrays. init
 * must run first, because buildItems and several loaders read the context, device manager and
 * device it stores.
 */
package com.fennolor.apps.sbconnect;

import android.content.Context;
import android.graphics.Color;

import com.fennolor.lib.protocolmgr.definitions.DeviceMode;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.MusicHistory.MusicHistoryManager;
import com.fennolor.logic.sbxapplogic.MusicLibrary.DeviceSourceDefinition;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.effectdata.SoundProfileEffectData;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Every member is static, so the class is one store shared by the whole process. appContext,
 * deviceManager and device stay null until init runs. Before that, SourcePage.load and
 * OutputSourcePage.load return with empty lists, and buildItems returns items untouched. The
 * nested classes read these outer fields directly rather than taking them as arguments.
 */
public class SbxCardsManager {
    /**
     * Application context stored by init. getCardDisplayName, the history queries and the
     * preference reads inside buildItems use it rather than the context passed in, so those calls
     * need init to have run first.
     */
    private static Context appContext = null;
    /**
     * Singleton from SbxDeviceManager.getInstance, stored by init. Its isRemoteConnected result
     * picks the connected or disconnected path in every buildItems branch, and its remote manager
     * supplies the feature flag array.
     */
    private static SbxDeviceManager deviceManager = null;
    /**
     * Device that was current when init ran; nothing here refreshes it later. Its name picks the
     * buildItems branch, the SourcePage table set and the key for saved profiles. Its storageMode
     * and per-input availability fields shape the shuffle card and the source cards.
     */
    private static SbxDevice device = null;
    /**
     * Set to true at the end of init; nothing in this class reads it.
     */
    private static boolean initialized = false;
    /**
     * Starts true and is cleared by loadAllCards once every page table has been refilled.
     */
    private static boolean autoRefresh = true;
    private static boolean busy = false;
    // Blank text and number filled into the unused fields of a card
    private static String mProfile = "";
    /**
     * Besides filling blank numeric fields, it is passed in place of an icon in some rows, such as
     * the fallback shuffle rows. Nothing in the class assigns it, so those rows carry 0 as their
     * icon resource.
     */
    private static int index = 0;
    /**
     * Feature flags last read from the remote manager. buildItems refreshes the array only while
     * the remote is connected, so a disconnected build sees the previous array. A null array sends
     * the connected paths to their defaults. The Outlier branch reads indexes up to 19 and the Ufo
     * branch up to 15.
     */
    private static boolean[] mFeatureFlag;
    /**
     * Upper bound on distinct entries gathered from preferences. The Outlier branch keeps at most
     * this many profile keys, and the Ufo branch at most this many saved sources. It is public and
     * not final, so other code can change the cap.
     */
    public static int maxCards = 6;
    /**
     * Picks the SD icon in the disconnected history of the final else branch of buildItems: true
     * gives sourceIconResIds[15] and false gives sourceIconResIds[0]. The isEbtM1OrOutlier branch
     * sets it true and the first five branches set it false. The else branch leaves it alone, so
     * its result depends on which branch the previous build took.
     */
    private static boolean cardsReady = false;

    /**
     * Holds the home list and builds it. items is both the returned value and a lock, so callers
     * get the same live list from every call, not a copy, and a later build changes what they
     * hold.
     */
    public static class Recent {
        /**
         * Result of buildItems. Each device branch clears it before adding rows; when no device is
         * known it is returned as it stands.
         */
        public static ArrayList<RecentItemObject> items = new ArrayList<RecentItemObject>();
        /**
         * Read only in the isChrono branch. There it must be true for the history block to appear
         * when the flag array is non-null with flags 0 and 1 both clear. Nothing in this class
         * assigns it, so it stays false unless set from outside.
         */
        public static boolean hasRecent = false;
        /**
         * Source selector passed to MusicHistoryManager.getHistory. It is set only while the
         * remote is connected and the flags are non-null; in the Outlier branch, only when flag 14
         * is set. Otherwise the previous value is reused, 0 before any assignment, including on
         * every disconnected path.
         */
        private static int count = 0;
        /**
         * Icons used by position. buildItems takes 0 for SD rows, 1 for USB rows, 2 for Bluetooth,
         * 3 for AUX, 4 (the computer icon) for the USB speaker card, 5 for HDMI, 8 for Wi-Fi
         * audio, 9 for RCA and 10 for optical. It takes 14 for the radio card, and 15 and 16 for
         * the MP3 storage rows. Reordering this array changes each of those cards.
         */
        public static final int[] sourceIconResIds = {R.drawable.svg_ic_sdcard, R.drawable.svg_ic_usbdrive, R.drawable.svg_ic_bluetooth_color, R.drawable.svg_ic_aux_color, R.drawable.svg_ic_computer_color, R.drawable.svg_ic_hdmi_color, R.drawable.svg_ic_linein_color, R.drawable.svg_ic_lineout_color, R.drawable.svg_ic_wifi_color, R.drawable.svg_ic_rca_color, R.drawable.svg_ic_optical_color, R.drawable.svg_ic_bthp_color, R.drawable.svg_ic_speaker_color, R.drawable.svg_ic_radio_normal_24x24, R.drawable.ic_radio, R.drawable.ic_icon_mp3_storage1_card, R.drawable.ic_icn_mp3_music};
        /**
         * Profile icons indexed by the position SbxProfileMainCards.findIndexByKey returns, so
         * their order must follow profileKeys there: 0 Gaming, 1 Concert, 4 Neutral and so on.
         * Index 12 is the icon buildItems gives to saved profile keys that match no built-in
         * profile.
         */
        public static final int[] gameIconResIds = {R.drawable.ic_icn_game, R.drawable.ic_icn_concert, R.drawable.ic_icn_cinema, R.drawable.ic_icn_night, R.drawable.ic_icn_neutral, R.drawable.ic_icn_battlefield, R.drawable.ic_icn_call_of_duty, R.drawable.ic_icn_counterstrike, R.drawable.ic_icn_dota, R.drawable.ic_icn_overwatch, R.drawable.ic_icn_pubg, R.drawable.ic_icn_aov, R.drawable.ic_icn_personal_iii};

        /**
         * Returns the label for a source card key. A value saved in preferences under the key wins
         * unless it equals UNKNOWN, ignoring case. Otherwise known keys map to built-in strings;
         * for example, card_HDMI_2 with nothing saved gives the HDMI_2 string. Any other key gets
         * the preference value back as read.
         */
        public static String getCardDisplayName(String card) {
            // The card key itself is the preference name, and appContext must already be set by
            // init.
            String displayName = PreferencesUtils.getPreference(appContext, card);
            if (!displayName.equalsIgnoreCase("UNKNOWN")) {
                return displayName;
            }
            if (card.equalsIgnoreCase("card_Bluetooth")) {
                return appContext.getResources().getString(R.string.bluetooth);
            }
            if (card.equalsIgnoreCase("card_HDMI_1")) {
                return appContext.getResources().getString(R.string.HDMI_1);
            }
            if (card.equalsIgnoreCase("card_HDMI_2")) {
                return appContext.getResources().getString(R.string.HDMI_2);
            }
            if (card.equalsIgnoreCase("card_HDMI_3")) {
                return appContext.getResources().getString(R.string.HDMI_3);
            }
            if (card.equalsIgnoreCase("card_HDMI_4")) {
                return appContext.getResources().getString(R.string.HDMI_4);
            }
            if (card.equalsIgnoreCase("card_AUX_1")) {
                return appContext.getResources().getString(R.string.aux_in_1);
            }
            if (card.equalsIgnoreCase("card_OPTICAL_1")) {
                return appContext.getResources().getString(R.string.optical_1);
            }
            if (card.equalsIgnoreCase("card_OPTICAL_2")) {
                return appContext.getResources().getString(R.string.optical_2);
            }
            if (card.equalsIgnoreCase("card_RCA")) {
                return appContext.getResources().getString(R.string.rca);
            }
            if (card.equalsIgnoreCase("card_ANDROID_TV")) {
                return appContext.getResources().getString(R.string.Android_Tv);
            }
            if (card.equalsIgnoreCase("card_HDMI_ARC")) {
                return appContext.getResources().getString(R.string.hdmi_arc);
            }
            if (card.equalsIgnoreCase("card_WIFI_AUDIO")) {
                return appContext.getResources().getString(R.string.wifi_audio);
            }
            // Reached only for keys without a built-in string, so the value returned here equals
            // UNKNOWN ignoring case.
            return displayName;
        }

        /**
         * Rebuilds and returns the shared items list for the current device. The first DeviceUtils
         * test that accepts device.name picks the branch. So a name accepted by both isOutlier and
         * isEbtM1OrOutlier takes the Outlier branch. Each branch lays out up to three sections:
         * history, profiles and sources, each opened by a placeholder row. mostRecentItems caps
         * the history rows and maxItems sizes the padding. context supplies strings and profile
         * lookups. As a static synchronized method of Recent, it holds the Recent class lock
         * throughout.
         */
        public static synchronized ArrayList<RecentItemObject> buildItems(Context context, int mostRecentItems, int maxItems) {
            // Locks items in addition to the class lock, so code that locks items waits while the
            // list is being rebuilt. The early returns below still happen inside both locks.
            synchronized (items) {

                // With no device, because init has not run or there was no current device, the
                // list from the last build comes back unchanged.
                if (device == null)
                    return items;

                Log.d("SBConnect.SbxCardsManager", "mDevice.NAME = " + device.name);

                // First branch, for names that isKatanaOrEdge accepts; the next branches repeat
                // its layout with device-specific changes.
                if (DeviceUtils.isKatanaOrEdge(device.name)) {
                    cardsReady = false;
                    // Flags are refreshed only while connected. Flags 0 and 1 both set give count
                    // 3, only flag 0 gives 1, only flag 1 gives 2, and neither also gives 3. A
                    // null array leaves count as it was.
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

                    // Clearing comes after the flag read and before the first add, so every row
                    // below comes from this call.
                    items.clear();

                    if (deviceManager.isRemoteConnected()) {
                        // A null flag array counts as support and builds the section. Only a
                        // non-null array with flags 0 and 1 both clear skips it, and then the
                        // history section has no rows at all, not even its placeholder.
                        if (mFeatureFlag == null || mFeatureFlag[1] || mFeatureFlag[0]) {
                            // Placeholder that opens the history section. It has no text, and its
                            // seventh and eighth arguments are 1 and 0.
                            items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index, 1, 0,
                                    index, mProfile, mProfile, index));
                            // Read before the storage test, because the third case below compares
                            // it with SBConnect.SDPlaybackFragment when storageMode is neither 1
                            // nor 2.
                            String lastMode = PreferencesUtils.getLastMode(appContext);
                            // Set Shuffle All
                            if (deviceManager != null) {
                                // The shuffle card follows the storage mode. 1 gives the SD music
                                // subtitle with icon 0, and 2 gives the USB subtitle with icon 1.
                                // Any other mode falls back to the last open screen. All variants
                                // pass background 19, which getBackgroundResId turns into
                                // img_bg_20.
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
                                    // The comparison ignores case. Any saved mode other than the
                                    // SD playback screen, including an empty one, falls through to
                                    // the USB variant.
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
                                // The device name is passed wrapped in single quotes, with
                                // mostRecentItems as the limit and count as the source selector.
                                // Each returned row is one history entry, and its columns are read
                                // below by position.
                                String[][] musicEntry = MusicHistoryManager.getHistory("'" + device.name + "'", appContext,
                                        mostRecentItems, count);

                                // A null result adds nothing more to this section; the header and
                                // shuffle card already added stay.
                                if (musicEntry != null) {
                                    Log.d("SBConnect.SbxCardsManager", "musicEntry.length " + String.valueOf(musicEntry.length));

                                    // With fewer entries than requested, each entry is turned into
                                    // a row and padding rows follow. With at least mostRecentItems
                                    // entries, the else part rebuilds from a second query and adds
                                    // no padding.
                                    if (musicEntry.length < mostRecentItems) {
                                        for (int i = 0; i < musicEntry.length; i++) {
                                            // Column 3 holds the mode id. A non-numeric value
                                            // here, or in columns 2 or 4, throws
                                            // NumberFormatException. The catch below absorbs it,
                                            // keeping the rows added before it.
                                            int modeId = Integer.parseInt(musicEntry[i][3]);
                                            // Only SD entries (modes SD_1 to SD_4) and USB entries
                                            // (USB_1 and USB_2) become rows. Entries of other
                                            // modes are skipped, so the section can hold fewer
                                            // rows than there were entries.
                                            if (modeId == DeviceSourceDefinition.MODES.SD_1.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_2.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_3.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.SD_4.getValue()) {
                                                // Columns 0 and 1 become the row's first two texts,
                                                // and column 0 also goes through getCardDisplayName.
                                                // Column 2 is parsed twice, once for the background
                                                // and once as a stored number. Column 4 is parsed,
                                                // columns 5 and 6 pass through, and the mode id
                                                // comes last.
                                                items.add(new RecentItemObject(musicEntry[i][0], musicEntry[i][1],
                                                        getCardDisplayName(musicEntry[i][0]),
                                                        getBackgroundResId(Integer.parseInt(musicEntry[i][2])),
                                                        sourceIconResIds[0], Integer.parseInt(musicEntry[i][2]), 1, 1,
                                                        Integer.parseInt(musicEntry[i][4]), musicEntry[i][5],
                                                        musicEntry[i][6], modeId));
                                            } else if (modeId == DeviceSourceDefinition.MODES.USB_1.getValue()
                                                    || modeId == DeviceSourceDefinition.MODES.USB_2.getValue()) {
                                                // Same column layout as the SD row; only the icon
                                                // differs, sourceIconResIds[1] instead of [0].
                                                items.add(new RecentItemObject(musicEntry[i][0], musicEntry[i][1],
                                                        getCardDisplayName(musicEntry[i][0]),
                                                        getBackgroundResId(Integer.parseInt(musicEntry[i][2])),
                                                        sourceIconResIds[1], Integer.parseInt(musicEntry[i][2]), 1, 1,
                                                        Integer.parseInt(musicEntry[i][4]), musicEntry[i][5],
                                                        musicEntry[i][6], modeId));
                                            }
                                        }

                                        // Padding size uses integer division. With mostRecentItems
                                        // 6 the threshold is 7 / 2 - 1 = 2. Then 2 entries with
                                        // maxItems 8 give 8 - 2 - 1 = 5 rows, while 4 entries give
                                        // 6 - 4 = 2. It counts entries, not rows actually added. A
                                        // result of zero or less adds nothing.
                                        int loop = (musicEntry.length <= (mostRecentItems + 1) / 2 - 1)
                                                ? (maxItems - musicEntry.length - 1) : (mostRecentItems - musicEntry.length);
                                        // Padding rows differ from the header placeholder only in
                                        // their seventh and eighth arguments, 2 and 1 instead of 1
                                        // and 0.
                                        for (int i = 0; i < loop; i++) {
                                            items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index,
                                                    2, 1, index, mProfile, mProfile, index));
                                        }
                                    } else {
                                        // History is read again with the same arguments, and
                                        // exactly mostRecentItems rows of this second result are
                                        // walked.
                                        String[][] recentEntries = MusicHistoryManager.getHistory("'" + device.name + "'",
                                                appContext, mostRecentItems, count);
                                        // Skipped modes still use up one of the mostRecentItems
                                        // slots, so fewer rows than that may be added.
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
                                // Exceptions in the history part are printed and dropped. The list
                                // keeps whatever rows were added, and the build moves on to the
                                // profile and source sections.
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Disconnected path: the section header is added first, whether or not any
                        // history exists.
                        items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index, 1, 0,
                                index, mProfile, mProfile, index));
                        try {
                            // These calls key on the name of the last device saved through the
                            // sbxapplogic PreferencesUtils, not on device.name. getHistoryCount
                            // gets the fixed argument 3. getHistory reuses whatever count an
                            // earlier connected build left.
                            long historyCount = MusicHistoryManager.getHistoryCount("'"
                                    + com.fennolor.logic.sbxapplogic.PreferencesUtils.getLastDevice(appContext).name
                                    + "'", 3, appContext);
                            String[][] musicEntry = MusicHistoryManager.getHistory("'"
                                    + com.fennolor.logic.sbxapplogic.PreferencesUtils.getLastDevice(appContext).name
                                    + "'", appContext, mostRecentItems, count);
                            Log.d("SBConnect.SbxCardsManager", "count : " + historyCount);
                            // The storage-based shuffle card appears only when the result is
                            // non-null and the count is non-zero. Otherwise the fallback shuffle
                            // row at the end of this block is added instead.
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
                            // Same test as above, repeated so the shuffle card comes before the
                            // history rows.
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
                                    // Same padding rule as the connected path, with each case
                                    // logged. For example, mostRecentItems 6, maxItems 8 and one
                                    // entry take the first case and add 8 - 1 - 1 = 6 rows.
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
                                    // Unlike the connected path, this part adds nothing when the
                                    // second result is null or the limit is zero or less.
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
                                // Fallback when there is no history: a shuffle row with the SD
                                // music subtitle, and index (0) passed where the other shuffle
                                // cards pass an icon.
                                items.add(new RecentItemObject(context.getResources().getString(R.string.recent_shuffle_all),
                                        context.getResources().getString(R.string.sd_music), mProfile,
                                        getBackgroundResId(19), index, index, 1, 5, index, mProfile, mProfile, index));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The fixed Neutral, Gaming and Concert trio is added only while disconnected,
                    // so connected builds of this branch have no profile section.
                    if (!deviceManager.isRemoteConnected()) {
                        // Placeholder that opens the profile section, with 1 and 6 as its seventh
                        // and eighth arguments.
                        items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index, 1, 6,
                                index, mProfile, mProfile, index));
                        // Each profile row gets its icon from gameIconResIds at the position
                        // findIndexByKey returns; that call loads the main profile table first if
                        // it is empty. Neutral resolves to 4. The literal card_ is passed as the
                        // card key.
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

                    // Connected source section: the placeholder and the Bluetooth card come first.
                    // The AUX and USB speaker cards follow only when the flag array is non-null.
                    if (deviceManager.isRemoteConnected()) {
                        try {
                            items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index, 1, 2,
                                    index, mProfile, mProfile, index));
                            items.add(new RecentItemObject(context.getResources().getString(R.string.bluetooth),
                                    mProfile, mProfile, sourceIconResIds[2], index, index, 1, 3, index, mProfile,
                                    "card_", index));
                            // Flag 2 sets the seventh argument of the AUX card, 1 when set and 3
                            // when clear. Flag 3 does the same for the USB speaker card with 1 or
                            // 2. Each card is added either way.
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
                        // Disconnected source section: the same three cards, each with 1 as its
                        // seventh argument, without reading the flags.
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
                    // Branch for names isMuvo2 accepts. It keeps the first branch's layout: the
                    // same flag-to-count mapping, history rules, profile trio and source cards.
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

                    // Same gate as the first branch: a null array or flag 0 or 1 set builds the
                    // history section.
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

                                        // Padding as before. With mostRecentItems 4 the threshold
                                        // is 5 / 2 - 1 = 1, so one entry gets maxItems - 2 rows,
                                        // and two or three entries get 4 minus the entry count.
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
                        // Disconnected history keyed on the last saved device, as in the first
                        // branch, with the same fallback shuffle row when it is empty.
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

                    // Profile trio again only while disconnected.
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

                    // Connected source cards follow the flag 2 and 3 rules of the first branch.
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
                    // Branch for names isChrono accepts. Its history also admits RADIO entries,
                    // and its source section ends with a radio card instead of the USB speaker
                    // card.
                    cardsReady = false;
                    // count here depends on flag 0 alone, 5 when set and 6 otherwise; the log line
                    // marks the second case.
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
                        // The opposite test to the first branch. A non-null array with flags 0 and
                        // 1 both clear builds the section only when hasRecent is true. Every other
                        // connected case, including a null array, takes the else part below.
                        if (mFeatureFlag != null && !mFeatureFlag[1] && !mFeatureFlag[0]) {
                            if (hasRecent) {
                                items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index, 1, 0,
                                        index, mProfile, mProfile, index));
                                // This shuffle card has a fixed SD subtitle and passes 3 as its
                                // seventh argument, where the other shuffle cards pass 1. It
                                // ignores storageMode.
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
                                                    // RADIO entries get a single space as their display
                                                    // name and 0 as their icon instead of a
                                                    // getCardDisplayName lookup. The other columns are
                                                    // read as for SD and USB rows.
                                                    items.add(new RecentItemObject(musicEntry[i][0], musicEntry[i][1], " ",
                                                            getBackgroundResId(Integer.parseInt(musicEntry[i][2])), 0,
                                                            Integer.parseInt(musicEntry[i][2]), 1, 1,
                                                            Integer.parseInt(musicEntry[i][4]), musicEntry[i][5],
                                                            musicEntry[i][6], modeId));
                                                }
                                            }
                                            // Padding as before. An empty but non-null history
                                            // with mostRecentItems 5 meets the threshold 6 / 2 - 1
                                            // = 2 and adds maxItems - 1 rows, 7 when maxItems is
                                            // 8.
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
                            // A null array, or flag 0 or 1 set: header, storage-based shuffle card
                            // and history, as in the first branch, plus RADIO rows.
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
                                // A null result is only logged here; the header and shuffle card
                                // stay without any history rows.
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
                        // Disconnected: same as the first branch, except that RADIO entries are
                        // kept as rows.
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

                    // Profile trio only while disconnected, as in the earlier branches.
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

                    // Connected sources: placeholder and Bluetooth card, then AUX and radio when
                    // the flag array is non-null.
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
                                // The radio card uses icon 14. It is added whenever the flag array
                                // is non-null, with no flag test, and with 1 as its seventh
                                // argument.
                                items.add(new RecentItemObject(context.getResources().getString(R.string.radio),
                                        mProfile, mProfile, sourceIconResIds[14], index, index, 1, 3, index, mProfile,
                                        "card_", index));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Disconnected: only Bluetooth and AUX cards; the radio card is not
                        // offered without the remote.
                        items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index, 1, 2,
                                index, mProfile, mProfile, index));
                        items.add(new RecentItemObject(context.getResources().getString(R.string.bluetooth),
                                mProfile, mProfile, sourceIconResIds[2], index, index, 1, 3, index, mProfile,
                                "card_", index));
                        items.add(new RecentItemObject(context.getResources().getString(R.string.aux_playback),
                                mProfile, mProfile, sourceIconResIds[3], index, index, 1, 3, index, mProfile,
                                "card_", index));
                    }

                } else if (DeviceUtils.isOutlier(device.name)) {
                    // Branch for names isOutlier accepts. It differs most from the others: its
                    // profile section is taken from saved preferences while connected.
                    cardsReady = false;
                    if (deviceManager.isRemoteConnected()) {
                        mFeatureFlag = deviceManager.getRemoteManager().getFeatureFlags();
                        // count is set to 2 only when flag 14 is set. With flag 14 clear or a null
                        // array, it keeps its earlier value.
                        if (mFeatureFlag != null && mFeatureFlag[14]) {
                            count = 2;
                        }
                    }

                    items.clear();

                    if (deviceManager.isRemoteConnected()) {
                        // Flag 14 alone gates the history section here, and a null array builds it
                        // too.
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
                        // Disconnected history works as in the first branch.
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

                    // Unlike the other branches, the profile placeholder is added whether or not
                    // the remote is connected, so this branch has a profile section on both paths.
                    items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index, 1, 6, index,
                            mProfile, mProfile, index));

                    if (deviceManager.isRemoteConnected()) {
                        // Connected profile cards come from the saved profile history, not from
                        // the fixed trio.
                        int profileCount = PreferencesUtils.getSbxProfileCount(context);
                        Log.d("SBConnect.SbxCardsManager", "[SbxCardManager ] Profile count " + profileCount);
                        ArrayList profiles = new ArrayList<>();
                        // With no saved profiles, Concert, Gaming and Neutral are stored
                        // upper-cased as entries 1, 2 and 3, and the count is set to 3. The loop
                        // below then reads NEUTRAL, GAMING, CONCERT in that order.
                        if (profileCount == 0) {
                            PreferencesUtils.setLastSbxProfile(appContext, "Concert".toUpperCase(), 1);
                            PreferencesUtils.setLastSbxProfile(appContext, "Gaming".toUpperCase(), 2);
                            PreferencesUtils.setLastSbxProfile(appContext, "Neutral".toUpperCase(), 3);
                            PreferencesUtils.setSbxProfileCount(appContext, 3);
                            profileCount = 3;
                        }
                        // Walks from the highest entry number down to 1, so newer numbers come
                        // first. Null entries, keys already kept and anything after maxCards keys
                        // are left out.
                        for (; profileCount > 0; profileCount--) {
                            if (PreferencesUtils.getLastSbxProfile(context, profileCount) != null) {
                                String profileKey = PreferencesUtils.getLastSbxProfile(context, profileCount);
                                // listContains compares with equals, so NEUTRAL and Neutral both
                                // pass and become separate cards.
                                if (!listContains(profiles, profileKey) && profiles.size() < maxCards) {
                                    profiles.add(profileKey);
                                }
                            }
                        }
                        // Each kept key is matched ignoring case against
                        // SbxProfileMainCards.profileKeys. A match takes that profile's built-in
                        // title and the icon for its position; for example, GAMING gets the
                        // gaming_profile title and gameIconResIds[0].
                        for (int i = 0; i < profiles.size(); i++) {
                            String profileKey = profiles.get(i).toString();
                            boolean found = false;
                            // The loop does not stop at a match, but the entries of profileKeys
                            // differ even ignoring case, so at most one row is added per key.
                            for (int k = 0; k < SbxProfileMainCards.profileKeys.length; k++) {
                                if (profileKey.equalsIgnoreCase(SbxProfileMainCards.profileKeys[k])) {
                                    String title = appContext.getResources()
                                            .getString(SbxProfileMainCards.categoryTitleResIds[k]);
                                    // Unlike the fixed trio, these rows pass the profile key
                                    // itself as the card key, not card_.
                                    items.add(new RecentItemObject(title, mProfile, mProfile,
                                            gameIconResIds[SbxProfileMainCards.findIndexByKey(context, profileKey, 0)],
                                            index, index, 1, 7, index, mProfile, profileKey, index));
                                    found = true;
                                }
                            }
                            // Profiles without a built-in title keep their own key as title
                            if (!found) {
                                // Besides keeping their key as title, unmatched profiles share
                                // gameIconResIds[12] as their icon.
                                items.add(new RecentItemObject(profileKey, mProfile, mProfile, gameIconResIds[12],
                                        index, index, 1, 7, index, mProfile, profileKey, index));
                            }
                        }
                    } else {
                        // Disconnected: the fixed Neutral, Gaming and Concert trio with card_ as
                        // the key.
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
                            // Flags 5 and 11 set the seventh argument of the AUX and optical
                            // cards, 1 when set and 3 when clear. The USB speaker card is added
                            // only when flag 19 is set. A flag array too short for these reads
                            // throws, and the catch keeps the cards added before it.
                            if (mFeatureFlag != null) {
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
                        // Disconnected: Bluetooth, AUX and USB speaker cards, with no optical
                        // card.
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
                    // Branch for names isUfo accepts. Its source section lists the sources saved
                    // in preferences instead of fixed cards.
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
                            // Let A mean flags 1 to 4 are all clear, and B mean flags 14 and 15
                            // are both clear. A and B together give 3, A alone 2, B alone 1, and
                            // neither 3. For example, flag 2 set with 14 and 15 clear is B alone,
                            // so count becomes 1. All six flags are logged first.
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

                    // The list is cleared and given its header before the connection test, so both
                    // paths below share one header and the disconnected path adds none of its own.
                    items.clear();
                    items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index, 1, 0,
                            index, mProfile, mProfile, index));

                    if (deviceManager.isRemoteConnected()) {
                        // Connected with a non-null array and flags 0 and 1 both clear: one
                        // NOSOURCE row replaces the shuffle card and history. A null array goes to
                        // the else part.
                        if (mFeatureFlag != null && !mFeatureFlag[1] && !mFeatureFlag[0]) {
                            // The literal NOSOURCE is this row's title, and its seventh and eighth
                            // arguments are 1 and 4.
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
                                        // Padding as before. With mostRecentItems 1 the threshold
                                        // is 2 / 2 - 1 = 0, so an empty history adds maxItems - 1
                                        // rows.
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
                        // Disconnected history keyed on the last saved device, as in the first
                        // branch, but under the shared header added above.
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

                    // The profile trio is added only while disconnected; connected builds of this
                    // branch have no profile section.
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

                    // Source section from preferences: up to maxCards distinct saved sources,
                    // newest entry number first. Each is shown only when the device reports that
                    // input as available, whether or not the remote is connected.
                    try {
                        // Counts only cards actually added; saved sources the device lacks are not
                        // counted.
                        int addedCount = 0;
                        items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index, 1, 2,
                                index, mProfile, mProfile, index));
                        // getSourceCount gives the highest entry number, and entries are read from
                        // there down to 1. Zero or a negative count reads nothing.
                        int lastSourceCount = PreferencesUtils.getSourceCount(context);
                        Log.d("SBConnect.SbxCardsManager", "[SbxCardManager ] count " + lastSourceCount);
                        ArrayList lastSources = new ArrayList<>();
                        for (; lastSourceCount >= 1; lastSourceCount--) {
                            String lastSource = PreferencesUtils.getLastSource(context, lastSourceCount);
                            if (!listContains(lastSources, lastSource) && lastSources.size() < maxCards) {
                                lastSources.add(lastSource);
                            }
                        }
                        // With no saved sources, card_ANDROID_TV is used. A device offering that
                        // input still shows one source card.
                        if (lastSources.size() == 0) {
                            lastSources.add("card_ANDROID_TV");
                        }
                        for (int i = 0; i < lastSources.size(); i++) {
                            Log.d("SBConnect.SbxCardsManager",
                                    "[SbxCardManager ] mLastUsedSourceArray " + lastSources.get(i).toString());
                        }
                        // Keys are matched ignoring case. Each card is built from the key as
                        // spelled in the code, not as saved, and saved keys not listed here add
                        // nothing.
                        for (int i = 0; i < lastSources.size(); i++) {
                            String lastSource = lastSources.get(i).toString();
                            if (lastSource.equalsIgnoreCase("card_Bluetooth")) {
                                if (device.bluetoothAvailable) {
                                    items.add(new RecentItemObject(getCardDisplayName("card_Bluetooth"), mProfile,
                                            mProfile, sourceIconResIds[2], index, index, 1, 3, index, mProfile,
                                            "card_Bluetooth", index));
                                    addedCount++;
                                }
                            } else if (lastSource.equalsIgnoreCase("card_HDMI_1")) {
                                if (device.hdmi1Available) {
                                    items.add(new RecentItemObject(getCardDisplayName("card_HDMI_1"), mProfile,
                                            mProfile, sourceIconResIds[5], index, index, 1, 3, index, mProfile,
                                            "card_HDMI_1", index));
                                    addedCount++;
                                }
                            } else if (lastSource.equalsIgnoreCase("card_HDMI_2")) {
                                if (device.hdmi2Available) {
                                    items.add(new RecentItemObject(getCardDisplayName("card_HDMI_2"), mProfile,
                                            mProfile, sourceIconResIds[5], index, index, 1, 3, index, mProfile,
                                            "card_HDMI_2", index));
                                    addedCount++;
                                }
                            } else if (lastSource.equalsIgnoreCase("card_HDMI_3")) {
                                if (device.hdmi3Available) {
                                    items.add(new RecentItemObject(getCardDisplayName("card_HDMI_3"), mProfile,
                                            mProfile, sourceIconResIds[5], index, index, 1, 3, index, mProfile,
                                            "card_HDMI_3", index));
                                    addedCount++;
                                }
                            } else if (lastSource.equalsIgnoreCase("card_HDMI_4")) {
                                if (device.hdmi4Available) {
                                    items.add(new RecentItemObject(getCardDisplayName("card_HDMI_4"), mProfile,
                                            mProfile, sourceIconResIds[5], index, index, 1, 3, index, mProfile,
                                            "card_HDMI_4", index));
                                    addedCount++;
                                }
                            } else if (lastSource.equalsIgnoreCase("card_AUX_1")) {
                                if (device.aux1Available) {
                                    items.add(new RecentItemObject(getCardDisplayName("card_AUX_1"), mProfile,
                                            mProfile, sourceIconResIds[3], index, index, 1, 3, index, mProfile,
                                            "card_AUX_1", index));
                                    addedCount++;
                                }
                            } else if (lastSource.equalsIgnoreCase("card_OPTICAL_1")) {
                                if (device.optical1Available) {
                                    items.add(new RecentItemObject(getCardDisplayName("card_OPTICAL_1"), mProfile,
                                            mProfile, sourceIconResIds[10], index, index, 1, 3, index, mProfile,
                                            "card_OPTICAL_1", index));
                                    addedCount++;
                                }
                            } else if (lastSource.equalsIgnoreCase("card_OPTICAL_2")) {
                                if (device.optical2Available) {
                                    items.add(new RecentItemObject(getCardDisplayName("card_OPTICAL_2"), mProfile,
                                            mProfile, sourceIconResIds[10], index, index, 1, 3, index, mProfile,
                                            "card_OPTICAL_2", index));
                                    addedCount++;
                                }
                            } else if (lastSource.equalsIgnoreCase("card_RCA")) {
                                if (device.rcaAvailable) {
                                    items.add(new RecentItemObject(getCardDisplayName("card_RCA"), mProfile,
                                            mProfile, sourceIconResIds[9], index, index, 1, 3, index, mProfile,
                                            "card_RCA", index));
                                    addedCount++;
                                }
                            } else if (lastSource.equalsIgnoreCase("card_ANDROID_TV")) {
                                if (device.androidTvAvailable) {
                                    items.add(new RecentItemObject(getCardDisplayName("card_ANDROID_TV"), mProfile,
                                            mProfile, sourceIconResIds[2], index, index, 1, 3, index, mProfile,
                                            "card_ANDROID_TV", index));
                                    addedCount++;
                                }
                            } else if (lastSource.equalsIgnoreCase("card_HDMI_ARC")) {
                                if (device.hdmiArcAvailable) {
                                    items.add(new RecentItemObject(getCardDisplayName("card_HDMI_ARC"), mProfile,
                                            mProfile, sourceIconResIds[5], index, index, 1, 3, index, mProfile,
                                            "card_HDMI_ARC", index));
                                    addedCount++;
                                }
                            } else if (lastSource.equalsIgnoreCase("card_WIFI_AUDIO") && device.wifiAudioAvailable) {
                                items.add(new RecentItemObject(getCardDisplayName("card_WIFI_AUDIO"), mProfile,
                                        mProfile, sourceIconResIds[8], index, index, 1, 3, index, mProfile,
                                        "card_WIFI_AUDIO", index));
                                addedCount++;
                            }
                            // Once six cards are in (addedCount above 5), the method returns at
                            // once. The source section is the last part of this branch, so the
                            // returned list is the same as at the final return.
                            if (addedCount > 5) {
                                return items;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (DeviceUtils.isEbtM1OrOutlier(device.name)) {
                    // Branch for names isEbtM1OrOutlier accepts; names that isOutlier also accepts
                    // never get here. It sets cardsReady to true, which later builds in the final
                    // else branch read, and uses MP3 storage strings and icons.
                    cardsReady = true;
                    Log.d("SBConnect.SbxCardsManager", "texas current sourceType = " + count);
                    if (deviceManager.isRemoteConnected()) {
                        mFeatureFlag = deviceManager.getRemoteManager().getFeatureFlags();
                        if (mFeatureFlag != null) {
                            // count becomes 1 whenever the connected flag array is non-null,
                            // whatever it holds.
                            count = 1;
                        }
                    }

                    items.clear();

                    if (deviceManager.isRemoteConnected()) {
                        // Same gate as the first branch: a null array or flag 0 or 1 set.
                        if (mFeatureFlag == null || mFeatureFlag[1] || mFeatureFlag[0]) {
                            items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index, 1, 0,
                                    index, mProfile, mProfile, index));
                            String lastMode = PreferencesUtils.getLastMode(appContext);
                            if (deviceManager != null) {
                                if (device.storageMode == 1) {
                                    // Connected shuffle cards here pass index (0) where others
                                    // pass an icon, and use the storage_mp3 subtitle for the SD
                                    // case. The disconnected ones below pass icons 15 and 1.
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
                                                // SD entries use icon 15 in this branch; USB entries
                                                // keep icon 1.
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
                        // Disconnected history keyed on the last saved device, with SD rows and
                        // shuffle card using icon 15.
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
                                // With no history, the fallback shuffle row uses the sd_music
                                // subtitle, not storage_mp3.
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

                    // Connected source cards: Bluetooth and an MP3 storage card with icon 16, with
                    // no flag tests.
                    if (deviceManager.isRemoteConnected()) {
                        try {
                            items.add(new RecentItemObject(mProfile, mProfile, mProfile, index, index, index, 1, 2,
                                    index, mProfile, mProfile, index));
                            items.add(new RecentItemObject(context.getResources().getString(R.string.bluetooth),
                                    mProfile, mProfile, sourceIconResIds[2], index, index, 1, 3, index, mProfile,
                                    "card_", index));
                            items.add(new RecentItemObject(context.getResources().getString(R.string.storage_mp3),
                                    mProfile, mProfile, sourceIconResIds[16], index, index, 1, 3, index, mProfile,
                                    "card_", index));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Disconnected: Bluetooth, AUX and USB speaker cards, not the MP3 card
                        // shown while connected.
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
                    // Fallback branch for any other device name. It leaves cardsReady as the
                    // previous build set it, and count follows the first branch's flag mapping.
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
                        // Same gate as the first branch: a null array or flag 0 or 1 set builds
                        // the section.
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
                                        // Same padding rule as the other branches.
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
                                            // Set by an earlier build: true after an
                                            // isEbtM1OrOutlier build gives SD rows icon 15,
                                            // otherwise icon 0. The connected path above uses icon
                                            // 0 without this test.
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
                                                // Same cardsReady icon choice for the rows of the
                                                // second query.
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
                                // No history: this branch's fallback shuffle row uses the sd_card
                                // subtitle, where the other branches use sd_music.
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

                    // Connected source cards follow the flag 2 and 3 rules of the first branch.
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
                        // Disconnected: the fixed Bluetooth, AUX and USB speaker cards.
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

                // Reached by every branch except the early return in the isUfo source loop. The
                // caller gets the shared list itself.
                return items;
            }
        }
    }

    /**
     * Maps a number to one of 23 background images. Values above 23 are reduced modulo 23, so 30
     * gives 7 and img_bg_8, and 46 gives 0 and img_bg_1. 23 itself also maps to img_bg_1, and
     * negative values reach the default img_bg_10. buildItems passes 19 for shuffle cards and
     * history column 2 for history rows.
     */
    public static int getBackgroundResId(int resIndex) {
        int index = resIndex;
        int resId = R.drawable.img_bg_1;
        // Only values strictly above 23 wrap; 24 becomes 1 and img_bg_2. After wrapping, the value
        // is always between 0 and 22.
        if (index > 23) {
            index %= 23;
        }
        switch (index) {
            case 0:
                resId = R.drawable.img_bg_1;
                break;
            case 1:
                resId = R.drawable.img_bg_2;
                break;
            case 2:
                resId = R.drawable.img_bg_3;
                break;
            case 3:
                resId = R.drawable.img_bg_4;
                break;
            case 4:
                resId = R.drawable.img_bg_5;
                break;
            case 5:
                resId = R.drawable.img_bg_6;
                break;
            case 6:
                resId = R.drawable.img_bg_7;
                break;
            case 7:
                resId = R.drawable.img_bg_8;
                break;
            case 8:
                resId = R.drawable.img_bg_9;
                break;
            case 9:
                resId = R.drawable.img_bg_10;
                break;
            case 10:
                resId = R.drawable.img_bg_11;
                break;
            case 11:
                resId = R.drawable.img_bg_12;
                break;
            case 12:
                resId = R.drawable.img_bg_13;
                break;
            case 13:
                resId = R.drawable.img_bg_14;
                break;
            case 14:
                resId = R.drawable.img_bg_15;
                break;
            case 15:
                resId = R.drawable.img_bg_16;
                break;
            case 16:
                resId = R.drawable.img_bg_17;
                break;
            case 17:
                resId = R.drawable.img_bg_18;
                break;
            case 18:
                resId = R.drawable.img_bg_19;
                break;
            case 19:
                resId = R.drawable.img_bg_20;
                break;
            case 20:
                resId = R.drawable.img_bg_21;
                break;
            case 21:
                resId = R.drawable.img_bg_22;
                break;
            case 22:
                resId = R.drawable.img_bg_23;
                break;
            case 23:
                resId = R.drawable.img_bg_1;
                break;
            default:
                resId = R.drawable.img_bg_10;
                break;
        }
        return resId;
    }

    /**
     * Returns the first upper-cased character that is not a digit, space or one of the listed
     * punctuation marks; for example, "12 abc" gives "A". Null or empty input gives an empty
     * string. If every character is skipped, the first one is returned, so "..." gives ".". It
     * locks SbxCardsManager.class, the lock loadAllCards takes, not Recent.class.
     */
    public static synchronized String getInitialLetter(String str) {
        String str2 = null;
        String strSub;
        if (str == null) {
            return "";
        }
        if (str.equalsIgnoreCase("")) {
            return "";
        }
        // A string made only of the leading mark leaves switchStr empty. substring(0, 1) then
        // throws, and the catch returns str2, which is null.
        try {
            String switchStr;
            // skip a leading byte order mark
            if (Character.codePointAt(str, 0) == 65279) {
                switchStr = str.substring(1, str.length()).toUpperCase();
            } else {
                switchStr = str.substring(0, str.length()).toUpperCase();
            }
            // first character that is not a digit, space or punctuation
            int i = 0;
            // Characters are checked one at a time, each as a one-character string, against the
            // space and the punctuation list.
            while (i < switchStr.length()) {
                char ch = switchStr.charAt(i);
                if ((ch >= '0' && ch <= '9') || switchStr.substring(i, i + 1).equalsIgnoreCase(" ") || ":;-_/*!@#$%^&*()\"{}[]|\\?/<>,.`~+=".contains(switchStr.substring(i, i + 1))) {
                    i++;
                } else {
                    return switchStr.substring(i, i + 1);
                }
            }
            // Reached only when every character was skipped.
            return switchStr.substring(0, 1).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
            return str2;
        }
    }

    /**
     * Must run before buildItems and the page loaders. The device manager and device are stored
     * before loadAllCards, because SourcePage.load, OutputSourcePage.load and
     * SbxProfileMainCards.loadCards read device.name. initialized is set only after loading
     * completes.
     */
    public static void init(Context ctx) {
        // The application context is kept rather than ctx, while ctx itself is what loadAllCards
        // passes on for string lookups.
        appContext = ctx.getApplicationContext();
        deviceManager = SbxDeviceManager.getInstance();
        device = deviceManager.getCurrentDevice();
        loadAllCards(ctx);
        initialized = true;
        Log.info("SBConnect.SbxCardsManager", "[init]");
    }

    /**
     * True only for a non-null, non-empty list holding an element equal to src by equals. Matching
     * is case-sensitive, and a null src matches a null element.
     */
    public static boolean listContains(ArrayList list, String src) {
        if (list == null || 0 == list.size() || 0 >= list.size() || list.indexOf(src) == -1) {
            return false;
        }
        return true;
    }

    /**
     * Turns the source values stored in the SourcePage tables into DeviceMode values. For example,
     * 26, used by card_ANDROID_TV, gives OTT_PLAYBACK, and 25 gives OPTICAL_PLAYBACK. Any value
     * not listed, including the header value -1 and the radio value 4, gives the Bluetooth mode,
     * the same as 0.
     */
    public static int getDeviceModeId(int srcID) {
        int modeId;
        switch (srcID) {
            case 0:
                modeId = DeviceMode.MODES.BLUETOOTH.getValue();
                break;
            case 1:
                modeId = DeviceMode.MODES.SD_PLAYBACK.getValue();
                break;
            case 2:
                modeId = DeviceMode.MODES.USB_FLASH_DRIVE_PLAYBACK.getValue();
                break;
            case 3:
                modeId = DeviceMode.MODES.AUX_PLAYBACK.getValue();
                break;
            case 5:
                modeId = DeviceMode.MODES.COMPUTER_PLAYBACK.getValue();
                break;
            case 23:
                modeId = DeviceMode.MODES.HDMI_PLAYBACK.getValue();
                break;
            case 24:
                modeId = DeviceMode.MODES.RCA_PLAYBACK.getValue();
                break;
            case 25:
                modeId = DeviceMode.MODES.OPTICAL_PLAYBACK.getValue();
                break;
            case 26:
                modeId = DeviceMode.MODES.OTT_PLAYBACK.getValue();
                break;
            case 27:
                modeId = DeviceMode.MODES.HDMI_ARC_PLAYBACK.getValue();
                break;
            case 28:
                modeId = DeviceMode.MODES.WIFI_PLAYBACK.getValue();
                break;
            default:
                modeId = DeviceMode.MODES.BLUETOOTH.getValue();
                break;
        }
        return modeId;
    }

    /**
     * Returns a card's position within its input group. HDMI_1 to HDMI_4 give 0 to 3, and
     * OPTICAL_1 and OPTICAL_2 give 0 and 1. AUX_1 and every unlisted key give 0, so 0 alone does
     * not show which group matched. Matching ignores case, and a null cardType throws.
     */
    public static int getCardIndex(String cardType) {
        if (cardType.equalsIgnoreCase("card_HDMI_1")) {
            return 0;
        }
        if (cardType.equalsIgnoreCase("card_HDMI_2")) {
            return 1;
        }
        if (cardType.equalsIgnoreCase("card_HDMI_3")) {
            return 2;
        }
        if (cardType.equalsIgnoreCase("card_HDMI_4")) {
            return 3;
        }
        if (cardType.equalsIgnoreCase("card_OPTICAL_1")) {
            return 0;
        }
        if (cardType.equalsIgnoreCase("card_OPTICAL_2")) {
            return 1;
        }
        if (cardType.equalsIgnoreCase("card_AUX_1")) {
            return 0;
        }
        return 0;
    }

    /**
     * Refills every page table using ctx for resources, then clears autoRefresh. The class lock
     * keeps two calls from interleaving, and each loader also takes its own list locks. It locks
     * SbxCardsManager.class, which buildItems does not hold, so a build can run while tables are
     * being refilled.
     */
    public static synchronized void loadAllCards(Context ctx) {
        Log.debug("SBConnect.SbxCardsManager", "[loadAllCardsInfo]");
        SbxProfileMainCards.loadCards(ctx);
        SbxProfilePreviewCards.loadCards(ctx);
        SpeakerSmartVolumeCards.load(ctx);
        SourcePage.load(ctx);
        OutputSourcePage.load(ctx);
        VoicingCards.load(ctx);
        autoRefresh = false;
    }

    /**
     * Only logs and releases nothing.
     */
    @Override
    protected void finalize() {
        Log.debug("SBConnect.SbxCardsManager", "[finalize]");
    }
    
    /**
     * <b>Source Page</b><br>
     * This class manages all the source cards.
	 * <p>
	 * Headers start with "header_", separator lines with "line_" and
	 * selectable cards with "card_".
	 * </p>
	 */
	public static class SourcePage {
		// ------------------------------------------
		//    Thumb Drawable
		// ------------------------------------------
		private static final int[] defaultThumbResId = {
			R.drawable.transparent,
			R.drawable.btn_source_bt,
			R.drawable.btn_source_aux_in,
			R.drawable.btn_source_computer
		};
		/**
		 * Each table set is parallel: position i of its thumb, title, key, source value,
		 * description and name arrays describes one card. All six arrays must keep the same length
		 * and order, and load walks them by the key array's length.
		 */
		private static final int[] defaultTitleResId = {
			R.string.othersource,
			R.string.bluetooth,
			R.string.aux_playback,
			R.string.usb_speaker
		};
		/**
		 * isHeader, isLine and isCard classify a row by these prefixes alone, so a new key must
		 * use one of them to be recognised.
		 */
		private static final String[] defaultCardKey = {
			"header_OtherSource",
			"card_Bluetooth",
			"card_AUXPlayback",
			"card_USBSpeaker",
		};
		/**
		 * Source values are later turned into device modes by getDeviceModeId. There -1 falls to
		 * the default Bluetooth mode, 3 gives AUX_PLAYBACK and 5 gives COMPUTER_PLAYBACK.
		 */
		private static final int[] defaultSourceValue={
			-1,
			0,
			3,
			5,
		};
		private static final int[] defaultDescriptionResId = {
			R.string.othersource,
			R.string.desc_bluetooth_playback,
			R.string.desc_aux_playback,
			R.string.desc_usb_speaker
		};
		/**
		 * Plain names copied into nameList; unlike titles and descriptions, they are not looked up
		 * as resources.
		 */
		private static final String[] defaultAnalyticsName = {
			"Other Sources",
			"Bluetooth",
			"AUX Playback",
			"USB Speaker/PC"
		};
		
		//  ------------------------------------------
		//     Radio source cards
		//  ------------------------------------------
		private static final int[] radioThumbResId = {
			R.drawable.transparent,
			R.drawable.btn_source_bt,
			R.drawable.btn_radio_source_icon,
			R.drawable.btn_source_aux_in
		};
		private static final int[] radioTitleResId = {
			R.string.othersource,
			R.string.bluetooth,
			R.string.radio,
			R.string.aux_playback
		};
		/**
		 * The radio set swaps the USB speaker card for card_Radio and moves AUX to the end.
		 */
		private static final String[] radioCardKey = {
			"header_OtherSource",
			"card_Bluetooth",
			"card_Radio",
			"card_AUXPlayback",
		};
		/**
		 * getDeviceModeId has no case for 4, the card_Radio value, so it returns the Bluetooth
		 * mode for it.
		 */
		private static final int[] radioSourceValue={
			-1,
			0,
			4,
			3,
		};
		private static final int[] radioDescriptionResId = {
			R.string.othersource,
			R.string.desc_bluetooth_playback,
			R.string.desc_radio,
			R.string.desc_aux_playback
		};
		private static final String[] radioAnalyticsName = {
			"Other Sources",
			"Bluetooth",
			"Radio",
			"AUX Playback"
		};

		// ------------------------------------------
		//     MP3 source cards
		// ------------------------------------------
		private static final int[] mp3ThumbResId = {
			R.drawable.transparent,
			R.drawable.btn_source_bt,
			R.drawable.btn_source_mp3,
		};
		private static final int[] mp3TitleResId = {
			R.string.othersource,
			R.string.bluetooth,
			R.string.storage_mp3,
		};
		private static final String[] mp3CardKey = {
			"header_OtherSource",
			"card_Bluetooth",
			"card_MP3",
		};
		/**
		 * 1 for card_MP3 gives SD_PLAYBACK in getDeviceModeId.
		 */
		private static final int[] mp3SourceValue = {
			-1,
			0,
			1,
		};
		private static final int[] mp3DescriptionResId = {
			R.string.othersource,
			R.string.desc_bluetooth_playback,
			R.string.desc_sdcard_playback
		};
		private static final String[] mp3AnalyticsName = {
			"Other Sources",
			"Bluetooth",
			"MP3"
		};

		// ------------------------------------------
		//     AUX / optical / computer source cards
		// ------------------------------------------
		private static final int[] extThumbResId = {
			R.drawable.transparent,
			R.drawable.btn_source_bt,
			R.drawable.btn_source_aux_in,
			R.drawable.btn_source_optical,
			R.drawable.btn_source_computer
		};
		/**
		 * The ext set uses numbered keys such as card_AUX_1 and card_OPTICAL_1, as the TV set
		 * does, while the default set uses card_AUXPlayback.
		 */
		private static final int[] extTitleResId = {
			R.string.othersource,
			R.string.bluetooth,
			R.string.aux_in_1,
			R.string.optical,
			R.string.usb_speaker
		};
		private static final String[] extCardKey = {
			"header_OtherSource",
			"card_Bluetooth",
			"card_AUX_1",
			"card_OPTICAL_1",
			"card_Computer",
		};
		/**
		 * 25 for optical gives OPTICAL_PLAYBACK, and 5 for card_Computer gives COMPUTER_PLAYBACK,
		 * in getDeviceModeId.
		 */
		private static final int[] extSourceValue = {
			-1,                                       // header_OtherSource
			0,
			3,
			25,
			5,
		};
		private static final int[] extDescriptionResId = {
			R.string.othersource,
			R.string.desc_bluetooth_playback,
			R.string.desc_aux_playback,
			R.string.desc_optical_1,
			R.string.desc_usb_speaker
		};
		private static final String[] extAnalyticsName = {
			"Other Sources",
			"Bluetooth",
			"AUX Playback",
			"Optical playback",
			"USB Speaker/PC",
		};

		// ------------------------------------------
		//     TV / HDMI source cards
		// ------------------------------------------
		private static final int[] tvThumbResId = {
				R.drawable.btn_source_home,
				R.drawable.transparent,
				R.drawable.btn_source_hdmi,
				R.drawable.btn_source_hdmi,
				R.drawable.btn_source_hdmi,
				R.drawable.btn_source_hdmi,
				R.drawable.transparent,
				R.drawable.btn_source_optical,
				R.drawable.btn_source_optical,
				R.string.desc_empty,
				R.drawable.btn_source_bt,
				R.drawable.btn_source_wifi,
				R.drawable.btn_source_rca,
				R.drawable.btn_source_hdmi,
				R.drawable.btn_source_aux_in,
		};
		/**
		 * The TV set has 15 rows that group cards under line_ separators. Separators have
		 * desc_empty as text and -1 as source value.
		 */
		private static final int[] tvTitleResId = {
				R.string.home,
				R.string.desc_empty,
				R.string.HDMI_1,
				R.string.HDMI_2,
				R.string.HDMI_3,
				R.string.HDMI_4,
				R.string.desc_empty,
				R.string.optical_1,
				R.string.optical_2,
				R.string.desc_empty,
				R.string.bluetooth,
				R.string.wifi_audio,
				R.string.rca,
				R.string.hdmi_arc,
				R.string.aux_in_1,
		};
		/**
		 * Order fixes each card's position: Android TV first, then the HDMI, optical and other
		 * groups, each after its line_ row. findIndex and the is-methods work on these positions.
		 */
		private static final String[] tvCardKey = {
				"card_ANDROID_TV",
				"line_HDMI",
				"card_HDMI_1",
				"card_HDMI_2",
				"card_HDMI_3",
				"card_HDMI_4",
				"line_OPTICAL",
				"card_OPTICAL_1",
				"card_OPTICAL_2",
				"line_OTHER",
				"card_Bluetooth",
				"card_WIFI_AUDIO",
				"card_RCA",
				"card_HDMI_ARC",
				"card_AUX_1",
		};
		/**
		 * Values per row: 26 Android TV, 23 for all four HDMI inputs, 25 for both optical inputs,
		 * 0 Bluetooth, 28 Wi-Fi, 24 RCA, 27 HDMI ARC and 3 AUX. Inputs of one group share a value,
		 * and getCardIndex gives their place in the group.
		 */
		private static final int[] tvSourceValue = {
				26,
				-1,      // HDMI
				23,
				23,
				23,
				23,
				-1,      // OPTICAL
				25,
				25,
				-1,      // OTHER
				0,
				28,
				24,
				27,
				3,
		};
		private static final int[] tvDescriptionResId = {
				R.string.desc_empty,
				R.string.desc_empty,
				R.string.desc_hdmi_1,
				R.string.desc_hdmi_2,
				R.string.desc_hdmi_3,
				R.string.desc_hdmi_4,
				R.string.desc_empty,
				R.string.desc_optical_1,
				R.string.desc_optical_2,
				R.string.desc_empty,
				R.string.desc_bluetooth_playback,
				R.string.desc_wifi,
				R.string.desc_rca,
				R.string.desc_hdmi_arc,
				R.string.desc_aux_playback
		};
		private static final String[] tvAnalyticsName = {
				"Bluetooth",
				"",
				"Bluetooth",
				"Bluetooth",
				"Bluetooth",
				"Bluetooth",
				"",
				"Bluetooth",
				"Bluetooth",
				"",
				"Bluetooth",
				"Bluetooth",
				"Bluetooth",
				"Bluetooth",
				"AUX Playback"
		};

		// ------------------------------------------
		//   ArrayLists
		// ------------------------------------------
		/** The icon resource ID array for each source card  */
		public static ArrayList<Integer> iconIds = new ArrayList<>();
		/** The title array for each source card  */
		public static ArrayList<String> titles = new ArrayList<>();
		/** The key array for each source card  */
		public static ArrayList<String> keyList = new ArrayList<>();
		/** The source value array for each source card */
		public static ArrayList<Integer> valueList = new ArrayList<>();
		/** The description array for each source card */
		public static ArrayList<String> descriptions = new ArrayList<>();
		/** The name array for each source card */
		public static ArrayList<String> nameList = new ArrayList<>();

		/**
		 * Size of keyList, read under its lock; load fills the other lists in step with it.
		 */
		public static int getCount() {
			synchronized(keyList) {
				return keyList.size();
			}
		}

		/**
		 * Returns the position of key in keyList ignoring case, or defaultValue when nothing
		 * matches. An empty list is loaded first, which needs init to have run.
		 */
		public static int findIndex(Context context, String key, int defaultValue) {
			int result = defaultValue;

			boolean isEmpty;
			synchronized(SourcePage.keyList) {
				isEmpty = SourcePage.keyList.isEmpty();
			}
			if(isEmpty) {
				SourcePage.load(context);
			}

			synchronized(SourcePage.keyList) {
				for(int ii = 0; ii < SourcePage.keyList.size(); ++ii) {
					try {
						if (SourcePage.keyList.get(ii).equalsIgnoreCase(key)) {
							result = ii;
							break;
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}

			return result;
		}

		/**
		 * Clears all six lists, then refills them from the table set picked by device.name. The
		 * first matching test wins, and unmatched names get the default set. It locks titles and
		 * then keyList, so readers that lock keyList wait until the refill is done.
		 */
		public static void load(Context context) {
			synchronized(titles) {
				synchronized(keyList) {
					iconIds.clear();
					titles.clear();
					keyList.clear();
					valueList.clear();
					descriptions.clear();
					nameList.clear();

					// Without a device manager, because init has not run, the lists stay empty and
					// getCount returns 0.
					if(deviceManager == null) {
						return;
					}
					// isIroarGo and isMuvo2 names get the default set, the same as unmatched
					// names.
					if(DeviceUtils.isIroarGo(device.name)){
						for (int ii = 0; ii < defaultCardKey.length; ++ii) {
							try {
								iconIds.add(defaultThumbResId[ii]);
								titles.add(context.getResources().getString(defaultTitleResId[ii]));
								keyList.add(defaultCardKey[ii]);
								valueList.add(defaultSourceValue[ii]);
								descriptions.add(context.getResources().getString(defaultDescriptionResId[ii]));
								nameList.add(defaultAnalyticsName[ii]);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					else if(DeviceUtils.isMuvo2(device.name)){
						for (int ii = 0; ii < defaultCardKey.length; ++ii) {
							try {
								iconIds.add(defaultThumbResId[ii]);
								titles.add(context.getResources().getString(defaultTitleResId[ii]));
								keyList.add(defaultCardKey[ii]);
								valueList.add(defaultSourceValue[ii]);
								descriptions.add(context.getResources().getString(defaultDescriptionResId[ii]));
								nameList.add(defaultAnalyticsName[ii]);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					else if (DeviceUtils.isEbtM1OrOutlier(device.name)) {
						// isEbtM1OrOutlier names get the three-row MP3 set.
						for (int ii = 0; ii < mp3CardKey.length; ++ii) {
							try {
								iconIds.add(mp3ThumbResId[ii]);
								titles.add(context.getResources().getString(mp3TitleResId[ii]));
								keyList.add(mp3CardKey[ii]);
								valueList.add(mp3SourceValue[ii]);
								descriptions.add(context.getResources().getString(mp3DescriptionResId[ii]));
								nameList.add(mp3AnalyticsName[ii]);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					else if (DeviceUtils.isChrono(device.name)) {
						// isChrono names get the radio set.
						for (int ii = 0; ii < radioCardKey.length; ++ii) {
							try {
								iconIds.add(radioThumbResId[ii]);
								titles.add(context.getResources().getString(radioTitleResId[ii]));
								keyList.add(radioCardKey[ii]);
								valueList.add(radioSourceValue[ii]);
								descriptions.add(context.getResources().getString(radioDescriptionResId[ii]));
								nameList.add(radioAnalyticsName[ii]);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					else if (DeviceUtils.isKatanaOrEdge(device.name)) {
						// isKatanaOrEdge names get the five-row ext set with optical and computer
						// cards.
						for (int ii = 0; ii < extCardKey.length; ++ii) {
							try {
								iconIds.add(extThumbResId[ii]);
								titles.add(context.getResources().getString(extTitleResId[ii]));
								keyList.add(extCardKey[ii]);
								valueList.add(extSourceValue[ii]);
								descriptions.add(context.getResources().getString(extDescriptionResId[ii]));
								nameList.add(extAnalyticsName[ii]);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					else if (DeviceUtils.isSonicCarrier(device.name)) {
						// isSonicCarrier names get the 15-row TV set, the only set with line_
						// rows.
						for (int ii = 0; ii < tvCardKey.length; ++ii) {
							try {
								iconIds.add(tvThumbResId[ii]);
								titles.add(context.getResources().getString(tvTitleResId[ii]));
								keyList.add(tvCardKey[ii]);
								valueList.add(tvSourceValue[ii]);
								descriptions.add(context.getResources().getString(tvDescriptionResId[ii]));
								nameList.add(tvAnalyticsName[ii]);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					else
					{
						for (int ii = 0; ii < defaultCardKey.length; ++ii) {
							try {
								iconIds.add(defaultThumbResId[ii]);
								titles.add(context.getResources().getString(defaultTitleResId[ii]));
								keyList.add(defaultCardKey[ii]);
								valueList.add(defaultSourceValue[ii]);
								descriptions.add(context.getResources().getString(defaultDescriptionResId[ii]));
								nameList.add(defaultAnalyticsName[ii]);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}

		/**
		 * True when the key at position starts with line_. An out-of-range position throws inside
		 * the try and gives false.
		 */
		public static boolean isLine(int position) {
			try{
				synchronized(keyList) {
					if (keyList.get(position).startsWith("line_")) {
						return true;
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}

			return false;
		}

		/**
		 * True for keys starting with header_. As with isLine, a bad position is caught and
		 * reported as false.
		 */
		public static boolean isHeader(int position)
		{
			try{
				synchronized (keyList) {
					if (keyList.get(position).startsWith("header_")) {
						return true;
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			return false;
		}

		/**
		 * True for selectable rows, keys starting with card_. An out-of-range position gives
		 * false.
		 */
		public static boolean isCard(int position)
		{
			try{
				synchronized (keyList) {
					if (keyList.get(position).startsWith("card_")) {
						return true;
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			return false;
		}

	}


	/**
	 * <b>Output Page</b><br>
	 * This class manages all the output source cards.
	 * <p>
	 * The cards are:<br>
	 *    Speaker<br>
	 *    Bluetooth Headphone<br>
	 *    Line out<br>
	 * </p>
	 */
	public static class OutputSourcePage {
		// ------------------------------------------
		//    Thumb Drawable
		// ------------------------------------------
		private static final int[] defaultThumbResId = {
				R.drawable.btn_output_source_speaker,
				R.drawable.btn_output_source_speaker,
				R.drawable.btn_output_source_speaker
		};
		/**
		 * Three parallel rows, used the same way as in SourcePage.
		 */
		private static final int[] defaultTitleResId = {
				R.string.output_speaker,
				R.string.output_bluetooth_headphone,
				R.string.output_lineout,
		};
		private static final String[] defaultCardKey = {
				"card_SPEAKER",
				"card_BT_HEADPHONE",
				"card_RCA_OUT",
		};
		/**
		 * In getDeviceModeId, 26 would give OTT_PLAYBACK, -1 the Bluetooth default and 23
		 * HDMI_PLAYBACK.
		 */
		private static final int[] defaultSourceValue={
			26,
			-1,
			23,
		};
		private static final int[] defaultDescriptionResId = {
				R.string.desc_speaker,
				R.string.desc_bluetooth_headphone,
				R.string.desc_lineout
		};
		private static final String[] defaultAnalyticsName = {
				"Speaker",
				"Bluetooth_headphone",
				"Line_out"
		};

		// ------------------------------------------
		//   ArrayLists
		// ------------------------------------------
		/** The icon resource ID array for each source card  */
		public static ArrayList<Integer> iconIds = new ArrayList<>();
		/** The title array for each source card  */
		public static ArrayList<String> titles = new ArrayList<>();
		/** The key array for each source card  */
		public static ArrayList<String> keyList = new ArrayList<>();
		/** The source value array for each source card */
		public static ArrayList<Integer> valueList = new ArrayList<>();
        /** The description array for each source card */
        public static ArrayList<String> descriptions = new ArrayList<>();
		/** The name array for each source card */
		public static ArrayList<String> nameList = new ArrayList<>();

		/**
		 * Size of keyList under its lock; 0 for any device outside the isSonicCarrier set.
		 */
		public static int getCount() {
			synchronized(keyList) {
				return keyList.size();
			}
		}

		/**
		 * Refills only for names isSonicCarrier accepts. Any other device leaves all six lists
		 * empty.
		 */
		public static void load(Context context) {
			synchronized(titles) {
				synchronized(keyList) {
					iconIds.clear();
					titles.clear();
					keyList.clear();
					valueList.clear();
                    descriptions.clear();
					nameList.clear();
					// The lists are cleared before this check, so a missing device manager also
					// leaves them empty.
					if(deviceManager == null) {
						return;
					}
					// The one table is loaded in full or not at all; there is no default set.
					if(DeviceUtils.isSonicCarrier(device.name)){
						for (int ii = 0; ii < defaultCardKey.length; ++ii) {
							try {
								iconIds.add(defaultThumbResId[ii]);
								titles.add(context.getResources().getString(defaultTitleResId[ii]));
								keyList.add(defaultCardKey[ii]);
								valueList.add(defaultSourceValue[ii]);
                                descriptions.add(context.getResources().getString(defaultDescriptionResId[ii]));
								nameList.add(defaultAnalyticsName[ii]);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}

		/**
		 * Same prefix test as SourcePage.isLine, on this page's keys. None of them starts with
		 * line_, so valid positions give false.
		 */
		public static boolean isLine(int position) {
			try{
				synchronized(keyList) {
					if (keyList.get(position).startsWith("line_")) {
						return true;
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}

			return false;
		}


		public static boolean isHeader(int position)
		{
			try{
				synchronized (keyList) {
					if (keyList.get(position).startsWith("header_")) {
						return true;
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			return false;
		}

		public static boolean isCard(int position)
		{
			try{
				synchronized (keyList) {
					if (keyList.get(position).startsWith("card_")) {
						return true;
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * <b>Voicing Card Pager</b><br>
	 * This class manages all the sound voicing cards.
	 * <p>
	 * The cards are:<br>
	 *    Neutral<br>
	 *    Warm<br>
	 *    Energetic<br>
	 *    SuperWide<br>
	 * </p>
	 */
	public static class VoicingCards {
		// ------------------------------------------
		//    Thumb Drawable
		// ------------------------------------------
		private static final int[] thumbResId = {
				R.drawable.btn_voicing_neutral,
				R.drawable.btn_voicing_warm,
				R.drawable.btn_voicing_energetic,
				R.drawable.btn_voicing_super_wide,
		};
		private static final int[] titleResId = {
				R.string.neutral,
				R.string.warm,
				R.string.energetic,
				R.string.super_wide,
		};
		private static final String[] cardKey = {
				"Neutral",
				"Warm",
				"Energetic",
				"SuperWide",
		};

		/**
		 * Each card's value equals its position, 0 to 3.
		 */
		private static final int[] cardValue = { 0, 1, 2, 3,};
		/**
		 * All four cards share light gray as content color, and all share one description string
		 * below.
		 */
		private static final int[] contentColor = {
				Color.LTGRAY,
				Color.LTGRAY,
				Color.LTGRAY,
				Color.LTGRAY,
		};
		private static final int[] descriptionResId = {
				R.string.prostudio_surround_description,
				R.string.prostudio_surround_description,
				R.string.prostudio_surround_description,
				R.string.prostudio_surround_description,
		};
		private static final String[] defaultAnalyticsName = {
				"Neutral",
				"Warm",
				"Energetic",
				"SuperWide"
		};

		/**
		 * Filled in step by load; unlike the source pages, these lists do not depend on the
		 * device.
		 */
		public static ArrayList<Integer> iconIds = new ArrayList<>();
		public static ArrayList<String> titles = new ArrayList<>();
		public static ArrayList<String> keyList = new ArrayList<>();
		public static ArrayList<Integer> valueList = new ArrayList<>();
		public static ArrayList<Integer> colorList = new ArrayList<>();
        public static ArrayList<String> descriptions = new ArrayList<>();
		public static ArrayList<String> nameList = new ArrayList<>();


		/**
		 * Counts valueList under its own lock, while load locks titles and keyList, so this count
		 * does not wait for a load in progress.
		 */
		public static int getCount() {
			synchronized(valueList) {
				return valueList.size();
			}
		}

		/**
		 * Clears and refills the four fixed cards in cardKey order.
		 */
		public static void load(Context context) {
			synchronized(titles) {
				synchronized(keyList) {
					iconIds.clear();
					titles.clear();
					keyList.clear();
					valueList.clear();
					colorList.clear();
                    descriptions.clear();
					nameList.clear();

					for (int ii = 0; ii < cardKey.length; ++ii) {
						try {
							iconIds.add(thumbResId[ii]);
							titles.add(context.getResources().getString(titleResId[ii]));
							keyList.add(cardKey[ii]);
							valueList.add(cardValue[ii]);
							colorList.add(contentColor[ii]);
                            descriptions.add(context.getResources().getString(descriptionResId[ii]));
							nameList.add(defaultAnalyticsName[ii]);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

	}

	/**
	 * Two smart volume cards, each with large and small thumbnails and a content color; findIndex
	 * finds the saved one.
	 */
	public static class SpeakerSmartVolumeCards {
		private static final int[] thumbResId = {
				R.drawable.zii_sbxc_thumb_svm_mild,
				R.drawable.zii_sbxc_thumb_svm_auto,
		};
		private static final int[] smallThumbResId = {
				R.drawable.zii_sbxc_thumb_svm_mild_small,
				R.drawable.zii_sbxc_thumb_svm_auto_small,
		};
		private static final int[] titleResId = {
				R.string.normal,
				R.string.night,
		};
		/**
		 * Auto and Nightmode are matched ignoring case against the value
		 * PreferencesUtils.getSpeakerSvm returns. Their titles come from the normal and night
		 * strings.
		 */
		private static final String[] cardKey = {
				"Auto",
				"Nightmode"
		};
		/**
		 * ARGB colors with full alpha, one per card.
		 */
		private static final int[] contentColor = {
				0xFF00FFBF,
				0xFF7800FF
		};
		private static final int[] descriptionResId = {
				R.string.svm_normal_description,
				R.string.svm_night_description,
		};
		private static final String[] defaultAnalyticsName = {
				"Auto",
				"Night Mode"
		};

		public static ArrayList<Integer> iconIds = new ArrayList<>();
		public static ArrayList<Integer> smallIconIds = new ArrayList<>();
		public static ArrayList<String> titles = new ArrayList<>();
		public static ArrayList<String> keyList = new ArrayList<>();
		public static ArrayList<Integer> colorList = new ArrayList<>();
        public static ArrayList<String> descriptions = new ArrayList<>();
		public static ArrayList<String> nameList = new ArrayList<>();

		/**
		 * Returns the position of the saved key in keyList, or defaultValue when none matches,
		 * loading the table first if empty. For example, a saved NIGHTMODE returns 1.
		 */
		public static int findIndex(Context context, int defaultValue)
		{
			int result = defaultValue;

			boolean isEmpty;
			synchronized(SpeakerSmartVolumeCards.keyList) {
				isEmpty = SpeakerSmartVolumeCards.keyList.isEmpty();
			}
			if(isEmpty) {
				SpeakerSmartVolumeCards.load(context);
			}

			String key = getSavedKey(context);

			synchronized(SpeakerSmartVolumeCards.keyList) {
				for (int ii = 0; ii < SpeakerSmartVolumeCards.keyList.size(); ++ii) {
					try {
						if (SpeakerSmartVolumeCards.keyList.get(ii).equalsIgnoreCase(key)) {
							result = ii;
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			return result;
		}

		/**
		 * Refills the two cards; like VoicingCards, it ignores the device.
		 */
		public static void load(Context context) {
			synchronized(titles) {
				synchronized(keyList) {
					iconIds.clear();
					smallIconIds.clear();
					titles.clear();
					keyList.clear();
					colorList.clear();
                    descriptions.clear();
					nameList.clear();

					for (int ii = 0; ii < cardKey.length; ++ii) {
						try {
							iconIds.add(thumbResId[ii]);
							smallIconIds.add(smallThumbResId[ii]);
							titles.add(context.getResources().getString(titleResId[ii]));
							keyList.add(cardKey[ii]);
							colorList.add(contentColor[ii]);
                            descriptions.add(context.getResources().getString(descriptionResId[ii]));
							nameList.add(defaultAnalyticsName[ii]);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		/**
		 * Reads preferences on every call; nothing here caches the key.
		 */
		public static String getSavedKey(Context context){
			return PreferencesUtils.getSpeakerSvm(context);
		}
	}
	
	
	/**
	 * Two preview entries, a header and the card pager. findCardIndex returns the one whose key
	 * matches the saved preview card.
	 */
	public static class SbxProfilePreviewCards {
		private static final int[] titleResIds = new int[] {
			R.string.sound_profile,
			R.string.sound_profile
		};
		private static final String[] cardKeyNames = new String[] {
			"card_SpeakerSoundProfileHeader",
			"card_SpeakerSoundProfileCards"
		};
		/**
		 * Type names stored beside each key in cardTypeList.
		 */
		private static final String[] cardTypeNames = new String[] {
			"HEADER",
			"Sound Experience"
		};
		
		public static ArrayList<String> titleTexts = new ArrayList<String>();
		public static ArrayList<Integer> titleResList = new ArrayList<Integer>();
		public static ArrayList<String> cardKeyList = new ArrayList<String>();
		public static ArrayList<String> cardTypeList = new ArrayList<String>();
		/**
		 * Public flag that nothing in this class sets or reads.
		 */
		public static boolean loaded = false;
		
		public static int getCardCount() {
			synchronized(cardKeyList) {
				return cardKeyList.size();
			}
		}
		
		/**
		 * Loads the table when empty, then returns the position of the saved key ignoring case, or
		 * defIndex. For example, a saved card_SpeakerSoundProfileCards gives 1.
		 */
		public static int findCardIndex(Context context, int defIndex) {
			String savedKey = "";
			
			boolean empty = false;
			synchronized(cardKeyList) {
				empty = cardKeyList.isEmpty();
			}
			if(empty)
				loadCards(context);
			savedKey = getSavedProfileKey(context);
			synchronized(cardKeyList) {
				for(int i = 0; i < cardKeyList.size(); i++) {
					try {
						if(cardKeyList.get(i).equalsIgnoreCase(savedKey)) {
							defIndex = i;
							break;
						}
					}
					catch(Exception ex) {
						ex.printStackTrace();
						continue;
					}
				}
			}
			
			return defIndex;
		}
		
		/**
		 * Clears and refills the four lists, locking titleTexts and then cardKeyList.
		 */
		public static void loadCards(Context context) {
			synchronized(titleTexts) {
				synchronized(cardKeyList) {
					titleTexts.clear();
					titleResList.clear();
					cardKeyList.clear();
					cardTypeList.clear();
					
					for(int i = 0; i < cardKeyNames.length; i++) {
						try {
							titleTexts.add(context.getResources().getString(titleResIds[i]));
							titleResList.add(titleResIds[i]);
							cardKeyList.add(cardKeyNames[i]);
							cardTypeList.add(cardTypeNames[i]);
						}
						catch(Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		}
		
		/**
		 * Value from PreferencesUtils.getSelectedPreviewCard, not keyed by device.
		 */
		public static String getSavedProfileKey(Context context) {
			return PreferencesUtils.getSelectedPreviewCard(context);
		}
		
	}
	
	/**
	 * Main sound profile table: twelve built-in profiles in parallel arrays, plus an optional
	 * thirteenth Personal Sound entry, with helpers to find, copy, compare and apply effect data.
	 * Positions in profileKeyList are what findIndexByKey returns to buildItems, which uses them
	 * to index gameIconResIds.
	 */
	public static class SbxProfileMainCards {
		/**
		 * Every array here has twelve entries in profileKeys order, and loadCards reads them all
		 * by the same index. Adding a profile therefore means adding an entry to each array.
		 */
		private static final int[] thumbResIds = new int[] {
			R.drawable.zii_sbxc_thumb_blasterx,
			R.drawable.zii_sbxc_thumb_beat,
			R.drawable.zii_sbxc_thumb_live_concert,
			R.drawable.zii_sbxc_thumb_audiophile,
			R.drawable.zii_sbxc_thumb_game_on,
			R.drawable.zii_sbxc_thumb_beat,
			R.drawable.zii_sbxc_thumb_movie_dialog,
			R.drawable.zii_sbxc_thumb_beat,
			R.drawable.zii_sbxc_thumb_beat,
			R.drawable.zii_sbxc_thumb_movie_dialog,
			R.drawable.zii_sbxc_thumb_beat,
			R.drawable.zii_sbxc_thumb_movie_dialog
		};
		private static final int[] smallThumbResIds = new int[] {
			R.drawable.zii_sbxc_thumb_blasterx_small,
			R.drawable.zii_sbxc_thumb_beat_small,
			R.drawable.zii_sbxc_thumb_live_concert_small,
			R.drawable.zii_sbxc_thumb_audiophile_small,
			R.drawable.zii_sbxc_thumb_game_on_small,
			R.drawable.zii_sbxc_thumb_beat_small,
			R.drawable.zii_sbxc_thumb_movie_dialog_small,
			R.drawable.zii_sbxc_thumb_beat_small,
			R.drawable.zii_sbxc_thumb_beat_small,
			R.drawable.zii_sbxc_thumb_movie_dialog_small,
			R.drawable.zii_sbxc_thumb_beat_small,
			R.drawable.zii_sbxc_thumb_movie_dialog_small
		};
		/**
		 * buildItems also reads these titles directly, taking categoryTitleResIds[k] when a saved
		 * profile key matches profileKeys[k].
		 */
		private static final int[] categoryTitleResIds = new int[] {
			R.string.gaming_profile,
			R.string.concert_profile,
			R.string.cinema_profile,
			R.string.night_profile,
			R.string.neutral_profile,
			R.string.battlefield1_profile,
			R.string.callofduty_profile,
			R.string.counterstrike_profile,
			R.string.dota2_profile,
			R.string.overwatch_profile,
			R.string.player_unknown_battlegrounds,
			R.string.arena_of_valor_profile
		};
		/**
		 * Matched ignoring case by findIndexByKey, findCurrentIndex and the Outlier profile
		 * section of buildItems.
		 */
		private static final String[] profileKeys = new String[] {
			"Gaming",
			"Concert",
			"Cinema",
			"Night",
			"Neutral",
			"BattleField 1",
			"Call of Duty: Infinite Warfare",
			"CounterStrike: Global Offensive",
			"DOTA 2",
			"Overwatch",
			"PlayerUnknown's Battlegrounds",
			"Arena of Valor"
		};
		/**
		 * ARGB accent color per profile, with full alpha.
		 */
		private static final int[] accentColors = new int[] {
			0xffdd0500,
			0xffa804fb,
			0xff5000ff,
			0xff18ffff,
			0xffffff00,
			0xffa804fb,
			0xff66ff00,
			0xffa804fb,
			0xffa804fb,
			0xff66ff00,
			0xffa804fb,
			0xff66ff00
		};
		private static final int[] categoryResIds = new int[] {
			R.string.music,
			R.string.music,
			R.string.music,
			R.string.music,
			R.string.gaming,
			R.string.music,
			R.string.movie,
			R.string.music,
			R.string.music,
			R.string.music,
			R.string.music,
			R.string.music
		};
		private static final int[] descriptionResIds = new int[] {
			R.string.sbx_default_description,
			R.string.super_stereo_description,
			R.string.live_concert_description,
			R.string.audiophile_description,
			R.string.game_on_description,
			R.string.sonic_bass_description,
			R.string.movie_dialogplus_description,
			R.string.easy_listen_description,
			R.string.aurora_night_description,
			R.string.atmos_description,
			R.string.aurora_night_description,
			R.string.atmos_description
		};
		/**
		 * The sonic bass arrays repeat one string per profile, so each of their lists has a value
		 * at every profile position.
		 */
		private static final int[] sonicBassDescResIds = new int[] {
			R.string.sonicbass_profile_desc,
			R.string.sonicbass_profile_desc,
			R.string.sonicbass_profile_desc,
			R.string.sonicbass_profile_desc,
			R.string.sonicbass_profile_desc,
			R.string.sonicbass_profile_desc,
			R.string.sonicbass_profile_desc,
			R.string.sonicbass_profile_desc,
			R.string.sonicbass_profile_desc,
			R.string.sonicbass_profile_desc,
			R.string.sonicbass_profile_desc,
			R.string.sonicbass_profile_desc
		};
		private static final int[] sonicBassAuthorResIds = new int[] {
			R.string.sonicbass_profile_author,
			R.string.sonicbass_profile_author,
			R.string.sonicbass_profile_author,
			R.string.sonicbass_profile_author,
			R.string.sonicbass_profile_author,
			R.string.sonicbass_profile_author,
			R.string.sonicbass_profile_author,
			R.string.sonicbass_profile_author,
			R.string.sonicbass_profile_author,
			R.string.sonicbass_profile_author,
			R.string.sonicbass_profile_author,
			R.string.sonicbass_profile_author
		};
		private static final int[] sonicBassTitleResIds = new int[] {
			R.string.sonicbass_profile_title,
			R.string.sonicbass_profile_title,
			R.string.sonicbass_profile_title,
			R.string.sonicbass_profile_title,
			R.string.sonicbass_profile_title,
			R.string.sonicbass_profile_title,
			R.string.sonicbass_profile_title,
			R.string.sonicbass_profile_title,
			R.string.sonicbass_profile_title,
			R.string.sonicbass_profile_title,
			R.string.sonicbass_profile_title,
			R.string.sonicbass_profile_title
		};
		/**
		 * Copied as plain text into displayNameList; they equal profileKeys.
		 */
		private static final String[] displayNameKeys = new String[] {
			"Gaming",
			"Concert",
			"Cinema",
			"Night",
			"Neutral",
			"BattleField 1",
			"Call of Duty: Infinite Warfare",
			"CounterStrike: Global Offensive",
			"DOTA 2",
			"Overwatch",
			"PlayerUnknown's Battlegrounds",
			"Arena of Valor"
		};
		
		/**
		 * Filled in step by loadCards, so one position refers to the same profile in every list.
		 */
		public static ArrayList<Integer> thumbResList = new ArrayList<Integer>();
		public static ArrayList<Integer> smallThumbResList = new ArrayList<Integer>();
		public static ArrayList<String> titleList = new ArrayList<String>();
		public static ArrayList<Integer> titleResList = new ArrayList<Integer>();
		public static ArrayList<String> profileKeyList = new ArrayList<String>();
		public static ArrayList<Integer> accentColorList = new ArrayList<Integer>();
		public static ArrayList<String> categoryList = new ArrayList<String>();
		public static ArrayList<String> descriptionList = new ArrayList<String>();
		public static ArrayList<String> displayNameList = new ArrayList<String>();
		public static ArrayList<String> sonicBassDescList = new ArrayList<String>();
		public static ArrayList<String> sonicBassAuthorList = new ArrayList<String>();
		public static ArrayList<String> sonicBassTitleList = new ArrayList<String>();
		/**
		 * customLoaded, refreshRequested and applying are public flags that nothing in this class
		 * sets or reads.
		 */
		public static boolean customLoaded = false;
		public static boolean refreshRequested = false;
		public static boolean applying = false;
		/**
		 * Effect slots shared with other code; nothing in this class assigns them.
		 */
		public static SoundProfileEffectData currentEffect = null;
		public static SoundProfileEffectData savedEffect = null;
		public static SoundProfileEffectData previewEffect = null;
		/**
		 * Public key field, not assigned in this class.
		 */
		public static String selectedProfileKey = "";
		
		/**
		 * Counts profileKeyList: twelve entries, or thirteen when Personal Sound was appended.
		 */
		public static int getCardCount() {
			synchronized(profileKeyList) {
				return profileKeyList.size();
			}
		}
		
		/**
		 * Position of the profile saved for the current device, ignoring case, or defIndex when
		 * none matches. The table is loaded first when empty.
		 */
		public static int findCurrentIndex(Context context, int defIndex) {
			String savedKey = "";
			
			boolean empty = false;
			synchronized(profileKeyList) {
				empty = profileKeyList.isEmpty();
			}
			if(empty)
				loadCards(context);
			// The saved key is looked up by device.name, so init must have set device.
			savedKey = getSavedProfileKey(context);
			synchronized(profileKeyList) {
				for(int i = 0; i < profileKeyList.size(); i++) {
					try {
						if(profileKeyList.get(i).equalsIgnoreCase(savedKey)) {
							defIndex = i;
							break;
						}
					}
					catch(Exception ex) {
						ex.printStackTrace();
						continue;
					}
				}
			}
			
			return defIndex;
		}
		
		/**
		 * Position of key in profileKeyList ignoring case, else defIndex. For example, Neutral
		 * gives 4, and an unknown key with defIndex 0 gives 0, the Gaming position, so buildItems
		 * gets an icon for any key.
		 */
		public static int findIndexByKey(Context context, String key, int defIndex) {
			boolean empty = false;
			synchronized(profileKeyList) {
				empty = profileKeyList.isEmpty();
			}
			if(empty)
				loadCards(context);
			synchronized(profileKeyList) {
				for(int i = 0; i < profileKeyList.size(); i++) {
					try {
						if(profileKeyList.get(i).equalsIgnoreCase(key)) {
							defIndex = i;
							break;
						}
					}
					catch(Exception ex) {
						ex.printStackTrace();
						continue;
					}
				}
			}
			
			return defIndex;
		}
		
		/**
		 * Builds a new SoundProfileEffectData with each listed field copied from src while holding
		 * src's lock. The two band arrays are cloned, so changing the copy's bands leaves src
		 * alone; other fields are assigned directly. src and both band arrays must be non-null, or
		 * the call throws.
		 */
		public static SoundProfileEffectData copyEffectData(SoundProfileEffectData src) {
			SoundProfileEffectData dst = new SoundProfileEffectData();
			if(dst == null)
				return dst;
		
			// Holding src's lock keeps other code that locks the same object from changing it
			// partway through the copy.
			synchronized(src) {
				dst.profileName = src.profileName;
				dst.bassEnabled = src.bassEnabled;
				dst.bassGain = src.bassGain;
				dst.reverbEnabled = src.reverbEnabled;
				dst.reverbMix = src.reverbMix;
				dst.bypassed = src.bypassed;
				dst.fadeInTime = src.fadeInTime;
				dst.fadeOutTime = src.fadeOutTime;
				dst.echoEnabled = src.echoEnabled;
				dst.echoDelay = src.echoDelay;
				dst.chorusEnabled = src.chorusEnabled;
				dst.chorusDepth = src.chorusDepth;
				dst.tuned = src.tuned;
				dst.eqType = src.eqType;
				dst.bandIndexes = src.bandIndexes.clone();
				dst.bandGains = src.bandGains.clone();
				dst.presetName = src.presetName;
				dst.scoutMode = src.scoutMode;
				dst.volume = src.volume;
				dst.mute = src.mute;
				dst.speakerConfig = src.speakerConfig;
				dst.outputMode = src.outputMode;
				dst.leftGain = src.leftGain;
				dst.rightGain = src.rightGain;
				dst.lightingEnabled = src.lightingEnabled;
				dst.lightingColor = src.lightingColor;
				dst.category = src.category;
				dst.author = src.author;
				dst.title = src.title;
				dst.description = src.description;
			}
			
			return dst;
		}
		
		/**
		 * Stores profile_key as the chosen profile for the current device name; getSavedProfileKey
		 * reads it back.
		 */
		public static void saveSelectedProfile(Context context, String profile_key) {
			 PreferencesUtils.saveSpeakerSoundProfile(context, device.name, profile_key);
		}
		
		/**
		 * True only when every listed field matches. Any exception, such as one from a null
		 * argument or a null presetName, is printed and gives false. profileName is not compared,
		 * so effects with different names can still count as the same.
		 */
		public static boolean isSameEffect(SoundProfileEffectData data1, SoundProfileEffectData data2) {
			try {
				// author, title, description and category are compared with ==, so strings match
				// only as the same reference. Only presetName is compared by content, ignoring
				// case.
				if(data1.bassEnabled == data2.bassEnabled && data1.bassGain == data2.bassGain && data1.reverbEnabled == data2.reverbEnabled && data1.reverbMix == data2.reverbMix && data1.bypassed == data2.bypassed && data1.fadeInTime == data2.fadeInTime && data1.fadeOutTime == data2.fadeOutTime && data1.echoEnabled == data2.echoEnabled && data1.echoDelay == data2.echoDelay && data1.chorusEnabled == data2.chorusEnabled && data1.chorusDepth == data2.chorusDepth && data1.tuned == data2.tuned && data1.eqType == data2.eqType && Arrays.equals(data1.bandIndexes, data2.bandIndexes) && Arrays.equals(data1.bandGains, data2.bandGains) && data1.presetName.equalsIgnoreCase(data2.presetName) && data1.scoutMode == data2.scoutMode && data1.volume == data2.volume && data1.mute == data2.mute && data1.speakerConfig == data2.speakerConfig && data1.outputMode == data2.outputMode && data1.leftGain == data2.leftGain && data1.rightGain == data2.rightGain && data1.lightingEnabled == data2.lightingEnabled && data1.lightingColor == data2.lightingColor && data1.category == data2.category && data1.author == data2.author && data1.title == data2.title && data1.description == data2.description)
					return true;
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			return false;
		}
		
		/**
		 * Reads the key saved by saveSelectedProfile for the current device name.
		 */
		public static String getSavedProfileKey(Context context) {
			return PreferencesUtils.getSpeakerSoundProfile(context, device.name);
		}
		
		/**
		 * Maps a tag, ignoring case, to a profile held by
		 * SbxEffectsManager.SpeakerSoundProfileEffects. A null or unknown tag gives
		 * blasterXProfile, and custom gives the first custom profile. If that lookup throws, the
		 * catch also falls back to blasterXProfile.
		 */
		public static SoundProfileEffectData getEffectDataByTag(String value_tag) {
			Log.debug("SBConnect.SbxCardsManager", "[getEffectData] value_tag " + value_tag);
			
			try {
				if(value_tag == null)
					return SbxEffectsManager.SpeakerSoundProfileEffects.blasterXProfile;
				else if(value_tag.equalsIgnoreCase("BlasterX"))
					return SbxEffectsManager.SpeakerSoundProfileEffects.blasterXProfile;
				else if(value_tag.equalsIgnoreCase("LiveConcert"))
					return SbxEffectsManager.SpeakerSoundProfileEffects.liveConcertProfile;
				else if(value_tag.equalsIgnoreCase("AudiophileBliss"))
					return SbxEffectsManager.SpeakerSoundProfileEffects.audiophileBlissProfile;
				else if(value_tag.equalsIgnoreCase("GameOn"))
					return SbxEffectsManager.SpeakerSoundProfileEffects.gameOnProfile;
				else if(value_tag.equalsIgnoreCase("SonicBass"))
					return SbxEffectsManager.SpeakerSoundProfileEffects.sonicBassProfile;
				else if(value_tag.equalsIgnoreCase("Cinemania"))
					return SbxEffectsManager.SpeakerSoundProfileEffects.cinemaniaProfile;
				else if(value_tag.equalsIgnoreCase("AuroraNights"))
					return SbxEffectsManager.SpeakerSoundProfileEffects.auroraNightsProfile;
				else if(value_tag.equalsIgnoreCase("Atmos"))
					return SbxEffectsManager.SpeakerSoundProfileEffects.atmosProfile;
				else if(value_tag.equalsIgnoreCase("SuperStereo"))
					return SbxEffectsManager.SpeakerSoundProfileEffects.superStereoProfile;
				else if(value_tag.equalsIgnoreCase("EasyListening"))
					return SbxEffectsManager.SpeakerSoundProfileEffects.easyListeningProfile;
				else if(value_tag.equalsIgnoreCase("PersonalSound"))
					return SbxEffectsManager.SpeakerSoundProfileEffects.currentProfile;
				else if(value_tag.equalsIgnoreCase("custom"))
					return SbxEffectsManager.SpeakerSoundProfileEffects.customProfiles.get(0);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			return SbxEffectsManager.SpeakerSoundProfileEffects.blasterXProfile;
		}
		
		/**
		 * Applies the profile for a tag with the same mapping as getEffectDataByTag. An unknown
		 * tag applies nothing, while null still applies blasterXProfile. Exceptions from the
		 * lookup or from applyProfile are printed and dropped.
		 */
		public static void applyEffectByTag(Context context, String value_tag) {
			try {
				if(value_tag == null)
					SbxEffectsManager.SpeakerSoundProfileEffects.applyProfile(context, SbxEffectsManager.SpeakerSoundProfileEffects.blasterXProfile);
				else if(value_tag.equalsIgnoreCase("BlasterX"))
					SbxEffectsManager.SpeakerSoundProfileEffects.applyProfile(context, SbxEffectsManager.SpeakerSoundProfileEffects.blasterXProfile);
				else if(value_tag.equalsIgnoreCase("LiveConcert"))
					SbxEffectsManager.SpeakerSoundProfileEffects.applyProfile(context, SbxEffectsManager.SpeakerSoundProfileEffects.liveConcertProfile);
				else if(value_tag.equalsIgnoreCase("AudiophileBliss"))
					SbxEffectsManager.SpeakerSoundProfileEffects.applyProfile(context, SbxEffectsManager.SpeakerSoundProfileEffects.audiophileBlissProfile);
				else if(value_tag.equalsIgnoreCase("GameOn"))
					SbxEffectsManager.SpeakerSoundProfileEffects.applyProfile(context, SbxEffectsManager.SpeakerSoundProfileEffects.gameOnProfile);
				else if(value_tag.equalsIgnoreCase("SonicBass"))
					SbxEffectsManager.SpeakerSoundProfileEffects.applyProfile(context, SbxEffectsManager.SpeakerSoundProfileEffects.sonicBassProfile);
				else if(value_tag.equalsIgnoreCase("Cinemania"))
					SbxEffectsManager.SpeakerSoundProfileEffects.applyProfile(context, SbxEffectsManager.SpeakerSoundProfileEffects.cinemaniaProfile);
				else if(value_tag.equalsIgnoreCase("AuroraNights"))
					SbxEffectsManager.SpeakerSoundProfileEffects.applyProfile(context, SbxEffectsManager.SpeakerSoundProfileEffects.auroraNightsProfile);
				else if(value_tag.equalsIgnoreCase("Atmos"))
					SbxEffectsManager.SpeakerSoundProfileEffects.applyProfile(context, SbxEffectsManager.SpeakerSoundProfileEffects.atmosProfile);
				else if(value_tag.equalsIgnoreCase("SuperStereo"))
					SbxEffectsManager.SpeakerSoundProfileEffects.applyProfile(context, SbxEffectsManager.SpeakerSoundProfileEffects.superStereoProfile);
				else if(value_tag.equalsIgnoreCase("EasyListening"))
					SbxEffectsManager.SpeakerSoundProfileEffects.applyProfile(context, SbxEffectsManager.SpeakerSoundProfileEffects.easyListeningProfile);
				else if(value_tag.equalsIgnoreCase("PersonalSound"))
					SbxEffectsManager.SpeakerSoundProfileEffects.applyProfile(context, SbxEffectsManager.SpeakerSoundProfileEffects.currentProfile);
				else if(value_tag.equalsIgnoreCase("custom"))
					SbxEffectsManager.SpeakerSoundProfileEffects.applyProfile(context, SbxEffectsManager.SpeakerSoundProfileEffects.customProfiles.get(0));
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		
		/**
		 * Clears all twelve lists, refills the built-in rows, then may append Personal Sound. It
		 * locks titleList and then profileKeyList, while the find methods lock only
		 * profileKeyList.
		 */
		public static void loadCards(Context context) {
			synchronized(titleList) {
				synchronized(profileKeyList) {
					thumbResList.clear();
					smallThumbResList.clear();
					titleList.clear();
					titleResList.clear();
					profileKeyList.clear();
					accentColorList.clear();
					categoryList.clear();
					descriptionList.clear();
					displayNameList.clear();
					sonicBassDescList.clear();
					sonicBassAuthorList.clear();
					sonicBassTitleList.clear();
					
					// One row per profileKeys entry, in order, so positions 0 to 11 match the
					// arrays above.
					for(int i = 0; i < profileKeys.length; i++) {
						try {
							thumbResList.add(thumbResIds[i]);
							smallThumbResList.add(smallThumbResIds[i]);
							titleList.add(context.getResources().getString(categoryTitleResIds[i]));
							titleResList.add(categoryTitleResIds[i]);
							profileKeyList.add(profileKeys[i]);
							accentColorList.add(accentColors[i]);
							categoryList.add(context.getResources().getString(categoryResIds[i]));
							descriptionList.add(context.getResources().getString(descriptionResIds[i]));
							displayNameList.add(displayNameKeys[i]);
							sonicBassDescList.add(context.getResources().getString(sonicBassDescResIds[i]));
							sonicBassAuthorList.add(context.getResources().getString(sonicBassAuthorResIds[i]));
							sonicBassTitleList.add(context.getResources().getString(sonicBassTitleResIds[i]));
						}
						catch(Exception ex) {
							ex.printStackTrace();
						}
					}
					// Append the personal sound card when the device's saved effect is a personal sound profile
					try {
						// Slot 0 of the custom profiles is read for device.name. A null result, or
						// an exception such as one from device not being set yet (caught below),
						// leaves the table at twelve rows.
						SoundProfileEffectData saved_effect = PreferencesUtils.getCustomSoundProfile(context, 0, device.name);
						if(saved_effect != null) {
							// The name test ignores case. The appended row has its own thumbnails,
							// accent color and custom category, and PersonalSound as its key,
							// which profileKeys does not contain.
							if(saved_effect.profileName != null && saved_effect.profileName.equalsIgnoreCase("PersonalSound")) {
								thumbResList.add(R.drawable.zii_sbxc_thumb_custom);
								smallThumbResList.add(R.drawable.zii_sbxc_thumb_custom_small);
								titleList.add(context.getResources().getString(R.string.personal_sound));
								titleResList.add(R.string.personal_sound);
								profileKeyList.add("PersonalSound");
								accentColorList.add(0xfffb1fa7);
								categoryList.add(context.getResources().getString(R.string.custom));
								descriptionList.add(context.getResources().getString(R.string.personal_sound_description));
								displayNameList.add("Personal Sound");
								sonicBassDescList.add(context.getResources().getString(R.string.sonicbass_profile_desc));
								sonicBassAuthorList.add(context.getResources().getString(R.string.sonicbass_profile_author));
								sonicBassTitleList.add(context.getResources().getString(R.string.sonicbass_profile_title));
							}
						}
					}
					catch(Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		
	}
	
}
