/*
 * Implements IRemoteManager for SBX speakers by turning app requests into calls on
 * SbxSppCommandManager and, for devices that DeviceUtils.isKatanaOrEdge matches, into calls on a
 * BluzSocket. init must run first: it stores the context, device manager and SbxDevice, sets up
 * the command manager and registers consoleCallback. consoleCallback turns device reports into
 * writes to the shared SbxDevice fields and into broadcasts limited to the app's own package.
 * Several setters compare cached SbxDevice fields with the requested values, send only the
 * differences and then write the new values back, so the SbxDevice serves as the last known device
 * state. Calibration state is split between the per-instance Calibration engine and static fields
 * that requestCalibrationResult fills and resetCalibration reads; release undoes init's
 * registration.
 */
package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fennolor.lib.protocolmgr.CtProtocolMgr;
import com.fennolor.lib.protocolmgr.definitions.AudioMute;
import com.fennolor.lib.protocolmgr.definitions.DataStore;
import com.fennolor.lib.protocolmgr.definitions.DeviceMode;
import com.fennolor.lib.protocolmgr.definitions.DolbyControl;
import com.fennolor.lib.protocolmgr.definitions.FeatureControl;
import com.fennolor.lib.protocolmgr.definitions.HardwareButton;
import com.fennolor.lib.protocolmgr.definitions.Indication;
import com.fennolor.lib.protocolmgr.definitions.SelfFirmwareUpdate;
import com.fennolor.lib.protocolmgr.definitions.SpeakerCalibration;
import com.fennolor.lib.protocolmgr.definitions.SpotifyControl;
import com.fennolor.logic.sbxapplogic.AlarmEntryItem;
import com.fennolor.logic.sbxapplogic.BluzSocket;
import com.fennolor.logic.sbxapplogic.CalibrationEngine.Calibration;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.IRemoteManager;
import com.fennolor.logic.sbxapplogic.LocalMusicManager;
import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.MalcolmProfileInfoItem;
import com.fennolor.logic.sbxapplogic.MusicDurationHelper;
import com.fennolor.logic.sbxapplogic.MusicFolder.MusicFolderHelper;
import com.fennolor.logic.sbxapplogic.MusicHistory.MusicListHelperAvenger;
import com.fennolor.logic.sbxapplogic.MusicLibrary.MusicLibraryDatabase;
import com.fennolor.logic.sbxapplogic.MusicPlaylistItem;
import com.fennolor.logic.sbxapplogic.SbxConnectionManager;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.effectdata.SoundProfileEffectData;

import java.util.ArrayList;
import java.util.List;

/**
 * Methods that read device.type, device.name or other SbxDevice fields without a null test need
 * init to have run first. play, pause, next, previous, setLoopMode, setPlayMode and the other
 * Bluz-routing methods test device and do nothing while it is null.
 */
public class SbxRemoteManager implements IRemoteManager
{
    private Context context = null;
    /**
     * Set by init's one-time setup and cleared by release, so a later init repeats the
     * command-manager setup, registers consoleCallback again and builds a new BluzSocket and
     * CtProtocolMgr.
     */
    private boolean initialized = false;
    private boolean pendingInit = false;
    private boolean pendingCalibration = false;
    private boolean pendingPlayback = false;

    /**
     * Holds the engine that getCalibration last built. startCalibration and stopCalibration act on
     * it, and release sets it to null, so startCalibration does nothing after release until
     * getCalibration runs again.
     */
    private Calibration calibration;

    private SbxDeviceManager deviceManager = null;
    private SbxDevice device = null;
    private CtProtocolMgr protocolMgr = null;
    private LocalMusicManager localMusicManager = null;

    // 11 = connected, 12 = connecting, 13 = disconnected, 14 = SPP error
    private int connectionState = 13;

    /**
     * Snapshot of device.speakerLevel taken by volumeUp and volumeDown just before the step is
     * sent; no other method here reads it.
     */
    private int savedVolume;
    MusicDurationHelper musicDurationHelper;
    /**
     * Built in init from the context and a fresh CtProtocolMgr, and not cleared by release.
     * Routing methods such as setLoopMode, requestMusicList and setSourceMode test it for null, so
     * before init they do nothing.
     */
    private BluzSocket bluzSocket;
    /**
     * Last value given to setButtonGesture. sendButtonGesture acts on it, and with the default 0
     * sendButtonGesture does nothing.
     */
    private int buttonGesture = 0;
    /**
     * getFeatureFlags returns this array itself rather than a copy, so a caller that keeps it sees
     * it change on the next call. Its 20 slots match device.featureState0 to featureState19.
     */
    private boolean[] featureStates = new boolean[] { false, false, false, false,
            false, false, false, false, false, false, false, false, false,
            false, false, false, false, false, false, false };

    public int selectedIndex = 0;

    public SbxRemoteManager()
    {
        Log.error("SbxAppLogic.SbxRemoteManager", "[SbxRemoteManager] Instantiated.");
    }

