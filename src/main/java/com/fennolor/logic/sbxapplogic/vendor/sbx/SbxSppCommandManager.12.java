package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.fennolor.lib.protocolmgr.CtProtocolMgr;
import com.fennolor.lib.protocolmgr.CtProtocolMgrCallbackWrapper;
import com.fennolor.lib.protocolmgr.definitions.AudioPreset;
import com.fennolor.lib.protocolmgr.definitions.AudioPrompt;
import com.fennolor.lib.protocolmgr.definitions.DtsControl;
import com.fennolor.lib.protocolmgr.definitions.Megaphone;
import com.fennolor.lib.protocolmgr.definitions.RelayMsg;
import com.fennolor.lib.protocolmgr.definitions.SDCard;
import com.fennolor.lib.protocolmgr.definitions.VoicePreview;
import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.SbxDevice;

/**
 * Static command front end for one SPP-connected device: public setters only post Handler
 * messages, and private callbacks write replies into the shared SbxDevice. Every public method
 * does nothing while handler is null, so calls made before setup or after teardown are dropped
 * silently.
 */
public class SbxSppCommandManager
{
	private static Context                context					= null;
	private static boolean                cacheSuppressed			= false;
	private static CtProtocolMgr          protocolMgr				= null;
	private static SbxDevice              device                   = null;
	
	public static Handler                handler;
	public static boolean                controlGranted           = false;
	public static int                    deviceVersion;
	private static boolean                awaitingAck				= false;

	/**
	 * Stores the reported max payload size in deviceVersion, applies it to protocolMgr and, unless
	 * cacheSuppressed, caches it under the device's cache keys. protocolMgr, context and device
	 * must be set before this runs or it throws NullPointerException.
	 */
	private static void maxPlsCallback(int maxPls)
	{
		Log.debug("SbxAppLogic.SbxSppCommandManager", "maxPlsCallback in thread - " + Thread.currentThread().getId() + ", maxPls - " + maxPls);
		deviceVersion = maxPls;
		protocolMgr.setMaxPayloadSize(deviceVersion);
		
		if (!cacheSuppressed)
			BtProtocolCacheUtils.setEncodeMaxPayloadSize(context, device.cacheDeviceKey, device.cacheProtocolKey, deviceVersion);
	}
	
	private static native byte[] releaseControl();
	
	private static void requestControlCallback(boolean success)
	{
		Log.debug("SbxAppLogic.SbxSppCommandManager", "requestControlCallback in thread - " + Thread.currentThread().getId() + ", granted - " + success);
		
		// Sets the flag to true whatever success is; a refused request still marks control as
		// granted.
		controlGranted = true;
	}
	
	private static native byte[] resetFactoryDefault();
	
	public static int stateIdle = 0;
	public static int stateActive = 1;
	public static int MODE_THREE = 3;
	public static int FLAG_CLEAR = 0;
	public static int MODE_FOUR = 4;
	public static int MODE_OFF = 0;
	public static int MODE_ONE2 = 1;
	public static int MODE_TWO = 2;
	public static int MODE_ACTIVE = 1;
	public static int CHANNEL_THIRD = 2;
	
	public static synchronized boolean isDeviceModeAvailable()
	{
		boolean result = false;
		if (handler != null)
		{
			Log.debug("SbxAppLogic.SbxSppCommandManager", "getDeviceModeAvalability");
			// Removing any queued 99 first keeps at most one such request pending, so repeated
			// calls collapse into one send.
			handler.removeMessages(99);
			handler.sendEmptyMessage(99);
			
			// Re-applies the max payload size when a message 7 is still queued or deviceVersion is
			// 16 or less. deviceVersion starts at 0, so before any maxPlsCallback this branch
			// always runs.
			if (handler.hasMessages(7)
				|| deviceVersion <= 16)
			{
				restoreMaxPls();
			}
			
			// True only means the request was queued, not that any mode is available.
			result = true;
		}
		return result;
	}
	
