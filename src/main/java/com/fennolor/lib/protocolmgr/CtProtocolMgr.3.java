package com.fennolor.lib.protocolmgr;

import android.content.Context;
import android.os.Message;
import com.fennolor.lib.protocolmgr.definitions.BluetoothHeadphoneControl;
import com.fennolor.lib.protocolmgr.definitions.SpeakerAddons;
import com.fennolor.lib.utility.CtUtilityLogger;
import java.util.ArrayList;
import java.util.Observable;

// Builds protocol packets through the Encode* helpers and hands them to its handlers.
public class CtProtocolMgr extends Observable{

	private Context context = null;
	private HandlerThread handlerThread;
	private ProtocolHandler protocolHandler = null;
	private NotificationHandler notificationHandler = null;
	private int window = 16;

	/**
	 * Shared with other code in the same package; -1 is the starting value before any request sets
	 * it.
	 */
	int mode=-1;
	int channel=-1;
	int count=-1;
	int profileId=-1;

	private int retryCount = 0;
	private int sequence = 0;
	private int lastError = 0;
	private boolean busy = false;
	private int expectedOperation = -1;
	private byte[] rawBuffer = null;
	private int offset = 0;
	private byte[] requestData = null;
	private byte[] replyData = null;


	public byte[] encodeSubwooferSetupStep2()
	{
		return EncodeSubwooferSetup.encodeStep2();
	}

	public byte[] buildKaraokeParams(int param1, int param2)
	{
		return EncodeKaraokeControl.encodeParams(param1, param2);
	}

	public byte[] buildLedPatternTriple(int p1, int p2, int p3)
	{
		return EncodeLEDControl.encodePatternTriple(p1, p2, p3);
	}

	public byte[] encodeOutputTargetQuery(int target)
	{
		return EncodeSpeakerOutputTargetSelection.encodeQuery(target);
	}

	public byte[] encodeSubwooferSetupStep3()
	{
		return EncodeSubwooferSetup.encodeStep3();
	}

	public byte[] buildKaraokeSet(int param1, int param2)
	{
		return EncodeKaraokeControl.encodeSet(param1, param2);
	}

	public byte[] buildLedColourTriple(int p1, int p2, int p3)
	{
		return EncodeLEDControl.encodeColourTriple(p1, p2, p3);
	}

	public byte[] encodeSubwooferSetupFinish()
	{
		return EncodeSubwooferSetup.encodeFinish();
	}

	public byte[] encodeDelayValue(int delayIndex, int value)
	{
		return EncodeDelayControl.encodeValue(delayIndex, value);
	}


	public byte[] encodeDolby(int dolby)
	{
		return EncodeDolbyControl.encode(dolby);
	}

	public byte[] encodeParameterRequest()
	{
		return EncodeMalcomParameter.encodeRequest();
	}

	public byte[] buildGetVirtualizationMode()
	{
		return EncodeDtsControl.encodeGetVirtualizationMode();
	}

	public byte[] encodeOutputTargetStatus(int target)
	{
		return EncodeSpeakerOutputTargetSelection.encodeStatus(target);
	}

	public byte[] buildKaraokeLevel(int param1)
	{
		return EncodeKaraokeControl.encodeLevel(param1);
	}

	public byte[] buildLedPair(int p1, int p2)
	{
		return EncodeLEDControl.encodePair(p1, p2);
	}

	public byte[] getWifiRequest()
	{
		return EncodeWifiSetup.encodeWifiRequest();
	}

	public byte[] buildKaraokeQuery(int param1)
	{
		return EncodeKaraokeControl.encodeQuery(param1);
	}

	public byte[] buildLedStatusPair(int p1, int p2)
	{
		return EncodeLEDControl.encodeStatusPair(p1, p2);
	}

	public byte[] getAdvanceSupportRequest()
	{
		return EncodeWifiSetup.encodeAdvanceSupportRequest();
	}

	public byte[] buildLedSpeed(int p1, int p2)
	{
		return EncodeLEDControl.encodeSpeed(p1, p2);
	}

	public byte[] getWifiConnectionStateRequest()
	{
		return EncodeWifiSetup.encodeConnectionStateRequest();
	}

	public byte[] buildLedReadPair(int p1, int p2)
	{
		return EncodeLEDControl.encodeReadPair(p1, p2);
	}

	public byte[] getStaticIpRequest(int WIndex)
	{
		return EncodeWifiSetup.encodeGetStaticIp(WIndex);
	}

	public byte[] buildLedModePair(int p1, int p2)
	{
		return EncodeLEDControl.encodeModePair(p1, p2);
	}

