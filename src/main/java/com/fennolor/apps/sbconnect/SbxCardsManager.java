package com.fennolor.apps.sbconnect;

import android.content.Context;

import com.fennolor.lib.protocolmgr.definitions.DeviceMode;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.util.ArrayList;

public class SbxCardsManager {
    private static Context appContext = null;
    private static SbxDeviceManager deviceManager = null;
    private static SbxDevice device = null;
    private static boolean initialized = false;
    private static boolean autoRefresh = true;
    private static boolean busy = false;
    private static String currentProfile = "";
    private static int selectedIndex = 0;
    private static boolean[] cardFlags;
    public static int maxCards = 6;
    private static boolean cardsReady = false;

    public static class Recent {
        public static ArrayList<RecentItemObject> items = new ArrayList<RecentItemObject>();
        public static boolean hasRecent = false;
        private static int count = 0;
        /**
         * The icons are read by position, so adding or reordering entries changes which icon each
         * index shows.
         */
        public static final int[] sourceIconResIds = {R.drawable.svg_ic_sdcard, R.drawable.svg_ic_usbdrive, R.drawable.svg_ic_bluetooth_color, R.drawable.svg_ic_aux_color, R.drawable.svg_ic_computer_color, R.drawable.svg_ic_hdmi_color, R.drawable.svg_ic_linein_color, R.drawable.svg_ic_lineout_color, R.drawable.svg_ic_wifi_color, R.drawable.svg_ic_rca_color, R.drawable.svg_ic_optical_color, R.drawable.svg_ic_bthp_color, R.drawable.svg_ic_speaker_color, R.drawable.svg_ic_radio_normal_24x24, R.drawable.ic_radio, R.drawable.ic_icon_mp3_storage1_card, R.drawable.ic_icn_mp3_music};
        /**
         * This array is read by position as well.
         */
        public static final int[] gameIconResIds = {R.drawable.ic_icn_game, R.drawable.ic_icn_concert, R.drawable.ic_icn_cinema, R.drawable.ic_icn_night, R.drawable.ic_icn_neutral, R.drawable.ic_icn_battlefield, R.drawable.ic_icn_call_of_duty, R.drawable.ic_icn_counterstrike, R.drawable.ic_icn_dota, R.drawable.ic_icn_overwatch, R.drawable.ic_icn_pubg, R.drawable.ic_icn_aov, R.drawable.ic_icn_personal_iii};

        public static String getCardDisplayName(String card) {
            // A stored name is returned first, so a user rename wins over the built-in labels.
            // Anything except the marker "UNKNOWN" counts as a stored name, compared without case.
            // appContext is set only by init, so init must run first.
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
            // No built-in label matched, so the "UNKNOWN" value read from preferences is returned
            // unchanged.
            return displayName;
        }
    }

    public static int getBackgroundResId(int resIndex) {
        int index = resIndex;
        int resId = R.drawable.img_bg_1;
        // Only indexes above 23 are reduced, so 23 itself reaches its own case and shows img_bg_1.
        // For example 24 % 23 = 1 gives img_bg_2, and 46 % 23 = 0 gives img_bg_1. Negative indexes
        // are left as they are and fall to the default, img_bg_10.
        if (index > 23) {
            index %= 23;
        }
        // Cases 0 to 22 map to img_bg_1 through img_bg_23 in order, so the backgrounds cycle with
        // a period of 23.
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

    public static synchronized String getInitialLetter(String str) {
        String str2 = null;
        String strSub;
        // Null and empty input both return an empty string before any indexing, so
        // codePointAt(str, 0) below always has a character to read.
        if (str == null) {
            return "";
        }
        if (str.equalsIgnoreCase("")) {
            return "";
        }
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
            while (i < switchStr.length()) {
                char ch = switchStr.charAt(i);
                // Digits, spaces and the listed punctuation are skipped so a name such as "01 -
                // Song" yields "S" rather than "0".
                if ((ch >= '0' && ch <= '9') || switchStr.substring(i, i + 1).equalsIgnoreCase(" ") || ":;-_/*!@#$%^&*()\"{}[]|\\?/<>,.`~+=".contains(switchStr.substring(i, i + 1))) {
                    i++;
                } else {
                    return switchStr.substring(i, i + 1);
                }
            }
            // Reached only when every character was skipped, so the first character of the
            // upper-cased text is returned, e.g. "123" gives "1". If the string was only a byte
            // order mark, switchStr is empty, substring throws, and the catch returns null.
            return switchStr.substring(0, 1).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
            return str2;
        }
    }

    public static void init(Context ctx) {
        // The application context is kept instead of ctx so the static field does not hold on to
        // an Activity.
        appContext = ctx.getApplicationContext();
        deviceManager = SbxDeviceManager.getInstance();
        device = deviceManager.getCurrentDevice();
        // Cards are loaded before initialized is set, so the flag turns true only after every card
        // group has been loaded.
        loadAllCards(ctx);
        initialized = true;
        Log.info("SBConnect.SbxCardsManager", "[init]");
    }

    public static boolean listContains(ArrayList list, String src) {
        // This returns false for a null or empty list and for an absent src. The match uses equals
        // through indexOf, so it is case-sensitive, unlike the equalsIgnoreCase checks elsewhere.
        if (list == null || 0 == list.size() || 0 >= list.size() || list.indexOf(src) == -1) {
            return false;
        }
        return true;
    }

    public static int getDeviceModeId(int srcID) {
        int modeId;
        // Only the listed source IDs have their own mode. Any other ID, including 4 and 6 to 22,
        // falls back to the Bluetooth mode, the same mode as ID 0.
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

    public static int getCardIndex(String cardType) {
        // The index is the position inside the card's own group, so different groups reuse the
        // same numbers: HDMI_1, OPTICAL_1 and AUX_1 all return 0. Unknown names also return 0.
        // cardType must not be null.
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
     * This is synchronized with getInitialLetter on the class lock, so calls from init and any
     * later reloads run one at a time.
     */
    public static synchronized void loadAllCards(Context ctx) {
        Log.debug("SBConnect.SbxCardsManager", "[loadAllCardsInfo]");
        SbxProfileMainCards.loadCards(ctx);
        SbxProfilePreviewCards.loadCards(ctx);
        SpeakerSmartVolumeCards.load(ctx);
        SourcePage.load(ctx);
        OutputSourcePage.load(ctx);
        VoicingCards.load(ctx);
        // Clearing autoRefresh here marks that the card groups have just been loaded.
        autoRefresh = false;
    }

    @Override
    protected void finalize() {
        Log.debug("SBConnect.SbxCardsManager", "[finalize]");
    }
}