	public static synchronized void setDynamicRangeScaleFactor(int scaleFactor)
	{
		if (handler != null)
		{
			// Slot 0 carries the DTS operation code and slot 1 the scale factor; the message 232
			// handler depends on this order.
			Object[] obj = new Object[]{DtsControl.OPERATIONS.SET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR.getCode(), scaleFactor};
			handler.sendMessage(handler.obtainMessage(232, obj));
		}
	}
	
	public static synchronized void setParamPair(int param1, int param2)
	{
		if (handler != null)
		{
			Object[] obj = new Object[]{param1, param2};
			// Only the newest pair is kept: a queued 105 is dropped before the new one is posted,
			// so quick repeated calls send just the last values.
			handler.removeMessages(105);
			handler.sendMessage(handler.obtainMessage(105, obj));
		}
	}

	private static void handleSdcardMemoryCallback(CtProtocolMgrCallbackWrapper wrapper)
	{
		Log.debug("SbxAppLogic.SbxSppCommandManager", "[sdcardMemoryInfoCallback]");
		
		// Replies that arrive after the connection stops being valid are ignored, so device fields
		// keep their last values.
		if (checkConnectionValid())
		{
			Bundle eventBundle = new Bundle();
			// Argument 1 is the operation; for GET_MEMORY_INFO arguments 2 and 3 must be Long, or
			// the casts throw ClassCastException.
			SDCard.MEMORY_OPERATIONS opt = (SDCard.MEMORY_OPERATIONS)wrapper.getArgument(1);
			switch (opt)
			{
				case GET_MEMORY_INFO:
					long totalCapacity = (Long)wrapper.getArgument(2);
					long remainingCapacity = (Long)wrapper.getArgument(3);
					
					device.sdCardTotalCapacity = totalCapacity;
					device.sdCardRemainingCapacity = remainingCapacity;
					
					dispatchCallback(ConsoleCallbackMethod.onUpdateView, null);
					break;
				
				default:
					Log.error("SbxAppLogic.SbxSppCommandManager", "[sdcardMemoryInfoCallback] - Unknown Operation in callback: " + opt.name());
					break;
			}
		}
	}

	private static void handleVoicePreviewCallback(CtProtocolMgrCallbackWrapper wrapper)
	{
		Log.debug("SbxAppLogic.SbxSppCommandManager", "[voicePreviewCallback]");
		
		if (checkConnectionValid())
		{
			Bundle eventBundle = new Bundle();
			VoicePreview.OPERATIONS opt = (VoicePreview.OPERATIONS)wrapper.getArgument(1);
			switch (opt)
			{
				case GET_VOICE_PREVIEW_ENABLE_STATE:
					VoicePreview.TYPE type = (VoicePreview.TYPE)wrapper.getArgument(2);
					
					VoicePreview.STATE state = (VoicePreview.STATE)wrapper.getArgument(3);
					
					// Only the recording and megaphone preview types are stored; other types are
					// logged and no update is dispatched.
					switch (type)
					{
						case VOICEFX_FOR_RECORDING:
							device.recordingVoicePreviewState = state.getCode();
							dispatchCallback(ConsoleCallbackMethod.onUpdateSettings, null);
							break;
						case VOICEFX_FOR_MEGAPHONE:
							device.megaphoneVoicePreviewState = state.getCode();
							dispatchCallback(ConsoleCallbackMethod.onUpdateSettings, null);
							break;
						default:
							Log.error("SbxAppLogic.SbxSppCommandManager", "[voicePreviewCallback] - Unknown Type in callback: " + type.name());
							break;
					}
					break;
				
				default:
					Log.error("SbxAppLogic.SbxSppCommandManager", "[voicePreviewCallback] - Unknown Operation in callback: " + opt.name());
					break;
			}
		}
	}
	