	public byte[] buildLedBrightnessPair(int p1, int p2)
	{
		return EncodeLEDControl.encodeBrightnessPair(p1, p2);
	}

	public byte[] encodeTwoByteCommand(int code1, int code2)
	{
		return EncodeSelfFirmwareUpdate.encodeTwoByteCommand(code1, code2);
	}

	public byte[] buildLedPatternPair(int p1, int p2)
	{
		return EncodeLEDControl.encodePatternPair(p1, p2);
	}

	public byte[] encodeCommandOp(int op)
	{
		return EncodeSelfFirmwareUpdate.encodeCommandOp(op);
	}

	public byte[] buildLedColourPair(int p1, int p2)
	{
		return EncodeLEDControl.encodeColourPair(p1, p2);
	}

	public byte[] encodeCommandCodeOnly(int code)
	{
		return EncodeSelfFirmwareUpdate.encodeCommandCodeOnly(code);
	}

	public byte[] encodeCommandIdOnly(int id)
	{
		return EncodeSelfFirmwareUpdate.encodeCommandIdOnly(id);
	}

	public byte[] encodeGetPeripheralUpgrade(int id)
	{
		return EncodeSelfFirmwareUpdate.encodeGetPeripheralUpgrade(id);
	}

	public byte[] encodeDiscoverPeripheral()
	{
		return EncodeSelfFirmwareUpdate.encodeDiscoverPeripheral();
	}


	public byte[] encodeSetPeripheralUpgrade(int type, int id)
	{
		return EncodeSelfFirmwareUpdate.encodeSetPeripheralUpgrade(type, id);
	}

	public byte[] encodeAudioControlInfo()
	{
		return EncodeAudioControlInfo.encode();
	}

	public byte[] buildLedCustomArray(int p1, int p2, int p3, int p4, int p5, int[] p6)
	{
		return EncodeLEDControl.encodeCustomArray(p1, p2, p3, p4, p5, p6);
	}

	public byte[] encodeSupport()
	{
		return EncodeDatastore.encodeSupport();
	}

	public byte[] buildLedCustomEffect(int p1, int p2, int p3, int p4, int[] p5)
	{
		return EncodeLEDControl.encodeCustomEffect(p1, p2, p3, p4, p5);
	}

	public byte[] encodeGet(int key)
	{
		return EncodeDatastore.encodeGet(key);
	}

	public byte[] encodeDolbyAlt(int op)
	{
		return EncodeDolbyControl.encodeAlt(op);
	}

	public byte[] encodeDolbyOther(int op)
	{
		return EncodeDolbyControl.encodeOther(op);
	}

	public byte[] encodeSetFeature(boolean isEnable)
	{
		return EncodeBluetoothHeadphoneControl.encodeSetFeature(isEnable);
	}


	/**
	 * Set-inquiry goes through encodeSimpleOperation, while the paired-count query uses
	 * encodeOperation. The two encoders are distinct calls and are not interchangeable.
	 */
	public byte[] encodeSetInquiryMode() {
		return EncodeBluetoothHeadphoneControl.encodeSimpleOperation(BluetoothHeadphoneControl.OPERATIONS.SET_INQUIRY_MODE.getCode());
	}

	public byte[] encodeGetFeature() {
		return EncodeBluetoothHeadphoneControl.encodeGetFeature();
	}

	public byte[] encodeGetPairedDeviceList(int unk) {
		return EncodeBluetoothHeadphoneControl.encodeGetPairedDeviceList(unk);
	}

	public byte[] encodeGetNumberOfPairedDevice() {
		return EncodeBluetoothHeadphoneControl.encodeOperation(BluetoothHeadphoneControl.OPERATIONS.GET_NUMBER_OF_PAIRED_DEVICE.getCode());
	}

	/**
	 * Sends the same GET_DEVICE_STATE_INFO code as encodeGetDeviceStateInfo, but through
	 * encodeSimpleOperation instead of encodeOperation.
	 */
	public byte[] encodeGetDeviceStateInfoSimple() {
		return EncodeBluetoothHeadphoneControl.encodeSimpleOperation(BluetoothHeadphoneControl.OPERATIONS.GET_DEVICE_STATE_INFO.getCode());
	}

	public byte[] encodeSetFriendlyName(byte[] deviceAddress, byte[] newDeviceName) {
		return EncodeBluetoothHeadphoneControl.encodeSetFriendlyName(deviceAddress, newDeviceName);
	}

