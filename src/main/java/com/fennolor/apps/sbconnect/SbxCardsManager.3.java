package com.fennolor.apps.sbconnect;

import android.content.Context;
import android.graphics.Color;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.util.ArrayList;

public class SbxCardsManager {
	private static boolean[] flags;
	private static Context appContext = null;
	private static SbxDeviceManager deviceManager = null;
	private static SbxDevice device = null;
	private static boolean initialized = false;
	private static boolean autoRefresh = true;
	private static boolean busy = false;
	private static String currentProfile = "";
	private static int selectedIndex = 0;
	public static int pageCount = 6;

	private static boolean cardsReady = false;
    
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
		 * Each card set is a group of parallel arrays (thumb, title, key, source value,
		 * description, analytics name) that are read at the same index ii, so every array in a
		 * group must keep the same length and order. The loop in load() is bounded by the key
		 * array. If a sibling array is shorter, the per-row catch swallows the index error, but
		 * the lists filled earlier in that row keep their entry, and the public lists fall out of
		 * step.
		 */
		private static final int[] defaultTitleResId = {
			R.string.othersource,
			R.string.bluetooth,
			R.string.aux_playback,
			R.string.usb_speaker
		};
		/**
		 * The key prefix decides how a row is treated: "header_" and "line_" rows are
		 * non-selectable dividers, and "card_" rows are selectable. isHeader, isLine and isCard
		 * test only this prefix.
		 */
		private static final String[] defaultCardKey = {
			"header_OtherSource",
			"card_Bluetooth",
			"card_AUXPlayback",
			"card_USBSpeaker",
		};
		/**
		 * -1 marks a header or line row that carries no source; every other entry is the source
		 * value sent for that card.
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
		private static final String[] radioCardKey = {
			"header_OtherSource",
			"card_Bluetooth",
			"card_Radio",
			"card_AUXPlayback",
		};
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
		 * The same source value can appear under different keys across sets, for example 3 for
		 * both "card_AUXPlayback" and "card_AUX_1", so the key, not the value, identifies the
		 * card.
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
		 * Several cards share one value here (23 for all four HDMI cards, 25 for both optical
		 * cards), so a reverse lookup by value returns only the first matching position.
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
		 * Locks only keyList, so this count can be read while load() holds titles and is still
		 * filling the other lists.
		 */
		public static int getCount() {
			synchronized(keyList) {
				return keyList.size();
			}
		}