	public static synchronized void setOption(int option)
	{
		if (handler != null)
		{
			Object[] obj = new Object[]{option};
			handler.removeMessages(138);
			handler.sendMessage(handler.obtainMessage(138, obj));
		}
	}
	
	public static synchronized void setOptionPair(int option, int value)
	{
		if (handler != null)
		{
			Object[] obj = new Object[]{option, value};
			// Unlike setOption this does not remove earlier 114 messages, so every call is sent in
			// order.
			handler.sendMessage(handler.obtainMessage(114, obj));
		}
	}

	private static void handleAudioPresetCallback(CtProtocolMgrCallbackWrapper wrapper)
	{
		Log.debug("SbxAppLogic.SbxSppCommandManager", "[audioPresetCallback]");
		
		if (checkConnectionValid())
		{
			Bundle eventBundle = new Bundle();
			AudioPreset.OPERATIONS opt = (AudioPreset.OPERATIONS)wrapper.getArgument(1);
			switch (opt)
			{
				case GET_ACTIVE_PRESET:
					AudioPreset.TYPES type = (AudioPreset.TYPES)wrapper.getArgument(2);
					
					AudioPreset.PRESETS presets = (AudioPreset.PRESETS)wrapper.getArgument(3);
					
					switch (type)
					{
						case VOICEFX_FOR_RECORDING:
							device.recordingVoiceFxPreset = presets.getValue();
							dispatchCallback(ConsoleCallbackMethod.onUpdateSelection, null);
							break;
						case VOICEFX_FOR_MEGAPHONE:
							device.megaphoneVoiceFxPreset = presets.getValue();
							dispatchCallback(ConsoleCallbackMethod.onUpdateSelection, null);
							break;
						default:
							Log.error("SbxAppLogic.SbxSppCommandManager", "[audioPresetCallback] - Unknown Type in callback: " + type.name());
							break;
					}
					break;
				
				// The supported-preset reply is accepted without being stored or dispatched.
				case GET_SUPPORTED_PRESETS:
					break;
				
				default:
					Log.error("SbxAppLogic.SbxSppCommandManager", "[audioPresetCallback] - Unknown Operation in callback: " + opt.name());
					break;
			}
		}
	}

	/**
	 * Only logs; an obsolete ack has no effect on state.
	 */
	private static void obsoleteAckCallback(int cmdId, int status)
	{
		Log.debug("SbxAppLogic.SbxSppCommandManager", "obsoleteAckCallback in thread - " + Thread.currentThread().getId() + ", cmdId - " + String.format("0x%02X", cmdId) + ", status - " + status);
	}
	
	private static void pendingAckCallback(int cmdId, int status, int timeToLive)
	{
		Log.debug("SbxAppLogic.SbxSppCommandManager", "pendingAckCallback in thread - " + Thread.currentThread().getId() + ", cmdId - " + String.format("0x%02X", cmdId) + ", status - " + status + ", wait time - " + timeToLive);
	}

	private static void profileInfoRecFirstCallback(int total, int index, int type, boolean isDefault, int subtype, boolean isAutoSave, boolean isUpdatable, int numParams, boolean isCustomizable)
	{
		Log.debug("SbxAppLogic.SbxSppCommandManager", "profileInfoRecFirstCallback total - " + total + ", index - " + index + ", type - " + type + ", isDefault - " + isDefault + ", subtype - " + subtype + ", isAutoSave - " + isAutoSave + ", isUpdatable - " + isUpdatable + ", numParams - " + numParams + ", isCustomizable - " + isCustomizable);
	}

	private static void profileInfoRestCallback(int index, int type, boolean isDefault, int subtype, boolean isAutoSave, boolean isUpdatable, int numParams, boolean isCustomizable)
	{
		Log.debug("SbxAppLogic.SbxSppCommandManager", "profileInfoRecRestCallback index - " + index + ", type - " + type + ", isDefault - " + isDefault + ", subtype - " + subtype + ", isAutoSave - " + isAutoSave + ", isUpdatable - " + isUpdatable + ", numParams - " + numParams + ", isCustomizable - " + isCustomizable);
	}

