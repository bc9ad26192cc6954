/*
 * Sends usage analytics through SbxApplication's trackScreen and trackEvent, turning app and
 * speaker state into category, action, label and value events. Most methods map a numeric code to
 * a fixed label and send nothing for unlisted codes. Preset reporting reads the saved sound
 * profile from SbxCardsManager and chooses Voicing or EQ by its eqType range, then adds a Roar
 * event from its selectedBand. sendAppUsage stores the launch time in preferences so the next
 * launch can report days since last use.
 */
package com.fennolor.apps.sbconnect;

import android.content.Context;

import com.fennolor.logic.sbxapplogic.effectdata.SoundProfileEffectData;

/**
 * Stateless helpers; each call reports immediately through the application passed in.
 */
public class AnalyticsUtils {

  // Variables
  private static boolean analyticsEnabled = true;

  /***
   * Method for sending screen usage information
   */
  public static void sendScreenUsage(SbxApplication application, String screenName) {
    Log.info("SBConnect.AnalyticsUtils", "[sendScreenUsage] " + screenName);
    application.trackScreen(screenName);
  }

  /***
   * Method for sending preset usage statistics
   */
  public static void sendPresetUsage(SbxApplication application, int presetIdx) {
    // The saved profile key selects the effect data whose fields decide which events are sent.
    Context context = application.getApplicationContext();
    String savedProfileTag = SbxCardsManager.SbxProfileMainCards.getSavedProfileKey(context);
    SoundProfileEffectData profileCard = SbxCardsManager.SbxProfileMainCards.getEffectDataByTag(savedProfileTag);
    int eqType = profileCard.eqType;
    int roarPreset = profileCard.selectedBand;

    // Voicing preset
    if (eqType >= 0 && eqType <= 63) {
      // eqType 0 to 63 counts as a Voicing preset; values above 191 or below 0 send no Voicing or
      // EQ event.
      sendVoicingUsage(application, presetIdx);
    }

    // EQ preset
    else if (eqType >= 64 && eqType <= 191) {
      // eqType 64 to 191 counts as an EQ preset, labelled with the profile's presetName.
      sendEqUsage(application, presetIdx);
    }

    // selectedBand 0 reports Roar off and 4 reports Roar on; any other value sends no Roar event.
    switch (roarPreset) {
      case 0:
        try {
          sendRoarPreset(application, presetIdx, false);
        } catch (Throwable e) {
          e.printStackTrace();
        }
        break;
      case 4:
        try {
          sendRoarPreset(application, presetIdx, true);
        } catch (Throwable e) {
          e.printStackTrace();
        }
        break;
    }
  }

  /**
   * Method for sending EQ preset usage statistics
   */
  public static void sendEqUsage(SbxApplication application, int presetIdx) {
    Context context = application.getApplicationContext();
    String savedProfileTag = SbxCardsManager.SbxProfileMainCards.getSavedProfileKey(context);
    SoundProfileEffectData profileCard = SbxCardsManager.SbxProfileMainCards.getEffectDataByTag(savedProfileTag);
    String presetName = profileCard.presetName;
    application.trackEvent("Preset Selection", "EQ", presetName, presetIdx);
  }

  /**
   * Method for sending Voicing preset usage statistics
   */
  public static void sendVoicingUsage(SbxApplication application, int presetIdx) {
    Context context = application.getApplicationContext();
    String savedProfileTag = SbxCardsManager.SbxProfileMainCards.getSavedProfileKey(context);
    SoundProfileEffectData profileCard = SbxCardsManager.SbxProfileMainCards.getEffectDataByTag(savedProfileTag);
    int eqType = profileCard.eqType;

    // eqType indexes the voicing name list directly; values past its end are skipped, not
    // reported.
    if (eqType < SbxCardsManager.VoicingCards.nameList.size()) {
      String voicingTag = SbxCardsManager.VoicingCards.nameList.get(eqType);
      Log.info("SBConnect.AnalyticsUtils", "voicingTag " + voicingTag);
      application.trackEvent("Preset Selection", "Voicing", voicingTag, presetIdx);
    }
  }

  /**
   * Method for sending Roar preset usage statistics
   */
  public static void sendRoarPreset(SbxApplication application, int presetIdx, boolean isRoarOn) {
    if (isRoarOn) {
      application.trackEvent("Preset Selection", "Roar", "Roar", presetIdx);
    } else {
      application.trackEvent("Preset Selection", "Roar", "Off", presetIdx);
    }
  }

