package com.fennolor.apps.sbconnect;

import android.content.Context;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.effectdata.SoundProfileEffectData;

import java.util.ArrayList;
import java.util.Arrays;

public class SbxCardsManager {
	public static int maxCards = 6;
	private static Context appContext = null;
	private static SbxDeviceManager deviceManager = null;
	private static SbxDevice device = null;
	private static boolean initialized = false;
	private static boolean autoRefresh = true;
	private static boolean busy = false;
	private static boolean cardsReady = false;
	private static String currentProfile = "";
	private static int selectedIndex = 0;
	private static boolean[] cardFlags = null;
	
	/**
	 * Holds two preview cards, a header and a sound-experience list, as parallel lists that share
	 * one index.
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
		private static final String[] cardTypeNames = new String[] {
			"HEADER",
			"Sound Experience"
		};
		
		public static ArrayList<String> titleTexts = new ArrayList<String>();
		public static ArrayList<Integer> titleResList = new ArrayList<Integer>();
		public static ArrayList<String> cardKeyList = new ArrayList<String>();
		public static ArrayList<String> cardTypeList = new ArrayList<String>();
		public static boolean loaded = false;
		
		/**
		 * Counts only the keys. The other lists are expected to match in length.
		 */
		public static int getCardCount() {
			synchronized(cardKeyList) {
				return cardKeyList.size();
			}
		}
		