	public static synchronized void requestStatus2()
	{
		if (handler != null)
		{
			handler.removeMessages(55);
			handler.sendEmptyMessage(55);
		}
	}

	public static synchronized void setValue(int value)
	{
		if (handler != null)
		{
			Object[] obj = new Object[]{value};
			handler.removeMessages(139);
			// Posted at the front of the queue, so this value goes out before any commands already
			// waiting.
			handler.sendMessageAtFrontOfQueue(handler.obtainMessage(139, obj));
			
			// Same payload-size check as isDeviceModeAvailable, run after the value has been
			// queued.
			if (handler.hasMessages(7)
				|| deviceVersion <= 16)
			{
				restoreMaxPls();
			}
		}
	}

	public static synchronized void setValuePair(int value1, int value2)
	{
		if (handler != null)
		{
			Object[] obj = new Object[]{value1, value2};
			handler.sendMessage(handler.obtainMessage(167, obj));
		}
	}

	public static synchronized void getLevel()
	{
		if (handler != null)
		{
			// The level query is sent as an audio prompt SUPPORT_AUDIO_PROMPT request under
			// message 94.
			Object[] obj = new Object[]{AudioPrompt.OPERATIONS.SUPPORT_AUDIO_PROMPT.getCode()};
			handler.removeMessages(94);
			handler.sendMessage(handler.obtainMessage(94, obj));
		}
	}
	private static void handleMegaphoneCallback(CtProtocolMgrCallbackWrapper wrapper)
	{
		Log.debug("SbxAppLogic.SbxSppCommandManager", "[megaphoneCtrlCallback]");
		
		if (checkConnectionValid())
		{
			Bundle eventBundle = new Bundle();
			Megaphone.OPERATIONS opt = (Megaphone.OPERATIONS)wrapper.getArgument(1);
			switch (opt)
			{
				case GET_SHORTCUT_PRESET:
					AudioPreset.PRESETS presets = (AudioPreset.PRESETS)wrapper.getArgument(2);
					device.megaphoneShortcutPreset = presets.getValue();
					
					dispatchCallback(ConsoleCallbackMethod.onUpdateSettings, null);
					break;
				
				case QUERY_FIRMWARE_VERSION:
					// Arguments 2 to 4 must be Integer. The string is built as
					// versionLsb.versionMsb(two digits).revision, for example 1, 5, 3 gives
					// "1.05.3".
					int versionLsb = ((Integer)wrapper.getArgument(2)).intValue();
					int versionMsb = ((Integer)wrapper.getArgument(3)).intValue();
					int revision = ((Integer)wrapper.getArgument(4)).intValue();
					
					String deviceFWStr = String.format("%d.%02d.%d", versionLsb, versionMsb, revision);
					
					//set to device
					device.firmwareVersion = deviceFWStr;
					dispatchCallback(ConsoleCallbackMethod.onUpdateFirmwareInfo, null);
					break;
				
				default:
					Log.error("SbxAppLogic.SbxSppCommandManager", "[megaphoneCtrlCallback] - Unknown Operation in callback: " + opt.name());
					break;
			}
		}
	}

	public static synchronized void setLevel(int level)
	{
		if (handler != null)
		{
			Object[] obj = new Object[]{level};
			handler.removeMessages(148);
			handler.sendMessage(handler.obtainMessage(148, obj));
		}
	}

	public static synchronized void setLevelPair(int level1, int level2)
	{
		if (handler != null)
		{
			Object[] obj = new Object[]{level1, level2};
			handler.sendMessage(handler.obtainMessage(171, obj));
		}
	}

