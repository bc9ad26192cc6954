package com.fennolor.lib.protocolmgr;

import android.content.Context;
import com.fennolor.lib.protocolmgr.definitions.AudioPreset;
import com.fennolor.lib.protocolmgr.definitions.SpeakerAddons;
import com.fennolor.lib.utility.CtUtilityLogger;
import com.fennolor.lib.utility.CtUtilityString;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Observable that builds outgoing protocol packets by delegating to the Encode* helpers, keeps a
 * small amount of per-session state (packet window, cached addon, preset and device buffers), and
 * routes incoming response packets to the response handler.
 */
public class CtProtocolMgr extends Observable {

	private Context context = null;

	// components of protocol manager
	private CtProtocolResponseHandler responseHandler = null;
	private ProtocolHandler protocolHandler = null;
	private NotificationHandler notificationHandler = null;

	// general attributes
	private int window = 16;

	// default values
	int channel = -1;
	int index = -1;
	int count = -1;
	int profileId = -1;
	int level = -1;
	int selection = -1;
	byte[] lastPacket = null;
	ArrayList<SpeakerAddons> speakerAddons = new ArrayList<SpeakerAddons>();
	/**
	 * The byte buffers start as empty arrays, not null, and the encodeSdCardBuffer* methods reset
	 * them to empty arrays.
	 */
	byte[] addonsData = new byte[0];
	byte[] presetData = new byte[0];
	byte[] deviceAddress = new byte[0];
	byte[] deviceName = new byte[0];
	ArrayList<AudioPreset.PRESETS> presets = new ArrayList<AudioPreset.PRESETS>();

	byte[] receiveBuffer = null;
	int port = -1;
	byte[] pendingData = null;
	int expectedLength = -1;
	private boolean connected = false;
	private ArrayList listeners = new ArrayList();
	private HandlerThread handlerThread;
    
    public byte[] encodeLedColor(int color) {
    	return EncodeLEDControl.color(color);
    }
    
    
    public byte[] encodeLedPattern(int pattern) {
    	return EncodeLEDControl.pattern(pattern);
    }
    
    
    public byte[] encodeLedBrightness(int brightness) {
    	return EncodeLEDControl.brightness(brightness);
    }
    
    
    @Override
    public void addObserver(Observer observer) {
    	super.addObserver(observer);
    }
    
    public byte[] encodeLedSpeed(int speed) {
    	return EncodeLEDControl.speed(speed);
    }
    
    
    
    public byte[] encodeLedDuration(int duration) {
    	return EncodeLEDControl.duration(duration);
    }
    
    
    
    public byte[] encodeRelayMessageInfo(int fw_id) {
    	return EncodeGetRelayMessageInfo.encode(fw_id);
    }
    
    
    
    public ArrayList<byte[]> encodeSpeakerAddonsList(ArrayList<SpeakerAddons>list) {
    	// Passes this manager to the encoder, so the encoder can read the manager's
    	// package-visible state.
    	return EncodeSpeakerAddons.list(this, list);
    }
    
