/*
 * Declares method signatures only, with no behavior, so what each call sends, stores or returns is
 * fixed entirely by the implementing class. Interface methods are implicitly public and abstract,
 * so the explicit modifiers change nothing, and a concrete implementer must supply every method.
 * Most methods return void, so any reply they prompt cannot come back through the call itself and
 * has to reach callers by another route that the implementation chooses.
 */
package com.fennolor.logic.sbxapplogic;

import android.content.Context;

import com.fennolor.logic.sbxapplogic.CalibrationEngine.Calibration;
import com.fennolor.logic.sbxapplogic.effectdata.SoundProfileEffectData;

import java.util.ArrayList;
import java.util.List;

/**
 * Contract for the remote manager of a speaker family: the calls the screens make on the
 * connected speaker, plus grouped families (A to Z) of reset, clear, set and query calls whose
 * meaning each implementation defines.
 */
public abstract interface IRemoteManager
{
	public abstract void resetA();
	public abstract void restartPolling(int delayMs);
	public abstract void setValueAB(int first, int second);
	/**
	 * Overloaded with the five-int form below. A call with three ints still resolves here, with
	 * the third widened to float, while five ints select the other overload.
	 */
	public abstract void sendCalibrationCommand(int first, int second, float value);
	public abstract void sendHardwareButton(int first, int second, int third);
	public abstract void requestProfileData(int first, int second, int third, int fourth);
	public abstract void sendCalibrationCommand(int first, int second, int third, int fourth, int fifth);
	public abstract void requestLedCustomization(int first, int second, int third, int fourth, int fifth, int sixth);
	/**
	 * Takes seven ints followed by the same int[], int[], float[] trio that setParameters accepts.
	 * The signature fixes no length relation between the arrays and no rule against null, so each
	 * implementation decides how to treat them.
	 */
	public abstract void setProfileData(int first, int second, int third, int fourth, int fifth, int sixth, int seventh, int[] firstValues, int[] secondValues, float[] floatValues);
	/**
	 * The length of values is not fixed by the signature; the same holds for setLedCustomization.
	 */
	public abstract void setLedGrouping(int first, int second, int third, int fourth, int fifth, int[] values);
	public abstract void setLedCustomization(int first, int second, int third, int fourth, int[] values);
	public abstract void setModeCustomName(int first, int second, String value);
	public abstract void startCalibration(int first, int second, boolean flag, int third, int fourth, int fifth);
	public abstract void setLongValue(int first, long value);
	public abstract void setCalibrationChannel(int first, boolean value);
	/**
	 * Uses the same AlarmEntryItem type that getAlarmEntries returns in a typed list.
	 */
	public abstract void setAlarmEntry(AlarmEntryItem alarm);
	public abstract void setSoundProfile(SoundProfileEffectData effectData);
	public abstract void setName(String name);
	public abstract void requestProfileName(boolean flag, int first, int second);
	/**
	 * The name arrives as raw bytes, so the text encoding is agreed between caller and
	 * implementation and not fixed here.
	 */
	public abstract void setProfileName(boolean flag, int first, int second, int third, byte[] data);
	public abstract void setParameters(int[] firstValues, int[] secondValues, float[] floatValues);
	public abstract boolean isReady();
	/**
	 * Overloaded by the type of the first argument: an int selects this form and a String the
	 * next. A null literal there can only match the String form, because an int cannot be null.
	 */
	public abstract boolean playTrack(int first, String value, boolean flag);
	public abstract boolean playTrack(String first, String second, boolean flag);
	public abstract int getStatus();
	public abstract void setValueB(int value);
	public abstract void requestModeCustomName(int first, int second);
	public abstract void setValueTripleB(int first, int second, int third);
	public abstract void clearC();
	public abstract void setLoopMode(int value);
	public abstract void setValuePairC(int first, int second);
	public abstract void requestActiveProfile(int first, int second, int third);
	public abstract void getDeviceModeAvailability();
	public abstract void setVolume(int value);
	public abstract void setFeatureValue(int first, int second);
	public abstract void refreshSubwooferSetup();
	public abstract int getValueE(int value);
    public abstract void setValuePairE(int first, int second);
    public abstract void setProfileSlotState(int first, int second, int third);
	public abstract void resetMusicList(int value);
    public abstract void requestProfileInfo(int first, int second);
    public abstract void sendLedMode(int first, int second, int third);
	/**
	 * Both the array length and the meaning of each index are up to the implementation, so callers
	 * indexing it should check its length first; the same holds for getModeAvailability.
	 */
	public abstract boolean[] getFeatureFlags();
    public abstract void play();
	public abstract void requestFolderList(int value);
    public abstract void requestProfileAssociation(int first, int second);
    public abstract void setCalibrationDelay(int first, int second, int third);
    public abstract void pause();
	public abstract void selectFolderItem(int value);
    public abstract void requestLedProfileName(int first, int second);
    public abstract void requestLedGrouping(int first, int second, int third);
    public abstract void next();
	public abstract void setValueI(int value);
    public abstract void setLedState(int first, int second);
    public abstract void copyProfile(int first, int second, int third);
    public abstract void previous();
	public abstract void setPlayMode(int value);
    public abstract void requestLedMode(int first, int second);
    public abstract void skipToNextLocalTrack();
	public abstract void setShuffleMode(int value);
    /**
     * Overloaded with the one-int setDeviceMode further down; the number of arguments picks the
     * form.
     */
    public abstract void setDeviceMode(int first, int second);
    public abstract void skipToPreviousLocalTrack();
	public abstract boolean isFeatureSupported(int value);
    public abstract void pausePlayback();
	public abstract boolean isFeatureEnabled(int value);
    public abstract void startPlayback();
	public abstract void requestPlayStatus();
    public abstract void volumeUp();
	public abstract void requestCalibrationResult(int value);
    public abstract void volumeDown();
	public abstract void resetCalibration(int value);
    public abstract void mute();
	public abstract boolean isCalibrationChannelSupported(int value);
    public abstract void requestNowPlayingInfo();
	public abstract boolean isLockBitSet(int lock);
	public abstract int getMusicListSize();
	public abstract void setIndication(int value);
	public abstract void resetSettings(int value);
	public abstract boolean isFlagT();
	/**
	 * Returns a raw ArrayList, so the element type goes unchecked and callers need casts that can
	 * fail only at run time; the same holds for getListW, getListZ and loadList.
	 */
	public abstract ArrayList getMusicList();
	public abstract void requestLedEnabled(int value);
	public abstract void clearV();
	public abstract List getListW();
	public abstract void clearX();
	public abstract void clearY();
	public abstract List getListZ();
	public abstract void resetB();
	public abstract void resetC();
	public abstract void resetD();
	public abstract void resetE();
	public abstract void resetF();
	public abstract void resetG();
	public abstract void resetH();
	public abstract void resetI();
	public abstract void resetJ();
	public abstract void toggleRoar();
	public abstract void scheduleStatusPoll();
	public abstract void requestDeviceSettings();
	public abstract void requestVoicePromptSettings();
	public abstract void requestStatus();
	public abstract void resetP();
	public abstract void stopCalibration();
	public abstract void requestPreset();
	public abstract void requestReset();
	public abstract void requestCalibrationUpdate();
	public abstract void resetV();
	/**
	 * Returns the Calibration type nested in CalibrationEngine, imported at the top of this file.
	 */
	public abstract Calibration getCalibration();
	/**
	 * Needs a Context alongside the String, so an implementation can reach Android resources or
	 * storage to build the list.
	 */
	public abstract ArrayList loadList(Context context, String value);
	public abstract void setActiveProfile(int first, int second, int third);
	public abstract void setDeviceMode(int value);
	public abstract boolean[] getModeAvailability();
	public abstract void togglePlayPause();
	public abstract void reset(int value);
	public abstract void getMaxPayloadSize();
	public abstract void prepareCalibration(int value);
	public abstract void finishCalibration(int value);
	public abstract void requestSupportedCustomization(int first, int second);
	public abstract boolean isSubwooferConnected(int value);
	public abstract void requestSubwooferStatus();
	public abstract void enableAccessory();
	public abstract void disableAccessory();
	/**
	 * The second argument is a long, as in setLongValue, so values beyond the int range fit there.
	 */
	public abstract void setOutputTarget(int first, long second);
	public abstract void requestSpeakerOutput(int value);
	public abstract void setVoicePromptMode(int first, int second);
	public abstract void requestTimeFormat();
	public abstract void sendCommand(int value);
	public abstract void sendKeyEvent(int first, int second, int third);
	public abstract void sendButtonGesture();
	public abstract void setButtonGesture(int value);
	public abstract void resetSource(int value);
	public abstract void toggleTeraBass();
	public abstract void setSourceMode(int value);
	public abstract void requestMusicList(int first, int second);
	public abstract boolean isMusicListChanged();
	public abstract void playAll();
	public abstract int getMusicIndex(int value);
	/**
	 * Unlike the raw lists, the element type is declared; unboxing a null element into an int
	 * would throw NullPointerException.
	 */
	public abstract List<Integer> getRadioChannelList();
	public abstract void setRadioChannel(int value);
	public abstract void setMode(int value);
	public abstract void startRadioScan();
	public abstract void cancelRadioScan();
	public abstract void toggleRadioMute();
	public abstract List<AlarmEntryItem> getAlarmEntries();
	public abstract void initAlarmManager();
	public abstract void resetAlarmManager();
	public abstract void dismissAlarm();
	public abstract void setAlarmTime12HourFormat();
	public abstract void setAlarmTime24HourFormat();
	public abstract void startRecording();
	public abstract void stopRecording();
	public abstract void pauseRecording();
}