	public byte[] encodeClearPairedDevices(int magic, byte[] deviceAddress)
	{
		return EncodeBluetoothHeadphoneControl.encodeClearPairedDevices(magic, deviceAddress);
	}

	/**
	 * Sends GET_DEVICE_STATE_INFO through encodeOperation; see encodeGetDeviceStateInfoSimple for
	 * the other encoder form of the same request.
	 */
	public byte[] encodeGetDeviceStateInfo() {
		return EncodeBluetoothHeadphoneControl.encodeOperation(BluetoothHeadphoneControl.OPERATIONS.GET_DEVICE_STATE_INFO.getCode());
	}

	public byte[] encodeSelectPreset(int presetId)
	{
		return EncodeSpeakerPresetSelectionCtrl.encodeSelect(presetId);
	}

	public byte[] encodeSetPresetSelection(int unused1, int index)
	{
		return EncodeSpeakerPresetSelectionCtrl.encodeSetSelection(unused1, index);
	}

	public byte[] encodeGetPresetSelection(int index)
	{
		return EncodeSpeakerPresetSelectionCtrl.encodeGetSelection(index);
	}

	/**
	 * Reads ranges[0] and ranges[1] for the log line before encoding. An array shorter than two
	 * elements therefore throws ArrayIndexOutOfBoundsException here, before the encoder is ever
	 * reached.
	 */
	public byte[] encodeRanges(int[] ranges)
	{
		CtUtilityLogger
				.d("CtProtocolMgr", "[getAudioLevelRanges] " + ranges[0]
						+ " " + ranges[1]);

		return EncodeAudioLevelRanges.encode(ranges);
	}

	public byte[] encodeNameGet(boolean isGet, int t2, int t3)
	{
		return EncodeMalcolmProfileNameData.encodeGet(isGet, t2, t3);
	}

	public byte[] encodeMaxPayloadSizeQuery()
	{
		return EncodeMaxPayloadSize.encodeQuery();
	}

	public byte[] encodeNameSet(boolean isGet, int t2, int t3, int de, byte[] name)
	{
		return EncodeMalcolmProfileNameData.encodeSet(isGet, t2, t3, de, name);
	}

	public byte[] encodeSetDeviceMode(int mode, int index)
	{
		return  EncodeDeviceMode.encodeSet(mode, index);
	}

	/**
	 * The log tag names a support query, and the call goes to EncodeSpotifyControl.getSupport with
	 * the given sub value.
	 */
	public byte[] encodeSpotifyCommand(int sub)
	{
		CtUtilityLogger.d("CtProtocolMgr",
				"[getSpotifySupport] ");
		return EncodeSpotifyControl.getSupport(sub);
	}

	public byte[] encodeSetDeviceName(int key, int de, byte[] name)
	{
		return EncodeDeviceName.encodeSet(key, de, name);
	}

	public byte[] encodeSpotifyQuery(int sub)
	{
		CtUtilityLogger.d("CtProtocolMgr",
				"[getSpotifyNumPreset] ");
		return EncodeSpotifyControl.getNumPreset(sub);
	}

	public byte[] encodeSpotifyStatus(int sub)
	{
		CtUtilityLogger.d("CtProtocolMgr",
				"[resetSpotifyPreset] ");
		return EncodeSpotifyControl.resetPreset(sub);
	}

	public byte[] encodeSpotifyAction(int action)
	{
		CtUtilityLogger.d("CtProtocolMgr",
				"[getSpotifyPresetEmptyMask] ");
		return EncodeSpotifyControl.getPresetEmptyMask(action);
	}

	public byte[] encodeSpotifyOptionalAction(int action)
	{
		CtUtilityLogger.d("CtProtocolMgr",
				"[getSpotifyStreamingState] ");
		return EncodeSpotifyControl.getStreamingState(action);
	}

	public byte[] encodeSpotifyCommandWithArg(int spotifyCommand, int spotifyArg)
	{
		CtUtilityLogger.d("CtProtocolMgr",
				"[saveSpotifyPreset] ");
		return EncodeSpotifyControl.savePreset(spotifyCommand, spotifyArg);
	}

	public byte[] encodeSpotifyStatusWithArg(int spotifyCommand, int spotifyArg)
	{
		CtUtilityLogger.d("CtProtocolMgr",
				"[playSpotifyPreset] ");
		return EncodeSpotifyControl.playPreset(spotifyCommand, spotifyArg);
	}