		/**
		 * Returns the index of the saved preview card key, ignoring case. If no key matches,
		 * defIndex comes back unchanged.
		 */
		public static int findCardIndex(Context context, int defIndex) {
			String savedKey = "";
			
			boolean empty = false;
			synchronized(cardKeyList) {
				empty = cardKeyList.isEmpty();
			}
			// Loads the cards lazily on first use, before the saved key is matched against them.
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
		
		public static void loadCards(Context context) {
			// Locks titleTexts and then cardKeyList, and clears all four parallel lists before
			// refilling them.
			synchronized(titleTexts) {
				synchronized(cardKeyList) {
					titleTexts.clear();
					titleResList.clear();
					cardKeyList.clear();
					cardTypeList.clear();
					
					// Each i fills the same position in all four lists, so titleResIds,
					// cardKeyNames and cardTypeNames must keep matching lengths.
					for(int i = 0; i < cardKeyNames.length; i++) {
						try {
							// If getString throws, this entry is skipped in all four lists,
							// because it is the first add.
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
		
		public static String getSavedProfileKey(Context context) {
			return PreferencesUtils.getSelectedPreviewCard(context);
		}
		
	}
	
	/**
	 * Holds twelve fixed sound-profile cards, plus an optional personal card, as parallel lists
	 * that share one index.
	 */
	public static class SbxProfileMainCards {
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
		 * Lookup keys for the twelve fixed cards. Every other per-card array below is indexed in
		 * this same order.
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
		public static boolean customLoaded = false;
		public static boolean dirty = false;
		public static boolean applying = false;
		public static SoundProfileEffectData currentEffect = null;
		public static SoundProfileEffectData savedEffect = null;
		public static SoundProfileEffectData previewEffect = null;
		public static String selectedProfileKey = "";
		
		public static int getCardCount() {
			synchronized(profileKeyList) {
				return profileKeyList.size();
			}
		}
		
		public static int findCurrentIndex(Context context, int defIndex) {
			String savedKey = "";
			
			boolean empty = false;
			synchronized(profileKeyList) {
				empty = profileKeyList.isEmpty();
			}
			// Loads the cards lazily on first use. The emptiness check and the load run under
			// separate lock scopes, so two threads may both reload.
			if(empty)
				loadCards(context);
			savedKey = getSavedProfileKey(context);
			synchronized(profileKeyList) {
				// The first case-insensitive match wins. If nothing matches, or the saved key is
				// null, defIndex comes back unchanged.
				for(int i = 0; i < profileKeyList.size(); i++) {
					try {
						// A null saved key never equals a list entry. A null entry throws, is
						// logged, and the loop moves on to the next entry.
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
		 * Same search as findCurrentIndex but with a key from the caller. For example "concert"
		 * matches "Concert" at index 1.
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
		
		public static SoundProfileEffectData copyEffectData(SoundProfileEffectData src) {
			SoundProfileEffectData dst = new SoundProfileEffectData();
			// Only the declared return value defines this check; a constructor result can never be
			// null.
			if(dst == null)
				return dst;
		
			// Locks src so another holder of the same lock cannot change it while its fields are
			// copied. A null src throws NullPointerException here.
			synchronized(src) {
				dst.profileTag = src.profileTag;
				dst.surround = src.surround;
				dst.surroundLevel = src.surroundLevel;
				dst.crystalizer = src.crystalizer;
				dst.crystalizerLevel = src.crystalizerLevel;
				dst.bass = src.bass;
				dst.bassLevel = src.bassLevel;
				dst.bassCrossover = src.bassCrossover;
				dst.smartVolume = src.smartVolume;
				dst.smartVolumeLevel = src.smartVolumeLevel;
				dst.dialogPlus = src.dialogPlus;
				dst.dialogPlusLevel = src.dialogPlusLevel;
				dst.equalizer = src.equalizer;
				dst.equalizerPreset = src.equalizerPreset;
				// The two equalizer arrays are cloned so later edits to the copy's bands or gains
				// do not reach the source. A null array in src throws here.
				dst.equalizerBands = src.equalizerBands.clone();
				dst.equalizerGains = src.equalizerGains.clone();
				dst.equalizerName = src.equalizerName;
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
		
		public static void saveSelectedProfile(Context context, String profile_key) {
			 // Stores the key per device. device must be set before this is called, or it throws
			 // NullPointerException.
			 PreferencesUtils.setSoundProfileTag(context, device.deviceId, profile_key);
		}
		
		public static boolean isSameEffect(SoundProfileEffectData data1, SoundProfileEffectData data2) {
			try {
				// author, title, description and category are compared with ==, so strings match
				// only as the same reference. Only equalizerName is compared by content, ignoring
				// case.
				if(data1.surround == data2.surround && data1.surroundLevel == data2.surroundLevel && data1.crystalizer == data2.crystalizer && data1.crystalizerLevel == data2.crystalizerLevel && data1.bass == data2.bass && data1.bassLevel == data2.bassLevel && data1.bassCrossover == data2.bassCrossover && data1.smartVolume == data2.smartVolume && data1.smartVolumeLevel == data2.smartVolumeLevel && data1.dialogPlus == data2.dialogPlus && data1.dialogPlusLevel == data2.dialogPlusLevel && data1.equalizer == data2.equalizer && data1.equalizerPreset == data2.equalizerPreset && Arrays.equals(data1.equalizerBands, data2.equalizerBands) && Arrays.equals(data1.equalizerGains, data2.equalizerGains) && data1.equalizerName.equalsIgnoreCase(data2.equalizerName) && data1.scoutMode == data2.scoutMode && data1.volume == data2.volume && data1.mute == data2.mute && data1.speakerConfig == data2.speakerConfig && data1.outputMode == data2.outputMode && data1.leftGain == data2.leftGain && data1.rightGain == data2.rightGain && data1.lightingEnabled == data2.lightingEnabled && data1.lightingColor == data2.lightingColor && data1.category == data2.category && data1.author == data2.author && data1.title == data2.title && data1.description == data2.description)
					return true;
			}
			catch(Exception ex) {
				// A null argument or null equalizerName lands here, so the method returns false
				// rather than throwing.
				ex.printStackTrace();
			}
			return false;
		}
		
		public static String getSavedProfileKey(Context context) {
			// Reads the key stored by saveSelectedProfile for the same device id.
			return PreferencesUtils.getSoundProfileTag(context, device.deviceId);
		}
		
		/**
		 * Maps a tag, ignoring case, to a preset profile object, not a copy. A null or unknown tag
		 * returns the blasterX profile.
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
		 * Works like getEffectDataByTag, except that an unknown tag applies nothing, while a null
		 * tag applies blasterX.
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
		
		public static void loadCards(Context context) {
			// Locks titleList and then profileKeyList. Other code locking both must take them in
			// this order, or threads can deadlock.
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
					
					for(int i = 0; i < profileKeys.length; i++) {
						try {
							// Each table is indexed by the same i up to profileKeys.length, so all
							// the tables must keep the same length and order. A shorter table
							// throws partway through one entry and leaves the lists out of step.
							thumbResList.add(thumbResIds[i]);
							smallThumbResList.add(smallThumbResIds[i]);
							// If a string lookup throws, the lists added earlier in this entry
							// already hold a value for i, so the lists no longer line up.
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
						// device must already be set. A null device throws here, and the catch
						// below then skips the extra card while the fixed cards stay loaded.
						SoundProfileEffectData saved_effect = PreferencesUtils.getSoundProfileEffectData(context, 0, device.deviceId);
						if(saved_effect != null) {
							// Only a saved tag of "PersonalSound" adds the thirteenth card.
							// Otherwise the list keeps just the twelve fixed profiles.
							if(saved_effect.profileTag != null && saved_effect.profileTag.equalsIgnoreCase("PersonalSound")) {
								// These additions must stay in the same order as the fixed loop
								// above, so that index i refers to the same card in every parallel
								// list.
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