    /**
     * Applies a profile's basic sound settings by comparing four values cached on device with the
     * matching fields of sData and sending a command for each one that changed, so an unchanged
     * profile sends nothing. The sData fields stand in for other meanings: inputGain carries the
     * dialog level, dryWet the dynamic range factor, spatialEnabled the neural setting and
     * virtualized the virtualization switch. If device is null, the first read throws, the catch
     * prints the trace, and nothing is sent or cached.
     */
    private synchronized void updateDolbyBasic(SoundProfileEffectData sData)
    {
        try
        {

        int prevDialogControl = device.dialogControl;
        int prevDynamicRange = device.dynamicRange;

        Boolean prevNeural = device.neural;
        Boolean prevSuperWide = device.dtsSuperWide;


        // The int casts truncate toward zero, so an inputGain of 3.9 becomes dialog level 3, and a
        // later 3.2 counts as unchanged.
        int newDialogControl = (int)sData.inputGain;
        int newDynamicRange = (int)sData.dryWet;
        Boolean newNeural = sData.spatialEnabled;
        Boolean newSuperWide = sData.virtualized;

        Log.debug("SbxAppLogic.SbxRemoteManager", "***********************************************************************************************************************");
        Log.debug("SbxAppLogic.SbxRemoteManager", "prevDialogControl                 : " + prevDialogControl +" newDialogControl : " + newDialogControl );
        Log.debug("SbxAppLogic.SbxRemoteManager", "prevDynamicRange      : " + prevDynamicRange +" newDynamicRange : " + newDynamicRange );
        Log.debug("SbxAppLogic.SbxRemoteManager", "prevNeural       : " + prevNeural +" newNeural : " + newNeural );
        Log.debug("SbxAppLogic.SbxRemoteManager", "prevDtsSuperWide       : " + prevSuperWide +" newSuperWide : " + newSuperWide );

        if(prevDialogControl != newDialogControl)
        {

            // The level goes out before the switch-on command, and dialog control is turned on
            // only when the cached dialogControlEnabled says it is off. That flag is not written
            // here, so it keeps the value last stored on device.
            SbxSppCommandManager.sendDialogControlLevel(newDialogControl);
            if(!device.dialogControlEnabled)
            {
                SbxSppCommandManager.setDialogControl(true);
            }
        }

        if(prevDynamicRange != newDynamicRange)
        {
            // Follows the same pattern as the dialog level: the new scale factor is sent first,
            // and dynamic range control is switched on afterwards only if the cached
            // dynamicRangeControlEnabled is false.
            SbxSppCommandManager.setDynamicRangeScaleFactor(newDynamicRange);
            if(!device.dynamicRangeControlEnabled)
            {
                SbxSppCommandManager.setDynamicRangeControl(true);
            }
        }
        if(prevNeural != newNeural)
        {
            SbxSppCommandManager.setNeuralX(newNeural);
        }
        if(prevSuperWide != newSuperWide)
        {
            // The boolean is sent as mode 1 for true and 0 for false.
            SbxSppCommandManager.setVirtualizationMode(newSuperWide?1:0);
        }


        // The cache is written only after every send. If a send throws, control jumps to the catch
        // before these lines, the old values stay, and the next call compares against them and
        // sends the changes again.
        device.dialogControl = newDialogControl;
        device.dynamicRange = newDynamicRange;

        device.neural = newNeural;
        device.dtsSuperWide = newSuperWide;

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same compare-and-send scheme as updateDolbyBasic for eight DolbyControl settings,
     * each sent as an operation code paired with an int. Unlike updateDolbyBasic, it tests device
     * for null and does nothing when it is missing. Booleans from sData become 1 or 0, and the
     * float fields are truncated to ints before comparing. Example: with dolbyUpMixing cached as 0
     * and sData.surroundEnabled true, newUpMixing is 1, so one SET_DOLBY_SURROUND_UPMIXING pair
     * with value 1 is sent and the cache becomes 1; a repeat call with the same profile then sends
     * nothing.
     */
    private synchronized void updateDolbyAdvanced(SoundProfileEffectData sData)
    {
        try
        {
        if (device != null)
        {
            int prevUpMixing           = device.dolbyUpMixing;
            int prevSurroundVirtualizer = device.dolbySurroundVirtualizer;
            int prevContentPostProcess  = device.dolbyContentPostProcess;
            int prevAudioProcessMode    = device.dolbyAudioProcessMode;
            int prevDynamicRangeControl            = device.dolbyDynamicRangeControl;
            int prevDynamicRangeControlScale       = device.dolbyDynamicRangeControlScale;
            int prevLegacyDecoding      = device.dolbyLegacyDecoding;
            int prevLoudnessManagement  = device.dolbyLoudnessManagement;


            int newUpMixing             = sData.surroundEnabled?1:0;
            int newSurroundVirtualizer  = sData.loudnessEnabled?1:0;
            int newContentPostProcess   = sData.noiseGateEnabled?1:0;

            // compRatio, compAttack and compRelease carry the process mode, the control value and
            // the scale factor as floats. A compRatio of 2.0 gives mode 2, and 2.7 also gives 2.
            int newAudioProcessMode     = (int)sData.compRatio;

            int newDynamicRangeControl             = (int)sData.compAttack;
            int newDynamicRangeControlScaleFactor  = (int)sData.compRelease;

            int newLegacyDecoding       = sData.autoGain?1:0;
            int  newLoudnessManagement  = sData.clipProtect?1:0;

            Log.debug("SbxAppLogic.SbxRemoteManager", "***********************************************************************************************************************");
            Log.debug("SbxAppLogic.SbxRemoteManager", "prevUpMixing                 : " + prevUpMixing +" newUpMixing : " + newUpMixing );
            Log.debug("SbxAppLogic.SbxRemoteManager", "prevSurroundVirtualizer      : " + prevSurroundVirtualizer +" newSurroundVirtualizer : " + newSurroundVirtualizer );
            Log.debug("SbxAppLogic.SbxRemoteManager", "prevContentPostProcess       : " + prevContentPostProcess +" newContentPostProcess : " + newContentPostProcess );
            Log.debug("SbxAppLogic.SbxRemoteManager", "prevAudioProcessMode         : " + prevAudioProcessMode +" newAudioProcessMode : " + newAudioProcessMode );
            Log.debug("SbxAppLogic.SbxRemoteManager", "prevDynamicRangeControl      : " + prevDynamicRangeControl +" pnewDynamicRangeControl : " + newDynamicRangeControl );
            Log.debug("SbxAppLogic.SbxRemoteManager", "prevDynamicRangeControlScale : " + prevDynamicRangeControlScale +" newDynamicRangeControlScale : " + newDynamicRangeControlScaleFactor );
            Log.debug("SbxAppLogic.SbxRemoteManager", "prevLegacyDecoding           : " + prevLegacyDecoding +" newLegacyDecoding : " + newLegacyDecoding );
            Log.debug("SbxAppLogic.SbxRemoteManager", "prevLoudnessManagement       : " + prevLoudnessManagement +" newLoudnessManagement : " + newLoudnessManagement );

            // Each comparison is independent, so a profile that changes three settings produces
            // three setOptionPair calls, in this fixed order.
            if(newUpMixing != prevUpMixing)
            {
                SbxSppCommandManager.setOptionPair(DolbyControl.OPERATIONS.SET_DOLBY_SURROUND_UPMIXING.getValue(), newUpMixing);
            }
            if(newSurroundVirtualizer != prevSurroundVirtualizer)
            {
                SbxSppCommandManager.setOptionPair(DolbyControl.OPERATIONS.SET_SURROUND_VIRTUALIZER.getValue(), newSurroundVirtualizer);
            }
            if(newContentPostProcess != prevContentPostProcess)
            {
                SbxSppCommandManager.setOptionPair(DolbyControl.OPERATIONS.SET_CONTENT_POSTPROCESSING.getValue(), newContentPostProcess);
            }

            if(newAudioProcessMode != prevAudioProcessMode)
            {
                SbxSppCommandManager.setOptionPair(DolbyControl.OPERATIONS.SET_AUDIO_PROCESS_MODE.getValue(), newAudioProcessMode);
            }
            if(newDynamicRangeControl != prevDynamicRangeControl)
            {
                SbxSppCommandManager.setOptionPair(DolbyControl.OPERATIONS.SET_DYNAMIC_RANGE_CONTROL.getValue(), newDynamicRangeControl);
            }
            if(newDynamicRangeControlScaleFactor != prevDynamicRangeControlScale)
            {
                SbxSppCommandManager.setOptionPair(DolbyControl.OPERATIONS.SET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR.getValue(), newDynamicRangeControlScaleFactor);
            }
            if(newLegacyDecoding != prevLegacyDecoding)
            {
                SbxSppCommandManager.setOptionPair(DolbyControl.OPERATIONS.SET_LEGACY_DECODING.getValue(), newLegacyDecoding);
            }
            if(newLoudnessManagement != prevLoudnessManagement)
            {
                SbxSppCommandManager.setOptionPair(DolbyControl.OPERATIONS.SET_LOUDNESS_MANAGEMENT.getValue(), newLoudnessManagement);
            }

            // Written only after all sends, so an exception part way through leaves every cached
            // value unchanged and the next call sends the whole difference again.
            device.dolbyUpMixing     = newUpMixing;
            device.dolbySurroundVirtualizer = newSurroundVirtualizer;
            device.dolbyContentPostProcess  = newContentPostProcess;
            device.dolbyAudioProcessMode    = newAudioProcessMode;
            device.dolbyDynamicRangeControl            = newDynamicRangeControl;
            device.dolbyDynamicRangeControlScale       =   newDynamicRangeControlScaleFactor;
            device.dolbyLegacyDecoding      = newLegacyDecoding;
            device.dolbyLoudnessManagement  = newLoudnessManagement;

         }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The engine is built from the current context, deviceManager and device, so those come from
     * the last init; a call before init passes nulls.
     */
    @Override
    public Calibration getCalibration()
    {
        // A new Calibration is built on every call and replaces the stored one. stopCalibration and
        // startCalibration act only on the most recent instance.
        calibration = new Calibration(context, deviceManager, device);
        return calibration;
    }

    /**
     * For device types that deviceManager supports, sends one indexed-array message with first
     * argument 120 that covers every command id in device.resetCommandIds, each paired with the
     * value 150. Example: ids [4, 7, 9] give noOfCommands 3, valuesData [150, 150, 150] and
     * commandID [4, 7, 9]. An empty list still sends a message with count 0 and empty arrays.
     * Exceptions, including a missing device, are caught and printed.
     */
    @Override
    public void resetP() {
        try
        {
            if(deviceManager.isSupportedType(device.type))
            {
                int noOfCommands = device.resetCommandIds.size();
                int[] valuesData = new int[device.resetCommandIds.size()];
                int[] commandID = new int[device.resetCommandIds.size()];

                for (int i=0; i<device.resetCommandIds.size() ; i++) {
                    valuesData[i] = 150;
                    // intValue unboxes each Integer. A null entry throws, and the catch then skips
                    // the send entirely.
                    commandID[i] = device.resetCommandIds.get(i).intValue();
                    Log.debug("SbxAppLogic.SbxRemoteManager", "commandID " + String.valueOf(commandID[i]));
                }

                SbxSppCommandManager.sendIndexedArrayMessage(120, noOfCommands, valuesData,commandID);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    @Override
    public void requestStatus()
    {
        SbxSppCommandManager.requestStatus();
    }

    @Override
    public void requestCalibrationUpdate()
    {
        SbxSppCommandManager.requestCalibrationUpdate();
    }

    @Override
    public synchronized void stopCalibration()
    {
        if (calibration != null)
        {
            calibration.stopCalibration();
        }
        // The SET_CALIBRATION_TONE command with zero arguments is sent whether or not a
        // Calibration exists.
        sendCalibrationCommand(SpeakerCalibration.OPERATIONS.SET_CALIBRATION_TONE.getCode(), 0, 0, 0, 0);
    }

    @Override
    public void requestReset()
    {
        SbxSppCommandManager.requestReset();
    }

    @Override
    public void requestPreset()
    {
        SbxSppCommandManager.requestPreset();
    }

    /**
     * Undoes init: clears initialized, unregisters consoleCallback and releases the command
     * manager, then drops the calibration engine, the context and the local music manager. device,
     * deviceManager and bluzSocket are kept. Because context is null afterwards, the broadcast
     * helpers cannot run until init supplies a new one.
     */
    public synchronized void release()
    {
        Log.error("SbxAppLogic.SbxRemoteManager", "[release]");
        initialized = false;
        SbxSppCommandManager.removeConsoleCallback(consoleCallback);
        SbxSppCommandManager.release();
        calibration = null;
        context = null;

        if (localMusicManager != null)
        {
            // Nulling this turns the local-track methods into no-ops and lets the next init fetch
            // LocalMusicManager.getInstance again.
            localMusicManager = null;
        }
    }

    @Override
    public void resetA()
    {
    }

    /**
     * Replaced by a new MusicLibraryDatabase on every loadList call; the last one built stays
     * referenced here after it is closed.
     */
    MusicLibraryDatabase musicLibraryDatabase = null;

    /**
     * For supported device types, first sends the whole profile object with first argument 8, then
     * the per-setting differences, advanced before basic. Each helper updates its cached fields on
     * device. Sending the same profile twice therefore sends the object both times, but sends the
     * individual setting commands only the first time.
     */
    @Override
    public void setSoundProfile(SoundProfileEffectData soundProfileEffectData)
    {
        try
        {
            if(deviceManager.isSupportedType(device.type))
            {
                SbxSppCommandManager.sendObjectMessage(8, soundProfileEffectData);
                updateDolbyAdvanced(soundProfileEffectData);
                updateDolbyBasic(soundProfileEffectData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void restartPolling(int delayMs)
    {
        SbxSppCommandManager.restartPolling(delayMs);
    }

    @Override
    public void setAlarmEntry(AlarmEntryItem p0)
    {

    }

    /**
     * Opens a new MusicLibraryDatabase on p0, reads the items for p1 with queryItems, closes it,
     * logs each entry and returns the list. If open or queryItems throws, close is skipped and an
     * empty list is returned rather than null.
     */
    @Override
    public ArrayList loadList(Context p0, String p1)
    {
        musicLibraryDatabase = new MusicLibraryDatabase(p0);
        if (musicLibraryDatabase != null)
        {
            ArrayList<MusicPlaylistItem> list = new ArrayList<MusicPlaylistItem>();
            try
            {
                musicLibraryDatabase.open();
                list = musicLibraryDatabase.queryItems(p1);
                musicLibraryDatabase.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // If open or query threw, list stays empty and this loop logs nothing.
            for (int i = 0; i < list.size(); i++)
            {
                Log.debug("SbxAppLogic.SbxRemoteManager", "************************************");
                Log.debug("SbxAppLogic.SbxRemoteManager", "title " + list.get(i).title);
                Log.debug("SbxAppLogic.SbxRemoteManager", "album " + list.get(i).album);
                Log.debug("SbxAppLogic.SbxRemoteManager", "artist " + list.get(i).artist);
                Log.debug("SbxAppLogic.SbxRemoteManager", "filename " + list.get(i).fileName);
                Log.debug("SbxAppLogic.SbxRemoteManager", "source " + list.get(i).source);
            }
            Log.debug("SbxAppLogic.SbxRemoteManager", "size :" + String.valueOf(list.size()));
            return list;
        }
        return null;
    }

    @Override
    public void setValueAB(int p0, int p1)
    {
        SbxSppCommandManager.sendCommand67(p0, p1);
    }

    @Override
    public void clearC()
    {
    }

    @Override
    public int getValueE(int p0)
    {
        return 0;
    }

    /**
     * p0 is 1-based: p0 = 1 tests bit 0 of featureEnableMask, and p0 = 4 tests bit 3 (value 8). p0
     * = 0 shifts by -1, which Java masks to a shift of 31, so it tests the sign bit.
     */
    @Override
    public boolean isFeatureEnabled(int p0)
    {
        return ((device.featureEnableMask & (1 << (p0 - 1))) != 0);
    }

    /**
     * Forwards to the bluzSocket that init creates and returns the socket's list size unchanged.
     */
    @Override
    public int getMusicListSize()
    {
        return bluzSocket.getMusicListSize();
    }

    @Override
    public void clearV()
    {
    }

    @Override
    public List getListW()
    {
        return null;
    }

    @Override
    public void setModeCustomName(int p0, int p1, String p2)
    {
        SbxSppCommandManager.sendStringMessage(p0, p1, p2);
    }

    @Override
    public List getListZ()
    {
        return null;
    }

    /**
     * Any exception from sendMalcolmEffect is printed and swallowed, so the caller gets no sign
     * that the effect was not sent.
     */
    @Override
    public void setParameters(int[] p0, int[] p1, float[] p2)
    {
        try
        {
            SbxSppCommandManager.sendMalcolmEffect(p0, p1, p2);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void clearX()
    {

    }

    @Override
    public void clearY()
    {

    }

    /**
     * The four local-track methods act on the LocalMusicManager instance fetched in init. After
     * release the field is null and they do nothing.
     */
    @Override
    public void skipToNextLocalTrack()
    {
        if (localMusicManager != null)
        {
            localMusicManager.skipToNext();
        }
    }

    @Override
    public void skipToPreviousLocalTrack()
    {
        if (localMusicManager != null)
        {
            localMusicManager.skipToPrevious();
        }
    }

    @Override
    public void pausePlayback()
    {
        if (localMusicManager != null)
        {
            localMusicManager.pause();
        }
    }

    @Override
    public void startPlayback()
    {
        if (localMusicManager != null)
        {
            localMusicManager.play();
        }
    }

    @Override
    public boolean isFlagT()
    {
        return false;
    }

    @Override
    public void getDeviceModeAvailability()
    {
        SbxSppCommandManager.isDeviceModeAvailable();
    }

    @Override
    public synchronized boolean isCalibrationChannelSupported(int p0)
    {
        // Unlike isFeatureEnabled, p0 is 0-based here: channel 0 tests bit 0 of CALIBRATION_CHANNEL_MASK.
        return ((device.CALIBRATION_CHANNEL_MASK & (1 << p0)) != 0);
    }

    @Override
    public void refreshSubwooferSetup()
    {
        // the connected devices first, so that the status reply's broadcast finds their count
        SbxSppCommandManager.requestConnectedDevices();
        SbxSppCommandManager.requestDeviceState();
    }

    /** The Katana or Edge plays its USB drive, whose player is on the Bluz socket. */
    private boolean playsDrive()
    {
        // bluzSocket is tested last, so before init a matched device in mode 2 still fails this
        // test, and transport commands fall back to the hardware-button path.
        return DeviceUtils.isKatanaOrEdge(device.name) && device.activeDeviceMode == 2 && bluzSocket != null;
    }

    /**
     * play, pause, next and previous share one routing rule. When playsDrive holds they go to the
     * Bluz socket; otherwise they set a hardware-button bit and send it through setButtonStateBit.
     * With no device they do nothing.
     */
    @Override
    public void play()
    {
        if (device != null && playsDrive())
        {
            bluzSocket.play();
        }
        else if (device != null)
        {
            setButtonStateBit(HardwareButton.BUTTONS.MP3_PLAY_PAUSE.getCode(), true);
        }
    }

    @Override
    public void pause()
    {
        if (device != null && playsDrive())
        {
            bluzSocket.pause();
        }
        else if (device != null)
        {
            // Play and pause share MP3_PLAY_PAUSE and differ only in the bit value sent: true for
            // play, false for pause. next and previous always send true for their own buttons.
            setButtonStateBit(HardwareButton.BUTTONS.MP3_PLAY_PAUSE.getCode(), false);
        }
    }

    @Override
    public void next()
    {
        if (device != null && playsDrive())
        {
            bluzSocket.next();
        }
        else if (device != null)
        {
            setButtonStateBit(HardwareButton.BUTTONS.MP3_NEXT_TRACK.getCode(), true);
        }
    }

    @Override
    public void previous()
    {
        if (device != null && playsDrive())
        {
            bluzSocket.previous();
        }
        else if (device != null)
        {
            setButtonStateBit(HardwareButton.BUTTONS.MP3_PREVIOUS_TRACK.getCode(), true);
        }
    }

    /**
     * The current speakerLevel is cached in savedVolume and passed with 1 to increaseVolume.
     * speakerLevel itself is not changed here; only a reason 0 report in onUpdateVolume changes
     * it.
     */
    @Override
    public void volumeUp()
    {
        savedVolume = device.speakerLevel;
        Log.debug("SbxAppLogic.SbxRemoteManager", "[SbxRemoteManager] setVolumeUp " + savedVolume + " mDevice.SPEAKER_LEVEL " + device.speakerLevel);
        SbxSppCommandManager.increaseVolume(1, savedVolume);
    }

    @Override
    public void volumeDown()
    {
        savedVolume = device.speakerLevel;
        Log.debug("SbxAppLogic.SbxRemoteManager", "[SbxRemoteManager] setVolumeDown " + savedVolume + " mDevice.SPEAKER_LEVEL " + device.speakerLevel);
        // Mirrors volumeUp, using decreaseVolume with the same cached level.
        SbxSppCommandManager.decreaseVolume(1, savedVolume);
    }

    /**
     * Sends the opposite of the cached muted flag. muted changes only in onUpdateVolume, so two
     * calls made before a volume report arrives send the same value twice.
     */
    @Override
    public void mute()
    {
      SbxSppCommandManager.sendFlagMessage(AudioMute.OPERATIONS.SET_AUDIO_MUTE.getValue(), 0, !device.muted);
    }

    /**
     * Unlike playsDrive, this does not check activeDeviceMode, so a matched device with a socket
     * refreshes its playback position in any mode.
     */
    @Override
    public void requestNowPlayingInfo()
    {
        if (device != null && DeviceUtils.isKatanaOrEdge(device.name) && bluzSocket != null) {
            bluzSocket.updatePlaybackPosition();
        }
    }

    @Override
    public void setLongValue(int p0, long p1)
    {
        SbxSppCommandManager.sendLongMessage(p0, p1);
    }

    @Override
    public void resetB()
    {
    }

    /**
     * Passes the five values through unchanged; stopCalibration uses it with SET_CALIBRATION_TONE
     * and zeros.
     */
    @Override
    public synchronized void sendCalibrationCommand(int p0, int p1, int p2, int p3, int p4)
    {
        SbxSppCommandManager.sendQuintMessage(p0, p1, p2, p3, p4);
    }

    /**
     * Like the other profile requests, this sends only when deviceManager.isSupportedType accepts
     * device.type, and sends nothing otherwise.
     */
    @Override
    public void requestProfileData(int p0, int p1, int p2, int p3)
    {
        if(deviceManager.isSupportedType(device.type))
        {
            SbxSppCommandManager.sendQuadMessage(p0, p1, p2, p3);
        }
    }

    /**
     * resetCalibration uses this overload to send SET_LEVEL with a level of 0 for each supported
     * channel.
     */
    @Override
    public synchronized void sendCalibrationCommand(int a, int b, float c)
    {
        SbxSppCommandManager.sendVolumeMessage(a, b, c);
    }

    @Override
    public synchronized void setCalibrationChannel(int bit, boolean value)
    {
        if (value)
        {
            // bit is a 0-based channel index, matching isCalibrationChannelSupported. This only changes the local mask
            // and sends nothing to the device.
            device.CALIBRATION_CHANNEL_MASK |= (1 << bit);
        }
        else
        {
            device.CALIBRATION_CHANNEL_MASK &= ~(1 << bit);
        }
    }

    /**
     * Only b and c decide the outcome: c == 2 clears button b's bit and sends false, and any other
     * c sets the bit and sends true.
     */
    @Override
    public void sendHardwareButton(int a, int b, int c)
    {

        if (c == 2)
        {
            setButtonStateBit(b, false);
        }
        else
        {
            setButtonStateBit(b, true);
        }
    }

    /**
     * Keeps hardwareButtonState in step with what is sent. bit is 1-based, so button 5 maps to
     * mask 0x10, and the new state is sent with sendBooleanMessage after the local mask is
     * updated.
     */
    public void setButtonStateBit(int bit, boolean enable)
    {
        if (enable)
        {
            // The shift happens in int and is then widened to long. When clearing buttons 1 to 31,
            // the complement is a negative int, and widening it keeps the upper 32 bits of the
            // long mask as they were.
            device.hardwareButtonState |= (long) (1 << (bit - 1));
        }
        else
        {
            device.hardwareButtonState &= (long) ~(1 << (bit - 1));
        }
        SbxSppCommandManager.sendBooleanMessage(bit, enable);
    }

    /**
     * Passes deviceName to SbxSppCommandManager.connect; no name field on device is changed here.
     */
    @Override
    public void setName(String deviceName)
    {
        SbxSppCommandManager.connect(deviceName);
    }

    @Override
    public void setProfileData(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int[] p7, int[] p8, float[] p9)
    {
        if(deviceManager.isSupportedType(device.type))
        {
            SbxSppCommandManager.sendEqualizerMessage(p0, p1, p2, p3, p4, p5, p6, p7, p8, p9);
        }
    }

    @Override
    public void setLedGrouping(int p0, int p1, int p2, int p3, int p4, int[] p5)
    {
        SbxSppCommandManager.sendArrayMessage(p0, p1, p2, p3, p4, p5);
    }

    @Override
    public void setLedCustomization(int p0, int p1, int p2, int p3, int[] p4)
    {
        SbxSppCommandManager.sendArrayMessageShort(p0, p1, p2, p3, p4);
    }

    /**
     * Does nothing until getCalibration has built an engine; the six values pass through to it
     * unchanged.
     */
    @Override
    public synchronized void startCalibration(int p0, int p1, boolean p2, int p3, int p4, int p5)
    {
        if (calibration != null)
        {
            {
                // speaker calibration
                calibration.startCalibration(p0, p1, p2, p3, p4, p5);
            }
        }
    }

    /**
     * Binds this manager to a context, device manager and device. The three fields are replaced on
     * every call, but the command-manager setup, callback registration, singleton lookups and
     * socket creation run only while initialized is false. A repeated init therefore switches
     * device without registering consoleCallback twice.
     */
    public synchronized void init(Context p0, SbxDeviceManager p1, SbxDevice p2)
    {
        Log.error("SbxAppLogic.SbxRemoteManager", "[init]");

        this.context = p0;
        this.deviceManager = p1;
        this.device = p2;

        if (!initialized)
        {
            SbxSppCommandManager.init(p0, p1, p2);
            SbxSppCommandManager.registerCallback(consoleCallback);
            initialized = true;
            Log.debug("SbxAppLogic.SbxRemoteManager", "[init] init done.");

            musicDurationHelper = MusicDurationHelper.getInstance();

            if(localMusicManager == null)
            {
                localMusicManager = LocalMusicManager.getInstance();
            }
            // A new protocol manager and socket are built for each setup, so after release and
            // init this class no longer references the previous socket.
            protocolMgr = new CtProtocolMgr();
            bluzSocket = new BluzSocket(context, protocolMgr);

            // When the music list helper reports ready, its musicManager, ready flag and
            // bluzManager are handed to the socket; a not-ready report changes nothing.
            MusicListHelperAvenger.setReadyCallback(new MusicListHelperAvenger.OnMusicManagerReady() {
                @Override
                public void onMusicManagerReady(boolean isReady) {
                    if (isReady) {
                        bluzSocket.setMusicManager(MusicListHelperAvenger.musicManager,
                                MusicListHelperAvenger.ready, MusicListHelperAvenger.bluzManager);
                    }
                }
            });
        }
    }

    /**
     * Receives device reports once init has registered it with SbxSppCommandManager. Most handlers
     * write the new state into device and then send a broadcast limited to this app's package.
     * Handlers that carry several values pack them in an int array or in a serializable list
     * inside the intent.
     */
    private ConsoleCallback consoleCallback = new ConsoleCallback()
    {

        // Decodes a button-state mask whose bit positions follow device.buttonSupportList: the
        // button at list position n reads bit n. Example: with the list [10, 8, 25] and hwbtnBit
        // 0b011, buttonPlayPause becomes true (bit 0), speakerMute true (bit 1) and xfi false (bit
        // 2). Ids without a case still take up their position, and device fields for ids missing
        // from the list keep their old values.
        private synchronized void mapHardwareButtons(int hwbtnBit)
        {
            if(device != null)
            {
                Log.debug("SbxAppLogic.SbxRemoteManager", " [mappingHardwarebutton] mDevice.BUTTON_SUPPORT_LIST size : " + device.buttonSupportList.size() );
                for (int index = 0; index < device.buttonSupportList.size(); index++)
                {
                    switch (device.buttonSupportList.get(index))
                    {
                        case 8:
                        {
                            // indexOf returns the first position of the id, which equals index
                            // unless the id appears twice; a duplicate id therefore reads the same
                            // bit both times.
                            device.speakerMute = isBitSet(device.buttonSupportList.indexOf(Integer.valueOf(8)), hwbtnBit);
                            Log.debug("SbxAppLogic.SbxRemoteManager", "[mappingHardwarebutton] mDevice.SPEAKER_MUTE : " + device.speakerMute);
                            break;
                        }

                        case 20:
                        {
                            device.vxx = isBitSet(device.buttonSupportList.indexOf(Integer.valueOf(20)), hwbtnBit);
                            Log.debug("SbxAppLogic.SbxRemoteManager", "[mappingHardwarebutton] mDevice.VXX : " + device.vxx);
                            break;
                        }
                        case 10:
                        {
                            device.buttonPlayPause = isBitSet(device.buttonSupportList.indexOf(Integer.valueOf(10)), hwbtnBit);
                            Log.debug("SbxAppLogic.SbxRemoteManager", "[mappingHardwarebutton] mDevice.BUTTON_PLAY_PAUSE : " + device.buttonPlayPause);
                            break;
                        }
                        case 25:
                        {
                            device.xfi = isBitSet(device.buttonSupportList.indexOf(Integer.valueOf(25)), hwbtnBit);
                            Log.debug("SbxAppLogic.SbxRemoteManager", "[mappingHardwarebutton] mDevice.XFI : " + device.xfi);
                            break;
                        }
                        case 24:
                        {
                            device.superWide = isBitSet(device.buttonSupportList.indexOf(Integer.valueOf(24)), hwbtnBit);
                            Log.debug("SbxAppLogic.SbxRemoteManager", "[mappingHardwarebutton] mDevice.SUPER_WIDE : " + device.superWide);
                            break;
                        }
                        case 26:
                        {
                            device.xfiSuperWide = isBitSet(device.buttonSupportList.indexOf(Integer.valueOf(26)),hwbtnBit);
                            Log.debug("SbxAppLogic.SbxRemoteManager", "[mappingHardwarebutton] mDevice.XFI_SUPER_WIDE : " + device.xfiSuperWide);
                            break;
                        }
                        case 27:
                        {
                            device.nightMode = isBitSet(device.buttonSupportList.indexOf(Integer.valueOf(27)), hwbtnBit);
                            Log.debug("SbxAppLogic.SbxRemoteManager", "[mappingHardwarebutton] mDevice.NIGHT_MODE : " + device.nightMode);
                            break;
                        }

                        case 28:
                        {
                            device.xfiNight = isBitSet(device.buttonSupportList.indexOf(Integer.valueOf(28)), hwbtnBit);
                            Log.debug("SbxAppLogic.SbxRemoteManager", "[mappingHardwarebutton] mDevice.XFI_NIGHT : " + device.xfiNight);
                            break;
                        }
                        case 29:
                        {
                            device.powerOnOff = isBitSet(device.buttonSupportList.indexOf(Integer.valueOf(29)), hwbtnBit);
                            Log.debug("SbxAppLogic.SbxRemoteManager", "[mappingHardwarebutton] mDevice.POWER_ON_OFF : " + device.powerOnOff);
                            break;
                        }

                        case 30:
                        {
                            device.superXfi= isBitSet(device.buttonSupportList.indexOf(Integer.valueOf(30)), hwbtnBit);
                            Log.debug("SbxAppLogic.SbxRemoteManager", "[mappingHardwarebutton] mDevice.SUPER_XFI : " + device.superXfi);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }

        // Applies the same position-to-bit rule as mapHardwareButtons to the enable mask and
        // writes the enable fields of the same ten button ids.
        private synchronized void mapHardwareButtonsEnabled(int hwbtnEnableBit)
        {
            if(device != null) {
                for (int index = 0; index < device.buttonSupportList.size(); index++)
                {
                    switch (device.buttonSupportList.get(index)) {
                        case 8: {
                            device.enableSpeakerMute = isBitSet(device.buttonSupportList.indexOf(Integer.valueOf(8)), hwbtnEnableBit);
                            Log.debug("SbxAppLogic.SbxRemoteManager", "[mappingHardwarebuttonEnabled] mDevice.ENABLE_SPEAKER_MUTE : " + device.enableSpeakerMute);
                            break;
                        }
                        case 10:
                        {
                            device.enableButtonPlayPause = isBitSet(device.buttonSupportList.indexOf(Integer.valueOf(10)), hwbtnEnableBit);
                            Log.debug("SbxAppLogic.SbxRemoteManager", "[mappingHardwarebuttonEnabled] mDevice.ENABLE_BUTTON_PLAY_PAUSE : " + device.enableButtonPlayPause);
                            break;
                        }
                        case 20:
                        {
                            device.enableVxx = isBitSet(device.buttonSupportList.indexOf(Integer.valueOf(20)), hwbtnEnableBit);
                            Log.debug("SbxAppLogic.SbxRemoteManager", "[mappingHardwarebuttonEnabled] mDevice.ENABLE_VXX : " + device.enableVxx);
                            break;
                        }
                        case 25: {
                            device.enableXfi = isBitSet(device.buttonSupportList.indexOf(Integer.valueOf(25)), hwbtnEnableBit);
                            Log.debug("SbxAppLogic.SbxRemoteManager", "[mappingHardwarebuttonEnabled] mDevice.ENABLE_XFI : " + device.enableXfi);
                            break;
                        }
                        case 24: {
                            device.enableSuperWide = isBitSet(device.buttonSupportList.indexOf(Integer.valueOf(24)), hwbtnEnableBit);
                            Log.debug("SbxAppLogic.SbxRemoteManager", "[mappingHardwarebuttonEnabled] mDevice.ENABLE_SUPER_WIDE : " + device.enableSuperWide);
                            break;
                        }
                        case 26: {
                            device.enableXfiSuperWide = isBitSet(device.buttonSupportList.indexOf(Integer.valueOf(26)), hwbtnEnableBit);
                            Log.debug("SbxAppLogic.SbxRemoteManager", "[mappingHardwarebuttonEnabled] mDevice.ENABLE_XFI_SUPER_WIDE : " + device.enableXfiSuperWide);
                            break;
                        }
                        case 27: {
                            device.enableNightMode = isBitSet(device.buttonSupportList.indexOf(Integer.valueOf(27)), hwbtnEnableBit);
                            Log.debug("SbxAppLogic.SbxRemoteManager", "[mappingHardwarebuttonEnabled] mDevice.ENABLE_NIGHT_MODE : " + device.enableNightMode);
                            break;
                        }
                        case 30:
                        {
                            device.superXfiEnable = isBitSet(device.buttonSupportList.indexOf(Integer.valueOf(30)), hwbtnEnableBit);
                            Log.debug("SbxAppLogic.SbxRemoteManager", "[mappingHardwarebutton] mDevice.SUPER_XFI_ENABLE : " + device.superXfiEnable);
                            break;
                        }
                        case 28:
                        {
                            device.xfiNightEnable = isBitSet(device.buttonSupportList.indexOf(Integer.valueOf(28)), hwbtnEnableBit);
                            Log.debug("SbxAppLogic.SbxRemoteManager", "[mappingHardwarebutton] mDevice.XFI_NIGHT_ENABLE : " + device.xfiNightEnable);
                            break;
                        }
                        case 29:
                        {
                            device.powerOnOffEnable = isBitSet(device.buttonSupportList.indexOf(Integer.valueOf(29)), hwbtnEnableBit);
                            Log.debug("SbxAppLogic.SbxRemoteManager", "[mappingHardwarebutton] mDevice.POWER_ON_OFF_ENABLE : " + device.powerOnOffEnable);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }

        // Sets the state to 13 and broadcasts a plain disconnect action. Unlike
        // onDeviceConnectionStateChanged, it adds no state extra.
        @Override
        public void onDeviceDisconnected(String deviceName)
        {
            Log.debug("SbxAppLogic.SbxRemoteManager", "*******************************************");
            Log.debug("SbxAppLogic.SbxRemoteManager", "Disconnected");
            Log.debug("SbxAppLogic.SbxRemoteManager", "*******************************************");
            connectionState = 13;
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected");
        }

        @Override
        public void onDeviceConnected(String deviceName)
        {
            Log.debug("SbxAppLogic.SbxRemoteManager", "*******************************************");
            Log.debug("SbxAppLogic.SbxRemoteManager", "Connected");
            Log.debug("SbxAppLogic.SbxRemoteManager", "*******************************************");
            // connectionState is set before the broadcast, so a receiver that calls getStatus sees
            // 11, or 12 while SbxSppCommandManager.isConnected is still false.
            connectionState = 11;
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected");
            // The Katana's drive plays through its Bluz part, which its socket links to beside the SBX link.
            if (DeviceUtils.isKatanaOrEdge(device.name))
            {
                bluzSocket.connect(device.address, 0, device.name);
            }
        }

        // Maps the reported state to connectionState and broadcasts it as the int extra
        // connectionState. Any value outside 11 to 14 is stored as 13, so an unknown state reads
        // as disconnected both in the broadcast and in getStatus.
        @Override
        public void onDeviceConnectionStateChanged(String deviceName, int state)
        {
            try
            {
                Log.debug("SbxAppLogic.SbxRemoteManager", "[onConnectionStateChanged] " + state);
                switch (state)
                {
                    case 11:
                        Log.debug("SbxAppLogic.SbxRemoteManager", "[onConnectionStateChanged] CONNECTED.");
                        connectionState = 11;
                        break;
                    case 12:
                        Log.debug("SbxAppLogic.SbxRemoteManager", "[onConnectionStateChanged] CONNECTING.");
                        connectionState = 12;
                        break;
                    case 13:
                        Log.debug("SbxAppLogic.SbxRemoteManager", "[onConnectionStateChanged] DISCONNECTED.");
                        connectionState = 13;
                        break;
                    case 14:
                        Log.e("SbxAppLogic.SbxRemoteManager", "[onConnectionStateChanged] SPP_ERROR!!!!!!!!!!!!!!!!");
                        connectionState = 14;
                        break;
                    default:
                        connectionState = 13;
                        break;
                }
                sendBroadcastWithExtra("com.fennolor.logic.sbxapplogic.action.OnConnectionStateChanged", "connectionState", connectionState);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onDeviceCallback(int callbackId)
        {
            Log.error("SbxAppLogic.SbxRemoteManager", "[onDeviceCallback]");
            sendBroadcastWithExtra("com.fennolor.logic.sbxapplogic.action.OnDeviceCallback", "CALLBACK_ID", callbackId);
        }

        // Example: reason 0 with 12.7 sets volume and speakerLevel to 12 and clears both mute
        // flags; reason 0 with 0.0 sets them to 0 and marks the speaker muted.
        @Override
        public void onUpdateVolume(int reason, float value)
        {
            Log.error("SbxAppLogic.SbxRemoteManager", "[onUpdateVolume] event: " + reason + " level: " + value);
            Log.debug("SbxAppLogic.SbxRemoteManager", "mDevice.SPEAKER_LEVEL " + device.speakerLevel);
            if (reason == 0)
            {
                // Reason 0 is the main speaker level, and any level of 0 or less marks the speaker
                // as muted. Reason 2 is the subwoofer level. Other reasons only log.
                // The players read volume and muted, so both names get the level.
                device.volume = device.speakerLevel = (int) value;
                if (value <= 0)
                {
                    device.muted = device.speakerMute = true;
                }
                else
                {
                    device.muted = device.speakerMute = false;
                }
                sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL");

            }
            else if (reason == 2)
            {
                // The subwoofer level is stored as the float it arrived as, without the int
                // truncation applied to the main level.
                device.subwooferLevel = value;
                Log.debug("SbxAppLogic.SbxRemoteManager", "mDevice.SUBWOOFER_LEVEL " + device.subwooferLevel);
                sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_SUB_LEVEL");
            }
        }

        // The two ints travel as one int-array extra, CUSTOM_NAME, in the order deviceMode,
        // nameIndex.
        @Override
        public void onUpdateDeviceModeCustomName(int deviceMode, int nameIndex)
        {
            Log.error("SbxAppLogic.SbxRemoteManager", "[onUpdateDeviceModeCustomName]");
            try
            {
                int[] customName = new int[]{deviceMode, nameIndex};
                sendBroadcastWithIntArray("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICEMODE_CUSTOM_NAME", "CUSTOM_NAME", customName);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpdateOutputTarget()
        {
            Log.error("SbxAppLogic.SbxRemoteManager", "[onUpdateOutputTarget]");
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_OUTPUT_TARGET");
        }

        @Override
        public void onUpdateSelection() {
            Log.error("SbxAppLogic.SbxRemoteManager", "[onUpdateSelection]");
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
        }

        @Override
        public void onUpdateAudioLevelRange()
        {
            Log.error("SbxAppLogic.SbxRemoteManager", "[onUpdateAudioLevelRange]");
            super.onUpdateAudioLevelRange();
        }

        @Override
        public void onUpdatePlaybackState() {
        }

        @Override
        public void onUpdateMalcolmActiveProfile()
        {
            Log.error("SbxAppLogic.SbxRemoteManager", "[onUpdateMalcolmActiveProfile]");
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_MALCOLM_ACTIVE_PROFILE");
        }

        // Rebuilds device.profileInfoItems from the packed ints in
        // device.malcolmProfileInfoValues, one MalcolmProfileInfoItem per value, then broadcasts.
        // The broadcast goes out even when device is null, in which case the list is left as it
        // was.
        @Override
        public void onUpdateMalcolmProfileInfo()
        {
            Log.error("SbxAppLogic.SbxRemoteManager", "[onUpdateMalcolmProfileInfo]");
            try
            {
            if(device != null)
            {
                // The clear and the refill take the list's lock in two separate blocks, so another
                // thread that synchronizes on the list can run between them and see it empty.
                synchronized (device.profileInfoItems)
                {
                    device.profileInfoItems.clear();
                }

                synchronized (device.profileInfoItems)
                {
                    for (int i = 0; i < device.malcolmProfileInfoValues.size(); i++)
                    {
                        // Each entry packs the profile info into bit fields
                        MalcolmProfileInfoItem malProInfo = new MalcolmProfileInfoItem();
                        // Worked example: 0x00020385 gives type 5 (bits 0-6), isDefault true (bit
                        // 7), subType 3 (bits 8-13), isAutoSave and isUpdateAble false (bits 14
                        // and 15), numberParam 2 (bits 16-22) and flags 0 (bits 24-31).
                        int type               = device.malcolmProfileInfoValues.get(i) & 0x7F;
                        boolean isDefault      = (device.malcolmProfileInfoValues.get(i) >> 7 & 1) != 0 ? true : false;
                        int subType            = device.malcolmProfileInfoValues.get(i) >> 8 & 0x3F;
                        boolean isAutoSave     = (device.malcolmProfileInfoValues.get(i) >> 14 & 1) != 0 ? true : false;

                        boolean isUpdateAble   = (device.malcolmProfileInfoValues.get(i)>> 15 & 1) != 0 ? true : false;

                        int numberParam        = device.malcolmProfileInfoValues.get(i) >> 16 & 0x7F;
                        // isCustomizable is true when bit 23 is clear and false when it is set;
                        // for 0x00020385, bit 23 is clear, so it is true.
                        boolean isCustomizable = (device.malcolmProfileInfoValues.get(i) >> 23 & 1) != 1? true : false;

                        // Java's >> keeps the sign, but the 0xFF mask leaves only bits 24-31, so a
                        // value with the top bit set still gives flags from 128 to 255.
                        int flags              = (device.malcolmProfileInfoValues.get(i)) >> 24 & 0xFF;

                        malProInfo.type            = type;
                        malProInfo.isDefault           = isDefault;
                        malProInfo.subType         = subType;
                        malProInfo.isAutoSave          = isAutoSave;
                        malProInfo.isUpdateAble        = isUpdateAble;
                        malProInfo.isCustomizable     = isCustomizable;
                        malProInfo.numberParam     = numberParam;
                        malProInfo.flags             = flags;
                        Log.debug("SbxAppLogic.SbxRemoteManager", "[onUpdateMalcolmProfileInfo] [type] : " + type +
                                " [isDefault] : " + isDefault +
                                " [subType] " + subType +
                                " [isAutoSave] : " + isAutoSave +
                                " [isUpdateAble] : " + isUpdateAble +
                                " [isCustomizable] : " + isCustomizable+
                                " [numberParam] " + numberParam+
                                " [Flags ] " + flags );

                        device.profileInfoItems.add(malProInfo);
                    }
                }
            }
                sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_MALCOLM_PROFILE_INFO");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpdateFirmwareInfo()
        {
            Log.error("SbxAppLogic.SbxRemoteManager", "[onUpdateFirmwareInfo]");
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_INFO");
        }

        @Override
        public void onUpdateAudioControlInfo()
        {
            Log.error("SbxAppLogic.SbxRemoteManager", "[onUpdateAudioControlInfo]");
        }

        @Override
        public void onAdvanceSubFeatureUpdate()
        {
            super.onAdvanceSubFeatureUpdate();
            Log.debug("SbxAppLogic.SbxRemoteManager", "onAdvanceSubFeatureUpdate");
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.ADVANCE_SUB_FEATURE");
        }

        @Override
        public void onUpdateSubwooferSetup()
        {
            Log.error("SbxAppLogic.SbxRemoteManager", "[onUpdateSubwooferSetup]");
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_SUBWOOFER_SETUP");
        }

        @Override
        public void onRelayMsgInformation()
        {
            super.onRelayMsgInformation();
            Log.debug("SbxAppLogic.SbxRemoteManager", "onRelayMsgInformation");
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.ACTION_REFRESH_RELAY_MSG_INFO");
        }


        // The level is only logged here. Both battery callbacks send the same REFRESH_BATTERY_INFO
        // action, with no extras.
        @Override
        public void onUpdateBatteryLevel(int level)
        {
            Log.error("SbxAppLogic.SbxRemoteManager", "[onUpdateBatteryLevel] level: " + level);
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_BATTERY_INFO");
        }

        @Override
        public void onUpdateBatteryStatus(boolean isCharging, boolean isLowBattery)
        {
            Log.error("SbxAppLogic.SbxRemoteManager", "[onUpdateBatteryStatus] charging: " + isCharging + " lowBatt: " + isLowBattery);
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_BATTERY_INFO");
        }

        // Builds its intent directly instead of using a helper because it needs three extras:
        // isIndeterminate, isShow and percent.
        @Override
        public void onUpdateProgress(boolean isIndeterminate, boolean isShow, int percent)
        {
            Log.error("SbxAppLogic.SbxRemoteManager", "[onUpdateProgress] isIndeterminate: " + isIndeterminate + " isShow: " + isShow + " percent: " + percent);
            Intent intent = new Intent();
            intent.setPackage(context.getPackageName());
            intent.setAction("com.fennolor.logic.sbxapplogic.action.REFRESH_PROGRESS");
            intent.putExtra("isIndeterminate", isIndeterminate);
            intent.putExtra("isShow", isShow);
            intent.putExtra("percent", percent);
            context.sendBroadcast(intent);
        }

        @Override
        public void onUpdateSettings()
        {
            Log.error("SbxAppLogic.SbxRemoteManager", "[onUpdateSettings]");
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_SETTINGS");
        }

        @Override
        public void onUpdateDtsControl()
        {
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_DTS_CONTROL");
        }

        // Refreshes the button states, derives PLAYBACK_MODE from activeDeviceMode, updates that
        // source's play state from buttonPlayPause, and then broadcasts in every case.
        @Override
        public void onUpdateHwButton(int hwbtnEnableBit)
        {
            Log.error("SbxAppLogic.SbxRemoteManager", "[onUpdateHwButton] btnStateMask: " + hwbtnEnableBit);
            // Must run first: every branch below reads device.buttonPlayPause, which
            // mapHardwareButtons has just set from the mask.
            mapHardwareButtons(hwbtnEnableBit);
            Log.debug("SbxAppLogic.SbxRemoteManager", "mDevice.BUTTON_PLAY_PAUSE : " + device.buttonPlayPause);
            // PLAYBACK_MODE is the source that plays, from the speaker's mode: 0 the phone's player
            // (Bluetooth), 2 AUX, 28 the music folder (Wi-Fi); the other modes have no branch.
            // PLAYBACK_MODE 0 maps the button to local playback states 3 and 2. The later branch
            // that also tests 0 is never reached, because this branch catches it first.
            device.PLAYBACK_MODE = device.activeDeviceMode == 3 ? 2
                    : device.activeDeviceMode == 0 || device.activeDeviceMode == 28 ? device.activeDeviceMode : -1;
            if(device.PLAYBACK_MODE == 0)
            {
                Log.error("SbxAppLogic.SbxRemoteManager", "[onUpdateHwButton] BUTTON_PLAY_PAUSE : " + device.buttonPlayPause);
                if(device.buttonPlayPause)
                {
                    LocalMusicManager.playbackState = 3;
                }
                else
                {
                    LocalMusicManager.playbackState = 2;
                }
            }else if(device.PLAYBACK_MODE == 1)
            {
                if(device.buttonPlayPause)
                {
                    device.a2dpPlaybackState = 1;
                    if (musicDurationHelper != null)
                    {
                        musicDurationHelper.start(device.a2dpTotalTime, device.a2dpCurrentTime);
                    }
                }
                else
                {
                    device.a2dpPlaybackState = 2;
                    if (musicDurationHelper != null)
                    {
                        musicDurationHelper.stop();
                    }
                }
            } else if(device.PLAYBACK_MODE == 2){
                // Example: activeDeviceMode 3 gives PLAYBACK_MODE 2. With the play/pause bit set,
                // auxPlaybackState becomes 1 and the duration helper starts from auxTotalTime and
                // auxCurrentTime; with the bit clear, the state becomes 2 and the helper stops.
                if(device.buttonPlayPause)
                {
                    device.auxPlaybackState = 1;
                    if (musicDurationHelper != null)
                    {
                        musicDurationHelper.start(device.auxTotalTime, device.auxCurrentTime);
                    }
                }
                else
                {
                    device.auxPlaybackState = 2;
                    if (musicDurationHelper != null)
                    {
                        musicDurationHelper.stop();
                    }
                }
            } else if(device.PLAYBACK_MODE == 28){

                // Mode 28 keeps its own number. Its play state lives in MusicFolderHelper's static
                // fields, and the timer restarts from the folder track's total time and saved
                // position.
                if(device.buttonPlayPause)
                {
                    MusicFolderHelper.playStatus = 1;
                    if (musicDurationHelper != null)
                    {
                        musicDurationHelper.start(MusicFolderHelper.totalTime, MusicFolderHelper.savedPosition);
                    }
                }
                else
                {
                    MusicFolderHelper.playStatus = 2;
                    if (musicDurationHelper != null)
                    {
                        musicDurationHelper.stop();
                    }
                }

            }
            else if(device.PLAYBACK_MODE == 0)
            {
                if(device.buttonPlayPause)
                {
                    LocalMusicManager.playbackState = 1;
                }
                else
                {
                    LocalMusicManager.playbackState = 2;
                }
            }
            // Sent even when PLAYBACK_MODE is -1 and no play state changed, so listeners still
            // learn of the new button states.
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON");
        }

        @Override
        public void onUpdateHwButtonEnable(int hwbtnEnableBit)
        {
            Log.error("SbxAppLogic.SbxRemoteManager", "[onUpdateHwButtonEnable] btnEnableMask: " + hwbtnEnableBit);
            mapHardwareButtonsEnabled(hwbtnEnableBit);
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_ENABLE");
        }

        // Three outcomes by operation. SET_CALIBRATION_TONE broadcasts the tone action with no
        // data. GET_MODE stores data in device.calibrationMode and broadcasts operation and data
        // as an int array. Any other operation broadcasts the result action, carrying the int
        // array only for type 3 devices matched by isSonicCarrier and no extras otherwise. With
        // device null, only the tone branch broadcasts.
        @Override
        public void onUpdateCalibration(int operation, int data)
        {
            Log.error("SbxAppLogic.SbxRemoteManager", "[onUpdateCalibration]");
            try {
                if (operation == SpeakerCalibration.OPERATIONS.SET_CALIBRATION_TONE.getCode())
                {
                    sendBroadcast("com.fennolor.logic.sbxapplogic.action.ACTION_REFRESH_CALIBRATION_TONE");
                }
                else if (operation == SpeakerCalibration.OPERATIONS.GET_MODE.getCode())
                {
                    if (device != null)
                    {
                        device.calibrationMode = data;
                        Log.debug("SbxAppLogic.SbxRemoteManager", "CALIBRATION_MODE " + device.calibrationMode);

                        final int[] updateCalibration = new int[]{operation,data};
                        sendBroadcastWithIntArray("com.fennolor.logic.sbxapplogic.action.REFRESH_CALIBRATION_RESULT","UPDATE_CALIBRATION",updateCalibration);
                    }
                }
                else
                {
                    int[] updateCalibration = new int[]{operation,data};
                if(device != null)
                {
                    if(device.type == 3 && DeviceUtils.isSonicCarrier(device.name))
                    {
                        sendBroadcastWithIntArray("com.fennolor.logic.sbxapplogic.action.REFRESH_CALIBRATION_RESULT","UPDATE_CALIBRATION",updateCalibration);
                    }
                    else
                    {
                        sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_CALIBRATION_RESULT");
                    }
                }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpdateWifi()
        {
            Log.error("SbxAppLogic.SbxRemoteManager", "[onUpdateWifi]");
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.ACTION_REFRESH_WIFI");
        }

        @Override
        public void onUpdateKaraokeControl()
        {
            Log.error("SbxAppLogic.SbxRemoteManager", "[ACTION_REFRESH_KARAOKE_CONTROL]");
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_KARAOKE_CONTROL");
        }


        @Override
        public void onUpdateSpeakerPresetSelection()
        {
            Log.error("SbxAppLogic.SbxRemoteManager", "[onUpdateSpeakerPresetSelection]");
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_PRESET_SELECTION_CTRL");
        }

        @Override
        public void onDeviceChanged()
        {
            Log.error("SbxAppLogic.SbxRemoteManager", "[onDeviceChanged]");
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE");
        }

        @Override
        public void onUpdateBluetoothHeadphone()
        {
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_BLUETOOTH_HEADPHONE_LIST");
        }

        @Override
        public void onUpdateView()
        {
            Log.error("SbxAppLogic.SbxRemoteManager", "[onUpdateView]");
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
        }

        @Override
        public void onUpdateDeviceName(String deviceName)
        {
            Log.error("SbxAppLogic.SbxRemoteManager", "[onUpdateDeviceName]");
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_NAME");
        }

        @Override
        public void onUpdateDeviceModeAvailability()
        {
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE_AVAILABILITY");
        }

        // Both arguments are only logged; the broadcast carries no extras.
        @Override
        public void onUpdateDeviceMode(DeviceMode.MODES activeDeviceMode, int deviceModeListMask)
        {
                Log.error("SbxAppLogic.SbxRemoteManager", "[onUpdateDeviceMode] activeDeviceMode: " + activeDeviceMode.name());
                Log.error("SbxAppLogic.SbxRemoteManager", "[onUpdateDeviceMode] deviceModeListMask: " + deviceModeListMask);
                sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE");
        }

        @Override
        public void onUpdateDolbyControl(DolbyControl.OPERATIONS operations)
        {
            Log.error("SbxAppLogic.SbxRemoteManager", "[onUpdateDolbyControl]");
        // The switch has only a default branch, so every operation leads to the same broadcast.
        switch (operations)
        {
            default:
                sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_DOLBY_CONTROL");
                break;
        }
    }

        @Override
        public void onUpdateHWButtonMultiOption(HardwareButton.OPERATIONS operations, int buttonId)
        {
            Log.error("SbxAppLogic.SbxRemoteManager", "[onUpdateHWButtonMultiOption] buttonId: " + buttonId);
            // Only HW_BTN_GET_ENABLE_STATE_OPTION produces a broadcast; other operations are
            // logged and dropped.
            switch (operations)
            {
                case HW_BTN_GET_ENABLE_STATE_OPTION:
                    sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_OPTION_STATE");
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onUpdateSelfFirmwareUpdate(SelfFirmwareUpdate.OPERATIONS operations)
        {
            Log.error("SbxAppLogic.SbxRemoteManager", "[onUpdateSelfFirmwareUpdate]");
            // The operation enum is reduced to its int code for the FIRMWARE_UPDATE extra.
            sendBroadcastWithExtra("com.fennolor.logic.sbxapplogic.action.REFRESH_FIRMWARE_UPDATE", "FIRMWARE_UPDATE", operations.getCode());
        }

        @Override
        public void onSpotifyControlUpdate(SpotifyControl.OPERATIONS operations)
        {
            try {
                Log.error("SbxAppLogic.SbxRemoteManager", "[onSpotifyControlUpdate]");
                // The base handler runs before the broadcast. If either throws, the exception is
                // printed and no broadcast is sent.
                super.onSpotifyControlUpdate(operations);
                switch (operations)
                {

                    default:
                        sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_SPOTIFY_CONTROL");
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDataStoreUpdate(DataStore.OPERATIONS operationsDataStore)
        {
            super.onDataStoreUpdate(operationsDataStore);
            Log.debug("SbxAppLogic.SbxRemoteManager", "send broadcase onDataStoreUpdate");
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_DATASTORE");
        }

        @Override
        public void onUpdateAddons(int reason, int subReason, int libIndex, Object oParam)
        {
            Log.error("SbxAppLogic.SbxRemoteManager", "[onUpdateAddons] event: " + reason);
        }

        @Override
        public void onUpdateAddonsPostData(int event, int subReason, int libIndex, int size, byte[] payloadData)
        {
            Log.error("SbxAppLogic.SbxRemoteManager", "[onUpdateAddonsPostData]");
        }

        // Packs the five values into a list in argument order, with payloadData as the array
        // itself, and sends the list as DATA inside the BUNDLE_EXTRA bundle; receivers read
        // entries by position. Any exception is swallowed without a trace.
        @Override
        public void onUpdateMalcolmProfileNameData(int event,int subReason,int libIndex,byte[] payloadData,boolean isReadRequestFromUAC)
        {
            try
            {
                ArrayList<Object>  list = new ArrayList<Object>();
                list.add(event);
                list.add(subReason);
                list.add(libIndex);
                list.add(payloadData);
                list.add(isReadRequestFromUAC);
                sendBroadcastWithBundle("com.fennolor.logic.sbxapplogic.action.ACTION_MALCOLM_PROFILE_NAME_DATA_UPDATED","BUNDLE_EXTRA","DATA", list);
            } catch (Exception e) {
                // Ignore
            }

        }

        // The eight arguments, arrays and the string included, go into the list in order and
        // travel as DATA inside the LED_VALUES bundle.
        @Override
        public void onLEDControlUpdate(int p0, int p1, int p2, int p3, int p4, int[] p5, String p6, int[] p7)
        {
            Log.error("SbxAppLogic.SbxRemoteManager", "[onUpdateLED]");
            ArrayList<Object> list = new ArrayList<Object>();
            list.add(p0);
            list.add(p1);
            list.add(p2);
            list.add(p3);
            list.add(p4);
            list.add(p5);
            list.add(p6);
            list.add(p7);
            sendBroadcastWithBundle("com.fennolor.logic.sbxapplogic.action.REFRESH_REFRESH_LEDCONTROL", "LED_VALUES", "DATA", list);
        }

        @Override
        public void onUpdateProfiles()
        {
            Log.error("SbxAppLogic.SbxRemoteManager", "[onUpdateProfiles]");
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_EFFECT_DATA");
        }

        @Override
        public void onModifyMalcolmParamUpdate(int paramIndex, int paramValue)
        {
            Log.error("SbxAppLogic.SbxRemoteManager", "[onModifyMalcolmParamUpdate]");
            try {
                ArrayList<Object> list = new ArrayList<Object>();
                list.add(paramIndex);
                list.add(paramValue);
                sendBroadcastWithBundle("com.fennolor.logic.sbxapplogic.action.ACTION_MODIFY_MALCOLM_PROFILE_DATA", "MODIFY_PARAM", "DATA", list);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        // The list always starts with the six ints, and the three arrays follow only when count >
        // 0, so receivers get 6 entries for a count of 0 or less and 9 otherwise.
        @Override
        public void onUpdateMalcolmProfileDataV2(int isDefault, int profileIndex, int offset, int size, int paramType, int count, int[] effectBandOffsetItem, int[] effectBandSizeItem, float[] effectLevel)
        {
            try
            {
                ArrayList<Object> list = new ArrayList<Object>();

                list.add(isDefault);
                list.add(profileIndex);
                list.add(offset);
                list.add(size);
                list.add(paramType);
                list.add(count);

                if (count > 0)
                {
                    list.add(effectBandOffsetItem);
                    list.add(effectBandSizeItem);
                    list.add(effectLevel);
                }

                sendBroadcastWithBundle("com.fennolor.logic.sbxapplogic.action.ACTION_MALCOLM_PROFILE_DATA_V2_UPDATED", "BUNDLE_EXTRA", "DATA", list);
            } catch (Exception e) {
                // Ignore
            }
        }

        // Follows the same shape rule, keyed on paramType: 2 entries when paramType is 0 or less,
        // 5 when it is positive.
        @Override
        public void onUpdateMalcolmEffect(int paramType, int version, int[] bandList, int[] effectList, float[] value)
        {
            Log.error("SbxAppLogic.SbxRemoteManager", "[onUpdateMalcolmEffect]");
            try
            {
                ArrayList<Object> list = new ArrayList<Object>();

                list.add(paramType);
                list.add(version);

                if (paramType > 0)
                {
                    list.add(bandList);
                    list.add(effectList);
                    list.add(value);
                }

                sendBroadcastWithBundle("com.fennolor.logic.sbxapplogic.action.REFRESH_EFFECT_DATA", "BUNDLE_EXTRA", "DATA", list);
            } catch (Exception e) {
                // Ignore
            }
        }

        // Sends the four ints in argument order as DATA inside BUNDLE_EXTRA; exceptions are
        // swallowed.
        @Override
        public void onUpdateMalcolmAssociatedProfile(int bandType, int availableList, int defaultEnabledList, int viewProperty)
        {
            try
            {
                ArrayList<Object> list = new ArrayList<Object>();
                list.add(bandType);
                list.add(availableList);
                list.add(defaultEnabledList);
                list.add(viewProperty);
                sendBroadcastWithBundle("com.fennolor.logic.sbxapplogic.action.ACTION_MALCOLM_PROFILE_ASSOCIATION", "BUNDLE_EXTRA", "DATA", list);
            } catch (Exception e) {
                // Ignore
            }
        }

    };

    /**
     * Every broadcast helper sets the app's own package on the intent, which on Android limits
     * delivery to receivers in that package. The helpers need context, so they work only between
     * init and release.
     */
    public void sendBroadcast(String action)
    {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction(action);
        context.sendBroadcast(intent);
    }

    /**
     * A null name sends the action without the array extra.
     */
    public void sendBroadcastWithIntArray(String action,String name,int[] intArray )
    {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction(action);
        if(name != null)
        {
            intent.putExtra(name,intArray);

        }
        context.sendBroadcast(intent);
    }

    /**
     * The extra is stored as an int; a null name sends the bare action.
     */
    public void sendBroadcastWithExtra(String action, String name, int extra)
    {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction(action);
        if(name != null)
        {
            intent.putExtra(name, extra);

        }
        context.sendBroadcast(intent);
    }

    /**
     * A null bundleName sends the bare action, and a null dataName still attaches an empty bundle.
     * The list is stored with putSerializable, so its elements must be serializable, as the boxed
     * ints, strings and primitive arrays the callbacks add are.
     */
    public void sendBroadcastWithBundle(String action, String bundleName,
                                        String dataName,ArrayList<Object> dataList)
    {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction(action);
        if(bundleName != null)
        {
            Bundle bundle = new Bundle();
            if(dataName != null)
            {
                bundle.putSerializable(dataName, dataList);
            }

            intent.putExtra(bundleName, bundle);
        }
        context.sendBroadcast(intent);
    }

    /**
     * bit is 0-based: isBitSet(2, 0b101) is true and isBitSet(1, 0b101) is false. Java uses only
     * the low five bits of an int shift, so bit 32 tests bit 0 again.
     */
    public boolean isBitSet(int bit, int value)
    {
        return ((value & (1 << bit)) != 0);
    }

    /**
     * Static, so one value is shared by every instance. requestCalibrationResult and
     * prepareCalibration both overwrite it, and the last call wins.
     */
    public static int calibrationMode = 0;
    /**
     * One slot per channel index 0 to 9, matching the ten-channel loops. requestCalibrationResult
     * rewrites all ten slots, and resetCalibration reads them.
     */
    public static boolean[] channelSupported = new boolean[10];

    /**
     * Mode numbers that calibrationMode and resetCalibration's argument are compared with. Values
     * 0 to 4 have branches in requestCalibrationResult and 0 to 2 in resetCalibration; 5 to 8 have
     * none in either.
     */
    public static int calibrationModeDelay       = 0;
    public static int calibrationModeLevel       = 1;
    public static int calibrationModeLevelDelay  = 2;
    public static int calibrationModeLevelSubDelay  = 3;
    public static int calibrationModeSubDelay  = 4;
    // Passes of the automatic calibration; the engine runs the one prepareCalibration selected.
    public static int calibrationModeSinglePass  = 5;
    public static int calibrationModeRepeated  = 6;
    public static int calibrationModeRepeatedVariant  = 7;
    public static int calibrationModeSkipDelay  = 8;
    /**
     * Takes its value from calibrationModeSinglePass when the class loads; a later change to that
     * field does not change this one.
     */
    public static int CALIBRATION_ID = calibrationModeSinglePass;

    /**
     * Delay readbacks go through sendTwoArgMessage, while level readbacks go through
     * postAddonMessage, so the two kinds of request take different command-manager paths.
     */
    public synchronized void requestChannelDelay(int reason, int channelID)
    {
        SbxSppCommandManager.sendTwoArgMessage(reason, channelID);
    }

    public synchronized void requestChannelLevel(int reason, int channelID)
    {
        SbxSppCommandManager.postAddonMessage(reason, channelID);
    }

    @Override
    public void resetD()
    {
    }

    @Override
    public void requestLedCustomization(int v0, int v1, int v2, int v3, int v4, int v5)
    {
        SbxSppCommandManager.sendSextMessage(v0, v1, v2, v3, v4, v5);
    }

    @Override
    public void requestProfileName(boolean v1, int v2, int v3)
    {
        if (deviceManager.isSupportedType(device.type))
        {
            SbxSppCommandManager.sendParams(v1, v2, v3);
        }

    }

    /**
     * Switches between two states keyed on device.ROAR. At 4 it clears the ROAR button bit and
     * sets ROAR, roarMode and effectMode to 0; at any other value it sets the bit and sets all
     * three to 4. The cached fields change right after the send, without waiting for a device
     * report.
     */
    @Override
    public void toggleRoar()
    {
        if (device.ROAR == 4)
        {
           setButtonStateBit(HardwareButton.BUTTONS.ROAR.getCode(), false);
            device.ROAR = device.roarMode = device.effectMode = 0;

        }
        else
        {
            setButtonStateBit(HardwareButton.BUTTONS.ROAR.getCode(), true);
            device.ROAR = device.roarMode = device.effectMode = 4;
        }
    }

    @Override
    public void setProfileName(boolean v1, int v2, int v3, int v4, byte[] v5)
    {
        if (deviceManager.isSupportedType(device.type))
        {            SbxSppCommandManager.sendPacketData(v1, v2, v3, v4, v5);
        }

    }

    @Override
    public void setValueB(int valueB)
    {
    }

    /**
     * Only a matched device with a socket takes the value; for any other device the call does
     * nothing.
     */
    @Override
    public void setLoopMode(int value)
    {
        if (device != null)
        {
            if (DeviceUtils.isKatanaOrEdge(device.name) && bluzSocket != null)
            {
                bluzSocket.setLoopMode(value);
            }
        }
    }

    @Override
    public void setValuePairC(int p0, int p1)
    {
        if (bluzSocket != null)
        {
            bluzSocket.sendControl(p0, p1);
        }
    }

    @Override
    public void requestActiveProfile(int p0, int p1, int p2)
    {
        if (deviceManager.isSupportedType(device.type))
        {
            SbxSppCommandManager.sendTripleMessage(p0, p1, p2);
        }
    }

    /**
     * speakerLevel is not updated here; it changes when onUpdateVolume reports the new level.
     */
    @Override
    public void setVolume(int valueD)
    {
        Log.debug("SbxAppLogic.SbxRemoteManager", "[SbxRemoteManager] setVolume " + valueD);
        SbxSppCommandManager.setVolume(1, valueD);
    }

    /**
     * activeProfileIndex is cached right after the send, and only for supported types, so for an
     * unsupported type neither the command nor the cache changes.
     */
    @Override
    public void setActiveProfile(int p0, int p1, int profileIndex)
    {
        if (deviceManager.isSupportedType(device.type))
        {
            SbxSppCommandManager.sendPriorityTriple(p0, p1, profileIndex);
            device.activeProfileIndex = profileIndex;
            Log.debug("SbxAppLogic.SbxRemoteManager", "[setActiveMalcolmProfile] profileIndex " + profileIndex);
        }
    }

    @Override
    public void setProfileSlotState(int p0, int p1, int p2)
    {
        if (deviceManager.isSupportedType(device.type))
        {
            SbxSppCommandManager.sendTripleCommand(p0, p1, p2);
        }
    }

    @Override
    public void resetMusicList(int value)
    {
        if (bluzSocket != null)
        {
            bluzSocket.prepareMusicList(value);
        }
    }

    @Override
    public void sendLedMode(int p0, int p1, int p2)
    {
        if (deviceManager.isSupportedType(device.type))
        {
            SbxSppCommandManager.sendCommand170(p0, p1, p2);
        }
    }

    @Override
    public void requestFolderList(int screenIndex)
    {
        MusicFolderHelper.openMusicFolderRoot(screenIndex);
    }

    @Override
    public synchronized void setCalibrationDelay(int p0, int p1, int p2)
    {
        SbxSppCommandManager.setCalibrationDelay(p0, p1, p2);
    }

    @Override
    public void selectFolderItem(int screenIndex)
    {
        MusicFolderHelper.openMusicFolder(screenIndex);
    }

    @Override
    public void requestLedGrouping(int p0, int p1, int p2)
    {
        SbxSppCommandManager.sendCommand173(p0, p1, p2);
    }

    @Override
    public void setValueI(int value)
    {
    }

    @Override
    public void copyProfile(int p0, int p1, int p2)
    {
        SbxSppCommandManager.sendDeviceTriple(p0, p1, p2);
    }

    /**
     * A matched device sends the mode to the Bluz socket, any other device stores it through
     * MusicFolderHelper, and with device null nothing happens.
     */
    @Override
    public void setPlayMode(int a)
    {
        if (device != null)
        {
            if (DeviceUtils.isKatanaOrEdge(device.name))
            {
                if (bluzSocket != null)
                {
                    bluzSocket.setPlayBackMode(a);
                }
            }
            else
            {
                MusicFolderHelper.setPlayBackMode(a);
            }
        }
    }

    /**
     * Routes like setPlayMode: a matched device passes the value to the socket's setLoopMode, any
     * other device to MusicFolderHelper.setShuffle.
     */
    @Override
    public void setShuffleMode(int shuffleset)
    {
        Log.debug("SbxAppLogic.SbxRemoteManager", "shuffleset" + shuffleset);
        if (device != null)
        {
            if (DeviceUtils.isKatanaOrEdge(device.name))
            {
                if (bluzSocket != null)
                {
                    bluzSocket.setLoopMode(shuffleset);
                }
            }
            else
            {
                MusicFolderHelper.setShuffle(shuffleset);
            }
        }
    }

    @Override
    public void requestPlayStatus()
    {
        SbxSppCommandManager.requestPlaybackMode();
    }

    @Override
    public synchronized void requestCalibrationResult(int mode)
    {
        // This is stored in a static field, so the mode is shared by every instance. resetCalibration
        // later relies on the static channelSupported filled here.
        calibrationMode = mode;

        // Example: with CALIBRATION_CHANNEL_MASK 0b101, channels 0 and 2 are supported, so the
        // count ends at 2, calibrationSpeakerIds becomes [0, 2], and channelSupported is true only
        // at 0 and 2.
        device.CALIBRATION_NO_OF_SUPPORTED_CHANNEL = 0;
        device.calibrationSpeakerIds.clear();
        for (int channelIndex = 0; channelIndex < 10; channelIndex++)
        {
            boolean isChannelSupported = isCalibrationChannelSupported(channelIndex);
            Log.debug("SbxAppLogic.SbxRemoteManager", "isChannelSupported " + channelIndex + " " + String.valueOf(isChannelSupported));
            if (isChannelSupported)
            {
                channelSupported[channelIndex] = true;
                device.CALIBRATION_NO_OF_SUPPORTED_CHANNEL++;
                device.calibrationSpeakerIds.add(channelIndex);
            }
            else
            {
                channelSupported[channelIndex] = false;
            }
            Log.debug("SbxAppLogic.SbxRemoteManager"," mDevice.CALIBRATION_NO_OF_SUPPORTED_CHANNEL " + device.CALIBRATION_NO_OF_SUPPORTED_CHANNEL);
        }

        int channelIndex;
        // Requests by mode. Level-and-delay sends every level request and then every delay
        // request. Delay only and level only each send one kind. Level-and-subwoofer-delay sends
        // levels for every supported channel and a delay only for the subwoofer channel, and
        // subwoofer-delay sends that one delay. Modes 5 to 8 send nothing.
        if (calibrationMode == calibrationModeLevelDelay)
        {
            for (channelIndex = 0; channelIndex < 10; channelIndex++)
            {
                if (channelSupported[channelIndex])
                {
                    Log.debug("SbxAppLogic.SbxRemoteManager", "isChannelSupported GET_LEVEL" + channelIndex);
                    requestChannelLevel(SpeakerCalibration.OPERATIONS.GET_LEVEL.getCode(), channelIndex);
                }
            }
            for (channelIndex = 0; channelIndex < 10; channelIndex++)
            {
                if (channelSupported[channelIndex])
                {
                    Log.debug("SbxAppLogic.SbxRemoteManager", "isChannelSupported GET_DELAY" + channelIndex);
                    requestChannelDelay(SpeakerCalibration.OPERATIONS.GET_DELAY.getCode(), channelIndex);
                }
            }
        }
        else if (calibrationMode == calibrationModeDelay)
        {
            for (channelIndex = 0; channelIndex < 10; channelIndex++)
            {
                if (channelSupported[channelIndex])
                {
                    Log.debug("SbxAppLogic.SbxRemoteManager", "isChannelSupported GET_DELAY" + channelIndex);
                    requestChannelDelay(SpeakerCalibration.OPERATIONS.GET_DELAY.getCode(), channelIndex);
                }
            }
        }
        else if (calibrationMode == calibrationModeLevel)
        {
            for (channelIndex = 0; channelIndex < 10; channelIndex++)
            {
                if (channelSupported[channelIndex])
                {
                    Log.debug("SbxAppLogic.SbxRemoteManager", "isChannelSupported GET_LEVEL" + channelIndex);
                    requestChannelLevel(SpeakerCalibration.OPERATIONS.GET_LEVEL.getCode(), channelIndex);
                }
            }
        }
        else if (calibrationMode == calibrationModeLevelSubDelay)
        {
            for (channelIndex = 0; channelIndex < 10; channelIndex++)
            {
                if (channelSupported[channelIndex])
                {
                    Log.debug("SbxAppLogic.SbxRemoteManager", "isChannelSupported GET_LEVEL" + channelIndex);
                    requestChannelLevel(SpeakerCalibration.OPERATIONS.GET_LEVEL.getCode(), channelIndex);
                }
            }
            for (channelIndex = 0; channelIndex < 10; channelIndex++)
            {
                if (channelSupported[channelIndex])
                {
                    if (channelIndex == SpeakerCalibration.CHANNELMASK.SUBWOOFER.getCode())
                    {
                        Log.debug("SbxAppLogic.SbxRemoteManager", "isChannelSupported GET_DELAY" + channelIndex);
                        requestChannelDelay(SpeakerCalibration.OPERATIONS.GET_DELAY.getCode(), channelIndex);
                    }
                }
            }
        }
        else if (calibrationMode == calibrationModeSubDelay)
        {
            for (channelIndex = 0; channelIndex < 10; channelIndex++)
            {
                if (channelSupported[channelIndex])
                {
                    if (channelIndex == SpeakerCalibration.CHANNELMASK.SUBWOOFER.getCode())
                    {
                        Log.debug("SbxAppLogic.SbxRemoteManager", "isChannelSupported GET_DELAY" + channelIndex);
                        requestChannelDelay(SpeakerCalibration.OPERATIONS.GET_DELAY.getCode(), channelIndex);
                    }
                }
            }
        }

    }

    /**
     * The argument named device is a calibration mode compared with the static mode numbers, and
     * inside this method it hides the device field. Each matching branch sends a zero level, a
     * zero delay or both for the channels that channelSupported marks; other modes send nothing.
     */
    @Override
    public synchronized void resetCalibration(int device)
    {
        try
        {
            if (device == calibrationModeLevelDelay)

            {
                // Only this branch checks deviceManager, and it sends the levels for all channels
                // before any delay.
                if (deviceManager != null)
                {
                    for (int channelIndex = 0; channelIndex < 10; channelIndex++)
                    {
                        if (channelSupported[channelIndex])
                        {
                            // A zero level or delay is sent for each channel that requestCalibrationResult last
                            // marked as supported. If requestCalibrationResult has never run, all entries are
                            // false and nothing is sent.
                            sendCalibrationCommand(SpeakerCalibration.OPERATIONS.SET_LEVEL.getCode(), channelIndex, 0);
                        }
                    }
                    for (int channelIndex = 0; channelIndex < 10; channelIndex++)
                    {
                        if (channelSupported[channelIndex])
                        {
                            setCalibrationDelay(SpeakerCalibration.OPERATIONS.SET_DELAY.getCode(), channelIndex, 0);
                        }
                    }
                }
            }
            else if (device == SbxRemoteManager.calibrationModeLevel)
            {
                for (int channelIndex = 0; channelIndex < 10; channelIndex++)
                {
                    if (channelSupported[channelIndex])
                    {
                        sendCalibrationCommand(SpeakerCalibration.OPERATIONS.SET_LEVEL.getCode(), channelIndex, 0);
                    }
                }
            }
            else if (device == calibrationModeDelay)
            {
                for (int channelIndex = 0; channelIndex < 10; channelIndex++)
                {
                    if (channelSupported[channelIndex])
                    {
                        setCalibrationDelay(SpeakerCalibration.OPERATIONS.SET_DELAY.getCode(), channelIndex, 0);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void resetV()
    {
        SbxSppCommandManager.requestFileBlock(Indication.OPERATIONS.SUPPORT.getCode());
    }

    /**
     * Reflects the command manager's link state rather than connectionState; getStatus combines
     * the two.
     */
    @Override
    public boolean isReady()
    {
        return SbxSppCommandManager.isConnected();
    }


    /**
     * Returns whatever bluzSocket.playMusic reports.
     */
    @Override
    public boolean playTrack(int offset, String fileName, boolean hasArtwork)
    {
        return bluzSocket.playMusic(offset, fileName, hasArtwork);

    }

    /**
     * Plays the folder item titleId through MusicFolderHelper. fileName and shouldPlay do not
     * change the call, and false is returned only when playDirect throws.
     */
    @Override
    public boolean playTrack(String titleId, String fileName, boolean shouldPlay)
    {
        try
        {
            MusicFolderHelper.playDirect(titleId);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reports connecting (12) while the state says connected (11) but
     * SbxSppCommandManager.isConnected is still false, so 11 is returned only when both agree;
     * every other state is returned unchanged.
     */
    @Override
    public int getStatus()
    {
        if (connectionState == 11 && !isReady())
        {
            return 12;
        }
        else
        {
            return connectionState;
        }
    }

    @Override
    public void requestModeCustomName(int pair1, int pair2)
    {
        SbxSppCommandManager.sendCommand98(pair1, pair2);
    }

    @Override
    public void setValueTripleB(int p0, int p1, int p2)
    {
        SbxSppCommandManager.sendFrontTripleCommand(p0, p1, p2);
    }

    @Override
    public void scheduleStatusPoll()
    {
        SbxSppCommandManager.scheduleStatusPoll(1000);
    }

    @Override
    public void resetJ()
    {
    }

    @Override
    public void resetI()
    {
    }

    @Override
    public void resetH()
    {
    }

    @Override
    public void resetG()
    {
    }

    @Override
    public synchronized void resetF()
    {

    }

    @Override
    public synchronized void resetE()
    {

    }

    public synchronized void resetDSync()
    {

    }

    @Override
    public void resetC()
    {
    }

    @Override
    public void requestVoicePromptSettings()
    {
        SbxSppCommandManager.getLevel();
    }

    @Override
    public void requestDeviceSettings()
    {
        SbxSppCommandManager.requestFeatureControlStatus();

    }

    @Override
    public void setDeviceMode(int p0, int p1)
    {
        // Sends the pair through setModePair; setDeviceMode(int) reaches here with 0 as the second
        // value.
        SbxSppCommandManager.setModePair(p0, p1);
    }

    @Override
    public void requestLedMode(int p0, int p1)
    {
        SbxSppCommandManager.setPresetPair(p0, p1);
    }

    @Override
    public boolean isFeatureSupported(int mask)
    {
        // This uses the same 1-based rule as isFeatureEnabled, applied to featureSupportMask: mask = 3
        // tests bit 2.
        return ((device.featureSupportMask & (1 << (mask - 1))) != 0);
    }

    @Override
    public void setLedState(int p0, int p1)
    {
        SbxSppCommandManager.setLevelPair(p0, p1);
    }

    @Override
    public void requestLedProfileName(int p0, int p1)
    {
        SbxSppCommandManager.setValuePair(p0, p1);
    }

    @Override
    public void requestProfileAssociation(int p0, int p1)
    {
        if (deviceManager.isSupportedType(device.type))
        {
            SbxSppCommandManager.sendValuePair(p0, p1);
        }
    }

    @Override
    public void requestProfileInfo(int p0, int p1)
    {
        if (deviceManager.isSupportedType(device.type))
        {
            SbxSppCommandManager.sendPairMessage(p0, p1);
        }
    }

    @Override
    public void setValuePairE(int p0, int p1)
    {
        SbxSppCommandManager.sendCommand54(p0, p1);
    }

    @Override
    public void setFeatureValue(int p0, int p1)
    {
        // p0 is 1-based, as in isFeatureEnabled; the command takes the feature's bit position.
        SbxSppCommandManager.sendCommand92(FeatureControl.OPERATIONS.SET_FEATURE_CTL.getValue(), p0 - 1, p1);
        if(DeviceUtils.isKatanaOrEdge(device.name)){
            SbxSppCommandManager.sendCommand92(FeatureControl.OPERATIONS.SET_FEATURE_CTL.getValue(), p0-1, p1);
        }
    }

    @Override
    public ArrayList getMusicList()
    {
        return MusicFolderHelper.getPlaylistItems();
    }

    @Override
    public void requestLedEnabled(int p0)
    {
        SbxSppCommandManager.requestSetIndication(p0);
    }

    @Override
    public void setIndication(int pairData)
    {
        SbxSppCommandManager.setParamPair(Indication.OPERATIONS.SET.getCode(), pairData);
    }

    @Override
    public void resetSettings(int resetVal)
    {
        SbxSppCommandManager.requestReset();
    }

    /**
     * Fills the shared featureStates array and returns it. Device fields fill all 20 slots first.
     * For isCreativeSx devices with a socket, slot 1 is then replaced by the socket's first
     * hotplug state, and for isKatanaOrEdge devices slots 0 to 3 are replaced last. With device
     * null, the array keeps whatever the previous call left, all false at first.
     */
    @Override
    public boolean[] getFeatureFlags()
    {

        if(device != null) {

            featureStates[0] = device.featureState0;
            featureStates[1] = device.featureState1;
            featureStates[2] = device.featureState2;
            featureStates[3] = device.featureState3;
            featureStates[4] = device.featureState4;
            featureStates[5] = device.featureState5;
            featureStates[6] = device.featureState6;
            featureStates[7] = device.featureState7;
            featureStates[8] = device.featureState8;
            featureStates[9] = device.featureState9;
            featureStates[10] = device.featureState10;
            featureStates[11] = device.featureState11;
            featureStates[12] = device.featureState12;
            featureStates[13] = device.featureState13;
            featureStates[14] = device.featureState14;
            featureStates[15] = device.featureState15;
            featureStates[16] = device.featureState16;
            featureStates[17] = device.featureState17;
            featureStates[18] = device.featureState18;
            featureStates[19] = device.featureState19;

        }

        if(device != null && DeviceUtils.isCreativeSx(device.name) && bluzSocket != null){

            boolean[] hotplugStates = bluzSocket.getHotplugStates();
            featureStates[1] = hotplugStates[0] ;

        }

        if(device != null && DeviceUtils.isKatanaOrEdge(device.name)){

            // On the Katana and Edge, slots 0 to 3 (SD card, USB drive, AUX, USB audio) are what
            // the device-mode availability reply set.
            featureStates[0] = device.sdcard1ModeEnabled;
            featureStates[1] = device.usb1ModeEnabled;
            featureStates[2] = device.aux1Available;
            featureStates[3] = device.computerModeEnabled;

        }

        return featureStates;
    }

    /**
     * Maps masks 1 to 4 onto bits 3, 5, 6 and 7 of deviceLockState (values 8, 0x20, 0x40 and
     * 0x80). Example: deviceLockState 0x48 makes masks 1 and 3 true and masks 2 and 4 false. Any
     * other mask, or a null device, gives false.
     */
    @Override
    public boolean isLockBitSet(int mask)
    {
        if (device != null)
        {
            switch (mask)
            {
                case 1:
                    if ((device.deviceLockState & 8) == 0) {
                        return false;
                    } else {
                        return true;
                    }
                case 2:
                    if ((device.deviceLockState & 0x20) == 0) {
                        return false;
                    } else {
                        return true;
                    }
                case 3:
                    if ((device.deviceLockState & 0x40) == 0) {
                        return false;
                    } else {
                        return true;
                    }
                case 4:
                    if ((device.deviceLockState & 0x80) == 0) {
                        return false;
                    } else {
                        return true;
                    }
                default:
                    break;
            }
        }
        else
        {
            return false;
        }

        return false;
    }

    @Override
    public void setDeviceMode(int mode)
    {
        setDeviceMode(mode, 0);
    }

    @Override
    public boolean[] getModeAvailability()
    {
        // By mode, in the order of the modes, as the device-mode availability reply set them:
        // Bluetooth, SD cards 1-4, AUX, HDMI 1-4, RCA, optical 1-2, Android TV, USB drives 1-2.
        if (device == null)
        {
            // A null device gives 16 false entries, the same length as the filled array below.
            return new boolean[16];
        }
        return new boolean[] {device.bluetoothAvailable, device.sdcard1ModeEnabled, device.sdcard2ModeEnabled,
                device.sdcard3ModeEnabled, device.sdcard4ModeEnabled, device.aux1Available, device.hdmi1Available,
                device.hdmi2Available, device.hdmi3Available, device.hdmi4Available, device.rcaAvailable,
                device.optical1Available, device.optical2Available, device.androidTvAvailable,
                device.usb1ModeEnabled, device.usb2ModeEnabled};
    }

    /**
     * Decides from the cached buttonPlayPause, which onUpdateHwButton refreshes from device
     * reports: true leads to pause and false to play, each with its own routing.
     */
    @Override
    public void togglePlayPause()
    {
        if (device.buttonPlayPause)
        {
            pause();
        }
        else
        {
            play();
        }
    }

    @Override
    public void reset(int workerFlag)
    {
        // A reset without a worker also stops the reconnection attempts to the old speaker.
        SbxSppCommandManager.requestDisconnect(workerFlag == 0);
    }

    @Override
    public void getMaxPayloadSize()
    {
        SbxSppCommandManager.restoreMaxPls();
    }

    /**
     * The id is stored in the static calibrationMode, and the device is switched into
     * CALIBRATION_LEVEL_MODE whatever the id is; a later requestCalibrationResult overwrites the
     * stored mode.
     */
    @Override
    public void prepareCalibration(int calibrationId)
    {
        calibrationMode = calibrationId;
        SbxSppCommandManager.setCalibrationMode(SpeakerCalibration.CALIBRATIONMODE.CALIBRATION_LEVEL_MODE.getCode());
    }

    /**
     * calibrationId is not read here, and calibrationMode keeps the value it had.
     */
    @Override
    public void finishCalibration(int calibrationId)
    {
        SbxSppCommandManager.setCalibrationMode(SpeakerCalibration.CALIBRATIONMODE.NOT_CALIBRATION_MODE.getCode());
    }

    /**
     * True when at least count subwoofers are listed: a count of 0 is always true, and one listed
     * item with count 2 gives false.
     */
    @Override
    public boolean isSubwooferConnected(int count)
    {
        return device.subwooferItems.size() >= count;
    }

    /**
     * Sets the button's bit and sends true; nothing in this method clears it again.
     */
    @Override
    public void sendCommand(int button)
    {
        setButtonStateBit(button, true);
    }

    /**
     * Reads the button's current bit with a long shift and sends the opposite. Example: if
     * TERRABASS has code 3, bit 2 (value 4) is tested; when that bit is clear, it is set and true
     * is sent.
     */
    @Override
    public void toggleTeraBass()
    {
        int button = HardwareButton.BUTTONS.TERRABASS.getCode();
        setButtonStateBit(button, (device.hardwareButtonState & (1L << (button - 1))) == 0);
    }

    @Override
    public void setSourceMode(int mode)
    {
        if (device != null && DeviceUtils.isKatanaOrEdge(device.name) && bluzSocket != null)
        {
            bluzSocket.setMode(mode);
        }
    }

    @Override
    public void requestMusicList(int position, int limit)
    {
        if (device != null && DeviceUtils.isKatanaOrEdge(device.name) && bluzSocket != null)
        {
            bluzSocket.requestPListRange(position, limit);
        }
    }

    @Override
    public boolean isMusicListChanged()
    {
        return false;
    }

    @Override
    public int getMusicIndex(int position)
    {
        return position;
    }

    /**
     * Returns device's own list, so callers share it with whatever updates device; getAlarmEntries
     * below works the same way.
     */
    @Override
    public List<Integer> getRadioChannelList()
    {
        return device.radioChannelList;
    }

    @Override
    public List<AlarmEntryItem> getAlarmEntries()
    {
        return device.alarmEntries;
    }

    @Override
    public void requestSubwooferStatus()
    {
        SbxSppCommandManager.requestDeviceState();
    }

    @Override
    public void setVoicePromptMode(int index, int mode)
    {
        SbxSppCommandManager.sendCommand54(index, mode);
    }

    @Override
    public void requestSupportedCustomization(int operation, int mode)
    {
        SbxSppCommandManager.setValuePair(operation, mode);
    }

    /** Ends the subwoofer set-up wizard's linking: stop linking, then finish. */
    @Override
    public void enableAccessory()
    {
        SbxSppCommandManager.sendSubwooferSetupStep(0x49);
        SbxSppCommandManager.sendSubwooferSetupStep(0x4C);
    }

    /** Starts the subwoofer set-up wizard's linking, then reads what is connected. */
    @Override
    public void disableAccessory()
    {
        SbxSppCommandManager.sendSubwooferSetupStep(0x45);
        refreshSubwooferSetup();
    }

    /** The Output tab's choice (0x2C, SET_OUTPUT with the output's mask). */
    @Override
    public void setOutputTarget(int operation, long target)
    {
        SbxSppCommandManager.sendLongMessage(operation, target);
    }

    /** The active output (0x2C, GET_OUTPUT), which the sound settings read. */
    @Override
    public void requestSpeakerOutput(int operation)
    {
        SbxSppCommandManager.requestCommand109(operation);
    }

    // The calls below but sendKeyEvent come from the Bluz family's alarm, radio and recording
    // screens, which no SBX speaker reaches and for which the SBX command set has no frame, from
    // the folder list of the Katana's drive, whose music goes through its Bluz socket as
    // playTrack's does, and from a source reset that nothing posts.

    @Override
    public void requestTimeFormat()
    {
    }

    /** The Wi-Fi speaker's transport keys (play/pause, next, previous) go over LUCI, MB 40. */
    @Override
    public void sendKeyEvent(int eventType, int keyCode, int keyAction)
    {
        // keyCode picks NEXT or PREV for the two track buttons. Any other code sends PAUSE when
        // MusicFolderHelper.playStatus is 1 and RESUME otherwise, so the key depends only on
        // keyCode and that status.
        String key = keyCode == HardwareButton.BUTTONS.MP3_NEXT_TRACK.getCode() ? "NEXT"
                : keyCode == HardwareButton.BUTTONS.MP3_PREVIOUS_TRACK.getCode() ? "PREV"
                : MusicFolderHelper.playStatus == 1 ? "PAUSE" : "RESUME";
        SbxConnectionManager.getInstance(context).sendCommand(device.address, 40, key, 2);
    }

    /** Gesture 3 is the music list's Shuffle All row: the whole drive plays shuffled. */
    @Override
    public void sendButtonGesture()
    {
        // Any gesture other than 3 does nothing. The gesture stays set, so every later call plays
        // all again.
        if (buttonGesture == 3)
        {
            playAll();
        }
    }

    @Override
    public void setButtonGesture(int gesture)
    {
        buttonGesture = gesture;
    }

    @Override
    public void resetSource(int source)
    {
    }

    /**
     * Loop mode 3 is applied first, so the following request runs under it; playTrack then asks
     * the socket's playMusic for offset 1 with no file name. For a device that isKatanaOrEdge does
     * not match, the loop-mode step does nothing.
     */
    @Override
    public void playAll()
    {
        setLoopMode(3);
        playTrack(1, null, false);
    }

    @Override
    public void setRadioChannel(int channel)
    {
    }

    @Override
    public void setMode(int mode)
    {
    }

    @Override
    public void startRadioScan()
    {
    }

    @Override
    public void cancelRadioScan()
    {
    }

    @Override
    public void toggleRadioMute()
    {
    }


    @Override
    public void initAlarmManager()
    {
    }

    @Override
    public void resetAlarmManager()
    {
    }

    @Override
    public void dismissAlarm()
    {
    }

    @Override
    public void setAlarmTime12HourFormat()
    {
    }

    @Override
    public void setAlarmTime24HourFormat()
    {
    }

    @Override
    public void startRecording()
    {
    }

    @Override
    public void stopRecording()
    {
    }

    @Override
    public void pauseRecording()
    {
    }
}