	public byte[] encodeSpotifyQueryWithArg(int spotifyCommand, int spotifyArg)
	{
		CtUtilityLogger.d("CtProtocolMgr",
				"[deleteSpotifyPreset] ");
		return EncodeSpotifyControl.deletePreset(spotifyCommand, spotifyArg);
	}

	public byte[] encodeSetMegaphoneReverbProfile(boolean param1, int param2, int param3, int param4, int param5)
	{
		return EncodeRelayMsg.encode(param1, param2, param3, param4, param5);
	}

	/**
	 * Returns one packet per add-on in the list rather than a single packet. The manager passes
	 * itself to the encoder, so the encoder has access to its state while it builds them.
	 */
	public ArrayList<byte[]> encodeUninstallSpeakerAddons(ArrayList<SpeakerAddons> param1)
	{
		return EncodeSpeakerAddons.encodeUninstall(this, param1);
	}

	/**
	 * Passes this manager to the encoder together with the keys and the add-on.
	 */
	public byte[] encodeInstallSpeakerAddons(int param1, int param2, SpeakerAddons params)
	{
		return EncodeSpeakerAddons.encodeInstall(this,param1, param2, params);
	}

	public byte[] encodeEvent()
	{
		return  EncodeAdvancedSubFeature.encodeEvent();
	}

	public byte[] encodeParameterSetPairs(int ParamID, int[] PairID_s, int[] PairValue_s)
	{
		return EncodeMalcomParameter.encodeSetPairs(ParamID, PairID_s, PairValue_s);
	}

	public byte[] encodeParameterSetFloats(int[] ID, int[] unk, float[] vals)
	{
		return EncodeMalcomParameter.encodeSetFloats(ID, unk, vals);
	}

	public byte[] encodeOutputTargetWithValue(int key, long value)
	{
		return EncodeSpeakerOutputTargetSelection.encodeWithValue(key, value);
	}

	public byte[] encodeDelaySelect(int index)
	{
		return EncodeDelayControl.encodeSelect(index);
	}


	/**
	 * Passes this manager to the encoder; the last argument is the raw data carried in the post.
	 */
	public byte[] encodePostSpeakerAddonsData(int param1, int param2, int param3, int param4, byte[] param5)
	{
		return EncodeSpeakerAddons.encodePostData(this,param1,param2,param3,param4,param5);
	}



	public byte[] encodeDelayStatus(int delayIndex)
	{
		return EncodeDelayControl.encodeStatus(delayIndex);
	}


	public byte[]  buildSetVirtualizationMode(int mode)
	{
		return  EncodeDtsControl.encodeSetVirtualizationMode(mode);
	}




	public byte[] buildEqBandsWithGains(int eqSessionId, int eqSessionPresetId, int dataLength, int[] profileId_arr, byte[] bands)
	{
		return EncodeEQ.encodeBandsWithGains(eqSessionId,eqSessionPresetId,dataLength,profileId_arr,bands);
	}

	public byte[] buildLedRead(int offset)
	{
		return EncodeLEDControl.encodeRead(offset);
	}

	public byte[] buildLedQuery(int offset)
	{
		return EncodeLEDControl.encodeQuery(offset);
	}

	public byte[] buildDtsOperation(int op)
	{
		return EncodeDtsControl.encodeOperation(op);
	}

	public byte[] setStaticIpRequest(int index, int ipVersion, int[] ipAddress, int[] networkMask, int dns_count, int[] dns, int[] gateway)
	{
		return EncodeWifiSetup.encodeSetStaticIp(index, ipVersion, ipAddress, networkMask, dns_count, dns, gateway);
	}

	public byte[] buildDiscoverConnectedDevice()
	{
		return EncodeGetRelayMessageInfo.encode();
	}

	public byte[] encodeMalcolmProfileInfoSet(int param1, int param2, int param3, int param4, int param5, int param6)
	{
		return EncodeMalcolmProfileInfo.encodeSet(param1, param2, param3, param4, param5, param6);
	}

	public byte[] encodeProfileDataRequest(int data, int t_bass, int t_volm, int t_imag)
	{
		return EncodeMalcolmProfileData.encodeRequest(data, t_bass, t_volm, t_imag);
	}


	public byte[] encodeCalibrationFull(int unk0, int unk1, int unk2, int unk3, int unk4)
	{
		return EncodeCalibration.encode(unk0, unk1, unk2, unk3, unk4);
	}

	public byte[] encodeSetDeviceModeCustomName(int key, int length, String name)
	{
		return EncodeDeviceMode.encodeSetCustomName(key,length,name);
	}