		/**
		 * Returns the position of the first key that matches case-insensitively, or defaultValue
		 * when no key matches or the list is still empty after loading. Headers and lines are
		 * counted in the position, so the result indexes every list, not just the cards.
		 */
		public static int findIndex(Context context, String key, int defaultValue) {
			int result = defaultValue;

			boolean isEmpty;
			synchronized(SourcePage.keyList) {
				isEmpty = SourcePage.keyList.isEmpty();
			}
			// Loads lazily on the first lookup. The emptiness check and the load run under
			// separate locks, so two callers can both trigger load(); each load clears the lists
			// before refilling them, so the final contents are the same.
			if(isEmpty) {
				SourcePage.load(context);
			}

			synchronized(SourcePage.keyList) {
				for(int ii = 0; ii < SourcePage.keyList.size(); ++ii) {
					try {
						// A null entry or null key throws inside the try. The catch logs it and
						// moves on to the next position instead of aborting the search.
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
		 * The lock order is titles, then keyList. Any other code that takes both locks must use
		 * the same order to avoid deadlock.
		 */
		public static void load(Context context) {
			synchronized(titles) {
				synchronized(keyList) {
					// The lists are cleared before the deviceManager check, so with no manager
					// every list stays empty and getCount() returns 0.
					iconIds.clear();
					titles.clear();
					keyList.clear();
					valueList.clear();
					descriptions.clear();
					nameList.clear();

					if(deviceManager == null) {
						return;
					}
					// From here on, device must be non-null whenever deviceManager is set, because
					// productId is read without a check. The branches are tested in order and the
					// first match wins, so a product matching two predicates gets the earlier set.
					if(DeviceUtils.isIroarGo(device.productId)){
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
					else if(DeviceUtils.isMuvo2(device.productId)){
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
					else if (DeviceUtils.isEbtM1OrOutlier(device.productId)) {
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
					else if (DeviceUtils.isChrono(device.productId)) {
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
					else if (DeviceUtils.isKatanaOrEdge(device.productId)) {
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
					else if (DeviceUtils.isSonicCarrier(device.productId)) {
						// Unlike the other sets, this one has no "header_" row. It starts with a
						// selectable card and uses "line_" rows as group dividers.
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
		 * An out-of-range position or a null entry is caught and yields false, so callers get
		 * false rather than an exception for stale positions after a reload.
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
		 * Same out-of-range behaviour as isLine: the exception is logged and false is returned.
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
		 * Same out-of-range behaviour as isLine: the exception is logged and false is returned.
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
		private static final int[] defaultTitleResId = {
				R.string.output_speaker,
				R.string.output_bluetooth_headphone,
				R.string.output_lineout,
		};
		/**
		 * The keys, source values and other arrays of this page are parallel and read at the same
		 * index, so they must stay equal in length.
		 */
		private static final String[] defaultCardKey = {
				"card_SPEAKER",
				"card_BT_HEADPHONE",
				"card_RCA_OUT",
		};
		/**
		 * Here too, -1 is used for the headphone card's value.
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

		public static int getCount() {
			synchronized(keyList) {
				return keyList.size();
			}
		}

		/**
		 * Only products matching isSonicCarrier get output cards. For every other product, and
		 * when deviceManager is null, all lists end up empty after the clear.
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
					// This return leaves the lists cleared, so the page shows no cards rather than
					// stale ones.
					if(deviceManager == null) {
						return;
					}
					// device must be non-null whenever deviceManager is set; productId is read
					// without a check.
					if(DeviceUtils.isSonicCarrier(device.productId)){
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
		 * Returns false for an out-of-range position after logging the exception.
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
		 * The card value equals the array index (0 to 3), so position and value are
		 * interchangeable as long as the order is unchanged.
		 */
		private static final int[] cardValue = { 0, 1, 2, 3,};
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

		public static ArrayList<Integer> iconIds = new ArrayList<>();
		public static ArrayList<String> titles = new ArrayList<>();
		public static ArrayList<String> keyList = new ArrayList<>();
		public static ArrayList<Integer> valueList = new ArrayList<>();
		public static ArrayList<Integer> colorList = new ArrayList<>();
        public static ArrayList<String> descriptions = new ArrayList<>();
		public static ArrayList<String> nameList = new ArrayList<>();


		/**
		 * Counts valueList under its own lock, while load() holds titles and keyList. The count
		 * can therefore change during a reload.
		 */
		public static int getCount() {
			synchronized(valueList) {
				return valueList.size();
			}
		}

		/**
		 * This set is the same for every device and does not depend on deviceManager. The lock
		 * order is titles, then keyList, as in SourcePage.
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
		 * The keys differ from the displayed titles ("Auto" is shown with R.string.normal).
		 * findIndex matches these keys against the saved preference, so they must stay in sync
		 * with the values PreferencesUtils stores.
		 */
		private static final String[] cardKey = {
				"Auto",
				"Nightmode"
		};
		/**
		 * These are ARGB colours with full alpha (0xFF prefix).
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
		 * Returns the position of the saved key, or defaultValue when nothing is saved or the
		 * saved key matches no card. A null saved key never matches, because
		 * equalsIgnoreCase(null) is false.
		 */
		public static int findIndex(Context context, int defaultValue)
		{
			int result = defaultValue;

			boolean isEmpty;
			synchronized(SpeakerSmartVolumeCards.keyList) {
				isEmpty = SpeakerSmartVolumeCards.keyList.isEmpty();
			}
			// The first lookup loads the cards so that there is something to match against.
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
		 * Same lock order as the other pages: titles, then keyList. smallIconIds must be filled in
		 * step with iconIds.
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

		public static String getSavedKey(Context context){
			return PreferencesUtils.getSpeakerSvm(context);
		}
	}
	
}
