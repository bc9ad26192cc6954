/*
 * Builds in-memory lists of LED lighting modes and lighting presets from fixed tables of drawable,
 * string-resource and tag values. init keeps the application context, takes the SbxDeviceManager
 * singleton and its current device, fills both lists, then sets initialized. LEDModes.loadModes
 * and LightingPreset.loadPresets each clear their public static lists and refill them row by row,
 * so the entry at index i in one list goes with index i in the others. Both loaders return with
 * empty lists while deviceManager is null, so init has to run before any loading produces rows.
 * findTag reads the mode lists and loads them first if they are empty.
 */
package com.fennolor.apps.sbconnect;

import android.content.Context;

import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.util.ArrayList;

public class SbxLEDManager {
	/**
	 * Assigned only by init; each loader checks it for null and returns early, so loads made
	 * before init leave the lists empty.
	 */
	private static SbxDeviceManager deviceManager = null;
	private static SbxDevice device=null;
	
	private static Context appContext = null;
	private static boolean initialized=false;
	
	/**
	 * deviceManager is assigned before loadAllCardsInfo runs; in the other order, both loaders
	 * would hit their null check and return with nothing loaded.
	 */
	public static void init(Context context) {
		appContext=context.getApplicationContext();
		deviceManager = SbxDeviceManager.getInstance();
		device=SbxLEDManager.deviceManager.getCurrentDevice();
		
		loadAllCardsInfo(context);
		initialized=true;
		Log.info("AvatarConnect.SbxMusicServicesManager", "[init]");
		 
     }
	/**
	 * Synchronized on the SbxLEDManager class; modes are loaded before presets, and each loader
	 * also takes its own two list locks.
	 */
	public static  synchronized void loadAllCardsInfo(final Context context) {
		Log.trace("AvatarConnect.SbxMusicServicesManager", "[loadAllCardsInfo]");
		LEDModes.loadModes(context);
		LightingPreset.loadPresets(context);

	}
	/**
	 * Holds the lighting preset items shown on the LED main screen.
	 */
	public static class LightingPreset {

		/**
		 * Row tables that run in parallel with presetTitles, presetTags, presetDescIds and
		 * presetDescs; the loader iterates over presetTags.length (9) and reads every array at the
		 * same index.
		 */
		private static final int[] presetIcons = {
				R.drawable.transparent,
				R.drawable.svg_btn_play_normal,
				R.drawable.svg_btn_play_normal,
				R.drawable.svg_btn_play_normal,
				R.drawable.svg_btn_play_normal,
				R.drawable.transparent,
				R.drawable.transparent,
				R.drawable.svg_btn_play_normal,
				R.drawable.svg_btn_play_normal
		};
		private static final int[] presetTitles = {
			R.string.installed_on_speaker,
		R.string.lighting_preset,
				R.string.lighting_preset,
				R.string.lighting_preset,
				R.string.lighting_preset,
			R.string.presets_library,
					R.string.add_new,
					R.string.lighting_preset,
					R.string.lighting_preset				
		};
		/**
		 * Row example: index 0 pairs "header_SPEAKER" with the installed_on_speaker title and the
		 * transparent icon, and index 1 pairs "item_preset_1" with lighting_preset and
		 * svg_btn_play_normal.
		 */
		private static final String[] presetTags={
			"header_SPEAKER",
			"item_preset_1",
			"item_preset_2",
			"item_preset_3",
			"item_preset_4",
			"header_LIBRARY",
			"item_ADD_NEW",
			"item_preset_5",
			"item_preset_6"
		};
		
		
		private static final int[] presetDescIds = {
			R.string.desc_empty,
			R.string.desc_empty,
			R.string.desc_empty,
			R.string.desc_empty,
		R.string.desc_empty,
			R.string.desc_empty,
			R.string.desc_empty,
			R.string.desc_empty,
			R.string.desc_empty
		};
		private static final String[] presetDescs={
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			""
				
		};
		/**
		 * Filled only by loadPresets and read by other code. The loader locks presetTitleList and
		 * presetTagList; the other three lists have no lock of their own.
		 */
		public static ArrayList<Integer> presetIconList = new ArrayList<Integer>();
		public static ArrayList<String> presetTitleList = new ArrayList<String>();
		public static ArrayList<String> presetTagList = new ArrayList<String>();
		public static ArrayList<String> presetDescList = new ArrayList<String>();
		public static ArrayList<String> presetSubtitleList = new ArrayList<String>();
		
		