	/**
	 * Records the three keys in channel, count and profileId before encoding, so whatever reads
	 * those fields later sees the keys of the most recent request. They start at -1, meaning no
	 * request has been made yet.
	 */
	public byte[] encodeGetSpeakerAddons(int key1, int key2, int key3)
	{
		channel = key1;
		count = key2;
		profileId = key3;

		return EncodeSpeakerAddons.encodeGet(key1, key2, key3);
	}
	public byte[] encodeProfileDataSet(int i0, int i1, int i2, int i3, int i4, int i5, int i6, int[] i_s, int[] i_e, float[] f_e) {
		return EncodeMalcolmProfileData.encodeSet(i0, i1, i2, i3, i4, i5, i6, i_s, i_e, f_e);
	}

	public byte[] buildEqBandsFromText(int eqIndex, int param2, int param3, byte param4, int param5, int param6, int param7, String text)
	{
		return EncodeEQ.encodeBandsFromText(eqIndex,param2,param3,param4,param5,param6,param7,text);
	}

	/**
	 * Produces a list of packets rather than one, so a caller must send every element, in list
	 * order, to deliver the full static-IP setup.
	 */
	public ArrayList<byte[]> buildSetWifiStaticIpPackets(String unk0, String unk1, int unk2, int unk3, int[] unk4, int[] unk5, int unk6, int[] unk7, int[] unk9)
	{
		return EncodeWifiSetup.encodeSetWifiStaticIp(unk0, unk1, unk2, unk3, unk4, unk5, unk6, unk7, unk9);
	}

	public byte[] buildEqBandsFromArray(int eqIndex, int i_1, int i_2, int[] arr1)
	{
		return EncodeEQ.encodeBandsFromArray(eqIndex, i_1, i_2, arr1);
	}


	/**
	 * Like the static-IP variant, this returns several packets that must all be sent in list
	 * order.
	 */
	public ArrayList<byte[]> buildSetWifiPackets(String unk0, String unk1, int unk2, int unk3)
	{
		return EncodeWifiSetup.encodeSetWifi(unk0, unk1, unk2, unk3);
	}


	/**
	 * Replaces the window size, which starts at 16. The value is not checked, so zero or a
	 * negative number is stored exactly as given.
	 */
	public void setWindow(int param1)
	{
		window = param1;
	}

	/**
	 * Creates the packet and notification handlers with this manager as their owner. sendPacket
	 * and sendCallback both rely on these handlers, so this must run before either is used.
	 * Calling it again replaces both handlers, and messages already queued stay with the old ones.
	 */
	void initResponseHandler()
    {
        protocolHandler = new ProtocolHandler(this);
		notificationHandler = new NotificationHandler(this);
    }

	/**
	 * Stores the context and starts the message thread on the first call only. A null context
	 * always throws IllegalArgumentException, even when a context is already stored. Any later
	 * call with a different context just logs and returns, so the first context stays in use for
	 * the life of this manager.
	 */
	public void init(Context context)
	{
		CtUtilityLogger.e("CtProtocolMgr", "init()");

		if(context == null) {
			throw new IllegalArgumentException("init() with null context");
		}

		// only the first context given is kept; later calls skip the rest of init
		if (this.context == null) {
			this.context = context;

			// start the thread that processes protocol messages
			try
			{
				handlerThread.startThread();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

		} else {
			CtUtilityLogger.d("CtProtocolMgr", "init() - context is already set");
		}

	}

	public void sendCallback(
			CtProtocolMgrEvents command, Object[] args) {

		// Wraps the event and its arguments in one object so they reach the notification handler
		// as a single Message obj under what=1. The call only queues the message and returns at
		// once, so listeners run later on the handler's own thread, not inside this call.
		final CtProtocolMgrCallbackWrapper packetData = new CtProtocolMgrCallbackWrapper(command, args);
		// notificationHandler is null until initResponseHandler has run; it is also the target, so
		// the message is delivered back to the same handler that sends it.
		Message msg = Message.obtain(notificationHandler, 1, packetData);
		notificationHandler.sendMessage(msg);
	}


	public void sendPacket(byte[] PKT, int command)
	{
		// Queues the packet on the protocol handler as message what=1 with arg1 set to the command
		// and obj set to the packet; arg2 is always 0. Message.obtain reuses a pooled Message, so
		// the packet array travels by reference and a caller that edits it afterwards changes what
		// the handler later reads. protocolHandler is null until initResponseHandler has run, so
		// that call must come first.
		Message msg = Message.obtain(protocolHandler, 1, command, 0, PKT);
		protocolHandler.sendMessage(msg);

	}

}