    /**
     * Stops the handler thread and drops the context. Exceptions from cancel2 are only printed, so
     * release always finishes by clearing the context. It is safe to call again, because the
     * thread field is nulled.
     */
    public void release() {
    	try {
    		if(handlerThread !=null){
    			handlerThread.cancel2();	
    			// Nulling the field makes a second release skip the cancel.
    			handlerThread = null;
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	context = null;
    }
    
    
    public byte[] encodeSpeakerAddon(int id) {
    	// Encodes one addon with a zero value and no extra payload.
    	return EncodeSpeakerAddons.addon(this, id, 0, null);
    }
    
    
    
    public byte[] encodeDeviceMode(int mode, int sub_mode) {
    	return EncodeDeviceMode.mode(mode, sub_mode);
    }
    
    
    public byte[] encodeEqBand(int type, int band, int extras_val) {
    	return EncodeEQ.band(type, band, extras_val);
    }
    
    
    
    public byte[] encodeMalcolmProfileAssociation(int state, int profile_id, int num_profiles, int index, int profile_size) {
    	return EncodeMalcolmProfileAssociation.encode(state, profile_id, num_profiles, index, profile_size);
    }
    
    
    
    public byte[] encodeLedSequence(int colour1, int colour2, int colour3, int colour4, int colour5, int cycles) {
    	return EncodeLEDControl.sequence(colour1, colour2, colour3, colour4, colour5, cycles);
    }
    
    
    public byte[] encodeLedCustom(int custom_id,int data_size, int total_frames, int repeat_frame, byte[] frames) {
    	return EncodeLEDControl.custom(custom_id, data_size, total_frames, repeat_frame, frames);
    }
    
    
    
    public byte[] encodeDatastore(int req_id, int action, int bank, int[] data) {
    	return EncodeDatastore.encode(req_id, action, bank, data);
    }
    
    
    public byte[] encodeRelayDevice(int size, int addr_type, byte[] addr) {
    	return EncodeRelayDevComm.encode(size, addr_type, addr);
    }
    
    
    public byte[] encodeDeviceCallback(int callback, long timestamp) {
    	return EncodeDeviceCallback.encode(callback, timestamp);
    }
    
    
    public byte[] encodeBluetoothHeadphone(byte[] address, int connection_state) {
    	// The arguments are passed in the reverse order of this method's parameters: connection
    	// state first, then address.
    	return EncodeBluetoothHeadphoneControl.encode(connection_state, address);
    }
    
    
    /**
     * Resets the packet window size.
     */
    public void reset() {
    	CtUtilityLogger.verbose("CtProtocolMgr", "reset");
    	// Restores the default window of 16, the same value the field starts with; no other state
    	// is reset here.
    	window = 16;
    }

    /**
	 * Passes a response packet to the response handler; packets shorter than
	 * 3 bytes or whose length does not match are logged and dropped.
	 * 
	 * @param readbuf
	 *            raw data received
	 * @param bytesRead
	 *            number of bytes read
	 */
	synchronized void handleResponse(byte[] readbuf, int bytesRead) {
		// The buffer is hex-dumped before validation, so rejected packets still appear in the
		// verbose log.
		CtUtilityLogger.verbose("CtProtocolMgr", "handleResponse() - readbuf: " + CtUtilityString.toHexString(readbuf));
		// A packet is accepted only when the array is non-null, holds at least 3 bytes, and its
		// length equals bytesRead exactly; a buffer with trailing unused space is rejected rather
		// than trimmed. For example, a 64-byte buffer with bytesRead 10 is dropped.
		if (readbuf != null
				&& bytesRead >= 3
				&& readbuf.length == bytesRead) {
			// The response handler must be set before any packet arrives; this line dereferences
			// it without a null check.
			responseHandler.onResponse(readbuf);
		} else {
			CtUtilityLogger.error("CtProtocolMgr",
					"[RESPONSE_IN] Error in response packet. Length:"
							+ bytesRead);
		}
	}
	
	public byte[] encodeSpeakerAddonById(int addon_id) {
		return EncodeSpeakerAddons.addonById(addon_id);
	}
	
	
	
	public byte[] encodeDeviceModeQuery(int mode, int pktId) {
		return EncodeDeviceMode.query(mode, pktId);
	}
	
	
	
	public byte[] encodeEqGain(int candidate_num, int bridge_id, int checksum) {
		return EncodeEQ.gain(candidate_num, bridge_id, checksum);
	}
    
    /**
	 * 
	 * @return current packet window size
	 */
	public int getWindow() {
		return window;
	}
	
	public byte[] encodeDeviceName(int nameLength) {
		return EncodeDeviceName.encode(nameLength);
	}
	
	public byte[] encodeAudioPreset(int presetId, int statusByte) {
		return EncodeAudioPreset.preset(presetId, statusByte);
	}
    
	public byte[] encodeEqPreset(int presetID, int extras_status_byte) {
		return EncodeEQ.preset(presetID, extras_status_byte);
	}
    
	public byte[] encodeEqFrequency(int statusByte, int freq, int decimalPoint) {
		return EncodeEQ.frequency(statusByte, freq, decimalPoint);
	}
    
    @Override
    public synchronized void deleteObserver(Observer observer) {
    	super.deleteObserver(observer);
    }
    
    
    /**
	 * Clears the stored speaker addons.
	 * 
	 * @return			Speaker_Addons_Clear packet
	 */
	public byte[] clearSpeakerAddons() {
		// The local list is cleared before the clear packet is built and even if it is never sent,
		// so local state and device state can differ until the device is queried again.
		speakerAddons.clear();
		return EncodeSpeakerAddons.clear();
	}
    
    public byte[] encodeAudioPresetById(int presetID) {
    	return EncodeAudioPreset.byId(presetID);
    }
    
    public byte[] encodeAudioPresetSetting(int presetID, int status_byte) {
    	return EncodeAudioPreset.setting(presetID, status_byte);
    }
    
    public byte[] encodeHardwareButton(int buttonType, int buttonMode, int param) {
    	return EncodeHardwareButton.setting(buttonType, buttonMode, param);
    }
    
    
	public byte[] encodeSpeakerAddonsAll() {		
		return EncodeSpeakerAddons.all();	
	}
	
	public byte[] encodeAudioPresetDelete(int id) {
		return EncodeAudioPreset.delete(id);
	}
	
	public byte[] encodeVoicePreview(int id, int value) {
		return EncodeVoicePreview.preview(id, value);
	}
    
    public byte[] encodeHardwareButtonAlt(int buttonID, int layout, int specification) {
    	return EncodeHardwareButton.design(buttonID, layout, specification);
    }
    
    public byte[] encodeSpeakerAddonsInfo() {		
		return EncodeSpeakerAddons.info();		
	}
	
	
	public byte[] encodeMegaphone(int setting) {
		return EncodeMegaphone.setting(setting);
	}
    
	public byte[] encodeEqEnable(int type, int enabled) {		
		return EncodeEQ.enable(type, enabled);
	}
	
	public byte[] encodeFeatureControl(int value, int num, int feature) {
		return EncodeFeatureControl.control(value, num, feature);
	}

    public byte[] encodeSpeakerAddonsState() {
        return EncodeSpeakerAddons.state();
    }
    
    public byte[] encodeVoicePreviewById(int id) {
    	return EncodeVoicePreview.byId(id);
    }
    
    
	
	public byte[] encodeFeatureControlAlt(int id, int value, int packetId) {
		return EncodeFeatureControl.extended(id, value, packetId);
	}
    
    public byte[] encodeSpeakerAddonsStatus() {
    	return EncodeSpeakerAddons.status();
    }
	
	public byte[] encodeEqById(int id) {
		return EncodeEQ.byId(id);
	}
	
	
	
	public byte[] encodeEqReset(int index, int packetId) {
		return EncodeEQ.reset(index, packetId);
	}
	

	public byte[] encodeCalibrationStart(int state, int duration, int iteration) {
		return EncodeCalibration.start(state, duration, iteration);
	}
    
    public byte[] encodeDeviceNameQuery() {
    	return EncodeDeviceName.query();
    }
	
	public byte[] encodeEqBandById(int id) {
		return EncodeEQ.bandById(id);
	}
	
	
	public byte[] encodeHardwareButtonMap(int buttonType, int mappedFunc) {
		return EncodeHardwareButton.map(buttonType, mappedFunc);
	}
	
	public byte[] encodeCalibrationStop(int state, int loops, int checksum) {
		return EncodeCalibration.stop(state, loops, checksum);
	}
	
	public byte[] encodeDeviceModeInfo() {
		return EncodeDeviceMode.info();
	}
	
	public byte[] encodeHardwareButtonAction(int buttonType, int action) {
		return EncodeHardwareButton.action(buttonType, action);
	}
	
	public byte[] encodeCalibrationData(int state, int value, int index) {
		return EncodeCalibration.data(state, value, index);
	}
    
	public byte[] encodeDeviceModeStatus() {
		return EncodeDeviceMode.status();
	}

	
    public byte[] encodeDeviceInfoById(int id) {
        return EncodeDeviceInfo.byId(id);
    }
	
	public byte[] encodeHardwareButtonFunction(int buttonType, int function) {
		return EncodeHardwareButton.function(buttonType, function);
	}
	
	public byte[] encodeCalibrationResult(int state, int value, int index) {
		return EncodeCalibration.result(state, value, index);
	}
	
	public byte[] encodeDeviceModeCurrent() {		
		return EncodeDeviceMode.current();		
	}
	
	
	public byte[] encodeDeviceInfo(int sbDeviceInfo_Attribute) {
		return EncodeDeviceInfo.attribute(sbDeviceInfo_Attribute);
	}
	
    public byte[] encodeDeviceInfoField(int id) {
        return EncodeDeviceInfo.field(id);
    }
	
	public byte[] encodeHardwareButtonLayout(int id, int value) {
		return EncodeHardwareButton.layout(id, value);
	}
	
	public byte[] encodeMalcolmProfileInfo(int id, int value, int index) {
		return EncodeMalcolmProfileInfo.encode(id, value, index);
	}
	
	public byte[] encodeSdCardBufferA() {
		// The lock is taken on the array currently held in the field and the field is then
		// replaced. A thread that synchronizes on the new array does not exclude one still holding
		// the old array's lock, so this block orders nothing against later readers.
		synchronized (addonsData) {
			// Resets the cached data to an empty array, never null, so readers can take its length
			// without a null check.
			addonsData = new byte[0];
		}
		// The cache is cleared before the request packet is built, so data accumulated for the new
		// request starts empty.
		return EncodeSDCard.bufferA();
	}
	
	public byte[] encodeHardwareButtonById(int id) {
		return EncodeHardwareButton.byId(id);
	}
	
    public byte[] encodeAudioPrompt(int value, int location) {
    	return EncodeAudioPrompt.prompt(value, location);
    }
	
	public byte[] encodeMalcolmActiveProfile(int id, int value, int index) {
		return EncodeMalcolmActiveProfile.encode(id, value, index);
	}
    
    @Override
    public void notifyObservers(Object data) {
    	// Observable only delivers to observers after setChanged(), so without this call every
    	// notifyObservers(data) would be silently ignored.
    	setChanged();
    	super.notifyObservers(data);
    }
	

	public byte[] encodeSdCardBufferB() {
		// Same pattern as encodeSdCardBufferA: the lock is on the old array, and the field is
		// reset to an empty array before the request is encoded.
		synchronized (presetData) {
			presetData = new byte[0];
		}		
		return EncodeSDCard.bufferB();
	}
	
	
	public byte[] encodeHardwareButtonMapById(int id) {
		return EncodeHardwareButton.mapById(id);
	}
	
	public byte[] encodeFeatureControlSet(int id, int field) {
		return EncodeFeatureControl.set(id, field);
	}
	
	public byte[] encodeMalcolmProfileAssociationAlt(int id, int value, int index) {
		return EncodeMalcolmProfileAssociation.encodeShort(id, value, index);
	}
	
	

	public byte[] encodeSdCardBufferC() {
		// Same pattern: clears the cached device address to an empty array before building the
		// request.
		synchronized (deviceAddress) {
			deviceAddress = new byte[0];
		}		
		return EncodeSDCard.bufferC();
	}
	
	public byte[] encodeSdCardBufferD() {
		// Same pattern: clears the cached device name to an empty array before building the
		// request.
		synchronized (deviceName) {
			deviceName = new byte[0];
		}		
		return EncodeSDCard.bufferD();
	}
	
	public byte[] encodeAudioPromptById(int id) {
		return EncodeAudioPrompt.byId(id);
	}
	
	public byte[] encodeAudioPromptQuery(int id) {
		return EncodeAudioPrompt.query(id);
	}
    
	public byte[] encodeCalibrationSetting(int enable, int gain_reference) {
		return EncodeCalibration.setting(enable, gain_reference);
	}
	
	public byte[] encodeCalibrationState(int state, int value) {
		return EncodeCalibration.state(state, value);
	}
    
    public byte[] encodeMalcolmModifyProfile(int sync, int value, int presetId) {
    	return EncodeMalcolmModifyProfile.modify(sync, value, presetId);
    }
    
    public byte[] encodeMalcolmProfileUpdate(int sync, int value, int presetId) {
    	return EncodeMalcolmModifyProfile.update(sync, value, presetId);
    }
    
    public byte[] encodeSdCardBufferE() {
		return EncodeSDCard.bufferE();
	}
	
	
	public byte[] encodeFactoryReset(int value) {
		return EncodeFactoryReset.encode(value);
	}
	
	public byte[] encodeCalibrationRange(int enable, int phase) {
		return EncodeCalibration.range(enable, phase);
	}
    
    public byte[] encodeMalcolmModifyProfileC(int sync, int value, int presetId) {
    	return EncodeMalcolmModifyProfile.change(sync, value, presetId);
    }
    
    public byte[] encodeSdCardBufferF() {
		return EncodeSDCard.bufferF();
	}
	
	public byte[] encodeFeatureControlById(int id) {
		return EncodeFeatureControl.byId(id);
	}
    
    public byte[] encodeMalcolmActiveProfileSet(int value, int id) {
    	return EncodeMalcolmActiveProfile.set(value, id);
    }
	
	
	
	public byte[] encodeMalcolmModifyProfileD(int sync, int value, int presetId) {
    	return EncodeMalcolmModifyProfile.edit(sync, value, presetId);
    }
    
	
	
	public byte[] encodeSdCardBufferG() {
		return EncodeSDCard.bufferG();
	}
	
	
	public byte[] encodeFeatureControlFlag(int id) {
		return EncodeFeatureControl.flag(id);
	}
    
    public byte[] encodeMalcolmModifyProfileE(int presetId, int start) {
    	return EncodeMalcolmModifyProfile.begin(presetId, start);
    }
	
	public byte[] encodeAudioMute(int id, int value, int checksum) {
		return EncodeAudioMute.mute(id, value, checksum);
	}
	
	public byte[] encodeSdCardBufferI() {
		return EncodeSDCard.bufferI();
	}
	
	
	public byte[] encodeFeatureControlValue(int feature) {
		return EncodeFeatureControl.value(feature);
	}
    
    public byte[] encodeMalcolmModifyProfileF(int start, int end) {
    	return EncodeMalcolmModifyProfile.range(start, end);
    }
    
	public byte[] encodeAudioLevel(int group, int level, int extra) {
		// Logs only the level value before encoding.
		CtUtilityLogger.debug("CtProtocolMgr","[setAudioLevel] " +level );
		return EncodeAudioLevel.encode(group, level, extra);
	}
    
    public byte[] encodeSdCardBufferH() {
		return EncodeSDCard.bufferH();
	}
	
	
	
	public byte[] encodeFeatureControlMode(int feature) {
		return EncodeFeatureControl.mode(feature);
	}
    
    public byte[] encodeMalcolmModifyProfileG(int value, int index) {
    	return EncodeMalcolmModifyProfile.select(value, index);
    }
    
	public byte[] encodeLedFade(int color1, int color2, int transitionTime) {
		return EncodeLEDControl.fade(color1, color2, transitionTime);
	}
    
    public byte[] encodeMegaphoneStatus() {
    	return EncodeMegaphone.status();
    }
	
	
	public byte[] encodeFeatureControlFlagB(int feature) {
		return EncodeFeatureControl.secondaryFlag(feature);
	}
    
    public byte[] encodeIndication(int req_id, int value) {
    	return EncodeIndication.indication(req_id, value);
    }
    
    public byte[] encodeLedBlink(int value, int colour, int duration) {
		return EncodeLEDControl.blink(value, colour, duration);
	}
    
    public byte[] encodeMegaphoneQuery() {
    	return EncodeMegaphone.query();
    }
    
    public byte[] encodeCalibrationQuery(int id) {
    	return EncodeCalibration.query(id);
    }
    
    public byte[] encodeAudioMuteState(int id, int value) {
    	return EncodeAudioMute.state(id, value);
    }
	
	
	
	public byte[] encodeLedBlinkRate(int value, int colour, int duration) {
		return EncodeLEDControl.blinkRate(value, colour, duration);
	}
    
    public byte[] encodeRelayMessage() {
    	return EncodeRelayMsg.encode();
    }
    
    public byte[] encodeIndicationById(int req_id) {
    	return EncodeIndication.byId(req_id);
    }
	
	
	public byte[] encodeDolbyControl(int value, int mode_id) {
		return EncodeDolbyControl.encode(value, mode_id);
	}
   
    public byte[] encodeLedRepeat(int value, int colour, int duration) {
		return EncodeLEDControl.repeat(value, colour, duration);
    }
    
    
    public byte[] encodeSubwooferSetup() {
    	return EncodeSubwooferSetup.encode();
    }
    
	public byte[] encodeSpeakerOutputTarget(int target) {
		return EncodeSpeakerOutputTargetSelection.encode(target);
	}
	
	
	
	public byte[] encodeDtsControl(int value, int id) {
		return EncodeDtsControl.encode(value, id);
    }
	
	public byte[] encodeLedTransition(int value, int colour, int duration) {
		return EncodeLEDControl.transition(value, colour, duration);
	}
    
}