	private static void handleRelayMsgCallback(CtProtocolMgrCallbackWrapper wrapper)
	{
		Log.debug("SbxAppLogic.SbxSppCommandManager", "[relayMsgCtrlCallback]");
		
		if (checkConnectionValid())
		{
			Bundle eventBundle = new Bundle();
			RelayMsg.OPERATIONS opt = (RelayMsg.OPERATIONS)wrapper.getArgument(1);
			switch (opt)
			{
				case ACKNOWLEDGE:
					// Only clears the flag; this callback dispatches nothing for an
					// acknowledgement.
					awaitingAck = false;
					break;

				case GET_MEGAPHONE_REVERB_PROFILE:
					int enable = ((Integer)wrapper.getArgument(2)).intValue();
					int dryAmount = ((Integer)wrapper.getArgument(3)).intValue();
					int wetAmount = ((Integer)wrapper.getArgument(4)).intValue();
					int roomSize = ((Integer)wrapper.getArgument(5)).intValue();
					int panning = ((Integer)wrapper.getArgument(6)).intValue();

					// A negative enable value means the profile is not applied: stored reverb
					// settings stay as they were, yet the selection update is still dispatched.
					if (enable >= 0)
					{
						// Any non-zero enable value counts as enabled.
						device.megaphoneReverbEnabled = enable == 0?false:true;
						device.megaphoneReverbDryAmount = dryAmount;
						device.megaphoneReverbWetAmount = wetAmount;
						device.megaphoneReverbRoomSize = roomSize;
						device.megaphoneReverbPanning = panning;
					}
					
					dispatchCallback(ConsoleCallbackMethod.onUpdateSelection, null);
					break;
				
				default:
					Log.error("SbxAppLogic.SbxSppCommandManager", "[relayMsgCtrlCallback] - Unknown Operation in callback: " + opt.name());
					break;
			}
		}
	}
	public static synchronized void requestPreset()
	{
		if (handler != null)
		{
			handler.removeMessages(100);
			// Sent at the front of the queue, with any earlier 100 removed, so one preset request
			// goes out ahead of waiting commands.
			handler.sendMessageAtFrontOfQueue(handler.obtainMessage(100));
		}
	}

	public static synchronized void setPreset(int preset)
	{
		if (handler != null)
		{
			Object[] obj = new Object[]{preset};
			handler.removeMessages(151);
			handler.sendMessage(handler.obtainMessage(151, obj));
		}
	}

	public static synchronized void setPresetPair(int preset1, int preset2)
	{
		if (handler != null)
		{
			Object[] obj = new Object[]{preset1, preset2};
			handler.sendMessage(handler.obtainMessage(174, obj));
		}
	}

	public static synchronized void requestReset()
	{
		if (handler != null)
		{
			handler.removeMessages(101);

			// At the front of the queue: the reset is sent ahead of commands already queued, which
			// are still sent after it.
			handler.sendMessageAtFrontOfQueue(handler.obtainMessage(101));
		}
	}

	public static synchronized void setMode(int mode)
	{
		if (handler != null)
		{
			Object[] obj = new Object[]{mode};
			handler.removeMessages(149);
			// Front of queue with earlier 149 removed, so only the latest mode is sent, ahead of
			// other pending commands.
			handler.sendMessageAtFrontOfQueue(handler.obtainMessage(149, obj));
		}
	}

	public static synchronized void setModePair(int mode1, int mode2)
	{
		if (handler != null)
		{
			Object[] obj = new Object[]{mode1, mode2};
			// Pair setters do not remove earlier messages; every pair queued is sent.
			handler.sendMessage(handler.obtainMessage(185, obj));
		}
	}

	public static synchronized void requestRefresh2()
	{
		if (handler != null)
		{
			handler.removeMessages(95);
			// A null obj is sent, so the handler for 95 must not expect an argument array.
			handler.sendMessageAtFrontOfQueue(handler.obtainMessage(95, null));
			
			if (handler.hasMessages(7)
			    || deviceVersion <= 16)
			{
				restoreMaxPls();
			}
		}
	}
}