  /***
   * Method for sending connected and connecting bt information
   */
  public static void sendBtConnection(SbxApplication application, String deviceName) {
    application.trackEvent("Usage", "BT Connection", deviceName, 0);
  }

  /**
   * Method for sending App Launch information
   */
  public static void sendAppUsage(SbxApplication application) {
    Context context = application.getApplicationContext();
    long launchTime = System.currentTimeMillis();
    // The stored timestamp must parse as a long; the parsed value is milliseconds since the epoch.
    long lastUsedTime = Long.parseLong(PreferencesUtils.getLastUsedTimestamp(context));

    // No previous launch time recorded
    if (lastUsedTime <= 0) {
      // With no earlier launch the difference below is 0, so a first launch reports 0 days.
      lastUsedTime = launchTime;
    }

    // Whole days by integer division, e.g. 36 hours between launches is 129,600,000 ms and gives
    // 1.
    long daysUsed = (launchTime - lastUsedTime) /(1000 * 60 * 60 * 24);
    Log.info("SBConnect.AnalyticsUtils", "[sendAppUsage] last used days - " + daysUsed);

    // Sent before the new timestamp is saved, so the value is days since the previous launch.
    application.trackEvent("Usage", "Application Launch", "SB Connect", daysUsed);

    // Save launch time
    PreferencesUtils.setLastUsedTimestamp(context, String.valueOf(launchTime));
  }

  /**
   * Method for sending Recording information
   */
  public static void sendRecordStop(SbxApplication application, int storageType, long recordingDuration) {
    // Only storage codes 13 and 21 are reported, as SD and USB; others send nothing.
    switch (storageType) {
      case 13:
        application.trackEvent("Recording", "Record Stop", "SD", recordingDuration);
        break;
      case 21:
        application.trackEvent("Recording", "Record Stop", "USB", recordingDuration);
        break;
      default:
        break;
    }
  }

  /**
   * Method for sending Firmware usage information
   */
  public static void sendFirmwareUsage(SbxApplication application, String version) {
    application.trackEvent("Usage", "Firmware", version, 0);
  }

  /**
   * Method for sending Audio Prompts usage information
   */
  public static void sendAudioPrompts(SbxApplication application, int audioPromptsValue) {
    // Values outside 0 to 2 send no event.
    if (audioPromptsValue == 0) { // None
      application.trackEvent("Speaker Settings", "Audio Prompts", "None", 0);
    } else if (audioPromptsValue == 1) { // Voice and Tone
      application.trackEvent("Speaker Settings", "Audio Prompts", "Voice and Tone", 0);
    } else if (audioPromptsValue == 2) { // Tone
      application.trackEvent("Speaker Settings", "Audio Prompts", "Tone", 0);
    }
  }

  /**
   * Method for sending auto standby usage information
   */
  public static void sendAutoStandby(SbxApplication application, int value) {
    if (value == 0) { // AutoStandby Off
      application.trackEvent("Speaker Settings", "Auto Standby", "Off", 0);
    } else if (value == 1) { // AutoStandby On
      application.trackEvent("Speaker Settings", "Auto Standby", "On", 0);
    }
  }

  /**
   * Method for sending volume usage information
   */
  public static void sendVolumeUsage(SbxApplication application, int volume) {
    // The raw volume level is passed as the event value with a placeholder label.
    application.trackEvent("Volume", "Speaker", "-", volume);
  }

  /**
   * Method for sending source selection information
   */
  public static void sendSourceSelection(SbxApplication application, int deviceType) {
    // Device types 4 and anything unlisted send no event.
    switch (deviceType) {
      case 1:
        application.trackEvent("Source Selection", "Input", "SD", 0);
        break;
      case 2:
        application.trackEvent("Source Selection", "Input", "USB", 0);
        break;
      case 5:
        application.trackEvent("Source Selection", "Input", "COMPUTER", 0);
        break;
      case 3:
        application.trackEvent("Source Selection", "Input", "AUX", 0);
        break;
      case 0:
        application.trackEvent("Source Selection", "Input", "BT", 0);
        break;
      default:
        break;
    }
  }

  /**
   * Method for sending shuffle mode usage information
   */
  public static void sendShuffleMode(SbxApplication application, int shuffleMode) {
    // Mode 2 and any other unlisted value send no event.
    switch (shuffleMode) {
      case 0:
        application.trackEvent("Playback", "Shuffle", "Loop", 0);
        break;
      case 1:
        application.trackEvent("Playback", "Shuffle", "Repeat1", 0);
        break;
      case 3:
        application.trackEvent("Playback", "Shuffle", "Shuffle", 0);
        break;
      default:
        break;
    }
  }
}