		/**
		 * Clears the lists first, so repeated calls replace the rows instead of appending
		 * duplicates. Titles and descriptions are turned into strings through the given context's
		 * resources at load time.
		 */
		public static void loadPresets(Context context) {
			synchronized (presetTitleList) {
				synchronized (presetTagList) {
					presetIconList.clear();
					presetTitleList.clear();
					presetTagList.clear();
					presetDescList.clear();
					presetSubtitleList.clear();
					
					// The clear comes before this check, so a call made while deviceManager is
					// null also wipes rows from any earlier load.
					if (deviceManager == null)
						return;

					for (int i = 0; i < presetTags.length; i++) {
						// The try covers one row at a time: an exception is printed and the loop
						// moves to the next row, and any appends made for that row before the
						// failure stay in place.
						try {
							presetIconList.add(presetIcons[i]);
							presetTitleList.add( context.getResources()
									.getString(presetTitles[i]));
							presetTagList.add(presetTags[i]);
							presetDescList.add( context.getResources().getString(
									presetDescIds[i]));
							presetSubtitleList.add(presetDescs[i]);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
			}
		}
	}
	public static class LEDModes {

		private static final int[] modeIcons = {
				R.drawable.svg_btn_play_normal,
				R.drawable.svg_btn_play_normal,
				R.drawable.svg_btn_play_normal,
				R.drawable.svg_btn_play_normal,
				R.drawable.svg_btn_play_normal,
				R.drawable.svg_btn_play_normal,
				R.drawable.svg_btn_play_normal,
				R.drawable.svg_btn_play_normal,
				R.drawable.svg_btn_play_normal,
				R.drawable.svg_btn_play_normal
		};
		/**
		 * Read by index together with modeTags; for example, index 1 (solo_orange) becomes the tag
		 * "Tag_solo_orange" after loadModes.
		 */
		protected static final int[] modeTitles = {
			R.string.wave_rainbow,
			R.string.solo_orange,
				R.string.wave_ice_blue,
				R.string.pulsate_red,
				R.string.wave_fire,
				R.string.wave_green,
				R.string.wave_blue,
				R.string.aurora,
				R.string.mood_yellow,
				R.string.personal				
		};
		private static final String[] modeTags={
			"Tag_wave_rainbow",
			"Tag_solo_orange",
			"Tag_wave_ice_blue",
			"Tag_pulsate_red",
			"Tag_wave_fire",
			"Tag_wave_green",
			"Tag_wave_blue",
			"Tag_aurora",
			"Tag_mood_yellow",
			"Tag_personal"				
		};
		
		
		private static final int[] modeDescIds = {
			R.string.desc_empty,
			R.string.desc_empty,
			R.string.desc_empty,
			R.string.desc_empty,
		R.string.desc_empty,
			R.string.desc_empty,
			R.string.desc_empty,
			R.string.desc_empty,
			R.string.desc_empty,
			R.string.desc_empty
		};
		private static final String[] modeDescs={
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			""				
				
		};
		public static final int[] motionTitles = {
			R.string.lighting_motion_solo,
			R.string.lighting_motion_aurora,
			R.string.lighting_motion_wave,
			R.string.lighting_motion_pulste,
			R.string.lighting_motion_mood,
			R.string.lighting_motion_cycle
		};
		public static final int[] motionIcons = {
				R.drawable.ic_cycle_svg,
				R.drawable.ic_cycle_svg,
				R.drawable.ic_cycle_svg,
				R.drawable.ic_solo_svg,
				R.drawable.ic_wave_svg,
				R.drawable.ic_pulsate_svg,
				R.drawable.ic_mood_svg,
				R.drawable.ic_mood_svg,
				R.drawable.ic_aurora_svg,		
				
		};
		/**
		 * Filled only by loadModes. findTag reads modeTitleList and modeTagList at the same index
		 * while holding the modeTagList lock.
		 */
		public static ArrayList<Integer> modeIconList = new ArrayList<Integer>();
		public static ArrayList<String> modeTitleList = new ArrayList<String>();
		public static ArrayList<String> modeTagList = new ArrayList<String>();
		public static ArrayList<String> modeDescList = new ArrayList<String>();
		public static ArrayList<String> modeDescTextList = new ArrayList<String>();
		
		// Returns the tag of the mode whose title matches, or the given default.
		public static String findTag(Context context,String title,String dftTag){
			// The lock is released before loadModes runs. Holding modeTagList here while loadModes
			// takes modeTitleList and then modeTagList would reverse that lock order.
			boolean isEmpty=true;
			synchronized (modeTagList) {
				 isEmpty=modeTagList.isEmpty();
			}
			if ( isEmpty ){
				loadModes(context);
			}
			synchronized (modeTagList) {
				// Only modeTagList is locked here. If the two lists differ in length, the title
				// lookup throws, and the catch prints the exception and carries on.
				for (int i=0;i<modeTagList.size();i++){
					try {
						if(modeTitleList.get(i).equalsIgnoreCase(title)){
							return modeTagList.get(i);
						}
					} catch (Exception e) {
						e.printStackTrace();
						
					}
				}
				
			}
			return dftTag;
		}

		/**
		 * Locks modeTitleList and then modeTagList, in the same order as loadPresets, and clears
		 * and refills the same way: it returns empty when deviceManager is null and logs a failure
		 * for a single row.
		 */
		public static void loadModes(Context context) {
			
			synchronized (modeTitleList) {
				synchronized (modeTagList) {
				
				modeIconList.clear();
				modeTitleList.clear();
				modeTagList.clear();
				modeDescList.clear();
				modeDescTextList.clear();
				if (deviceManager == null)
					return;

				for (int i = 0; i < modeTags.length; i++) {
					try {
						modeIconList.add(modeIcons[i]);
						modeTitleList.add( context.getResources()
								.getString(modeTitles[i]));
						modeTagList.add(modeTags[i]);
						modeDescList.add( context.getResources().getString(
								modeDescIds[i]));
						modeDescTextList.add(modeDescs[i]);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
			}
		}
	}
}
