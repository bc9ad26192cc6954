package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.os.Bundle;
import android.os.Handler;
import com.fennolor.lib.protocolmgr.CtProtocolMgrCallbackWrapper;
import com.fennolor.lib.protocolmgr.definitions.DtsControl;
import com.fennolor.lib.protocolmgr.definitions.SpeakerAddons;
import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import java.util.ArrayList;

public class SbxSppCommandManager {

    public static boolean addonsInstalling;
    private static boolean awaitingAck;
    private static SbxDevice device = null;

    public static Handler handler;

    public static int DEFAULT_MESSAGE_ID = 0x41;

    public static int stateIdle = 0;
    public static int MODE_THREE = 3;

    public static int ACTION_ENABLE = 1;
    public static int ACTION_DISABLE = 2;

    /**
     * Converts speaker-addon protocol replies into device state and onUpdateAddons callbacks.
     * Argument 1 holds the operation, and the arguments from 2 on depend on it. Nothing is done
     * when the connection check fails.
     */
    private static void handleSpeakerAddonsCallback(CtProtocolMgrCallbackWrapper callback) {
        Log.debug("SbxAppLogic.SbxSppCommandManager", "[speakerAddonsCtrlCallback]");

        if (!checkConnectionValid()) {
            return;
        }

        Bundle data = new Bundle();

        SpeakerAddons.OPERATIONS operation = (SpeakerAddons.OPERATIONS) callback.getArgument(1);
        switch (operation) {

            case GET_SPEAKER_ADDONS_LIST: {
                ArrayList<SpeakerAddons> _speakerAddons = (ArrayList<SpeakerAddons>) callback.getArgument(2);

                // The list is rebuilt under its own lock so readers synchronized on it never see
                // it half-cleared; null entries from the reply are skipped.
                synchronized (device.speakerAddons) {
                    device.speakerAddons.clear();
                    SpeakerAddons temp = null;
                    for (int i = 0; i < _speakerAddons.size(); i++) {
                        temp = _speakerAddons.get(i);
                        if (temp != null) {
                            device.speakerAddons.add(temp);
                        }
                    }
                }

                // Kind 0 means the addon list was refreshed, and listeners read the new list from
                // the device.
                dispatchCallback(ConsoleCallbackMethod.onUpdateAddons,
                        new CallbackData().add(0).add(0).add(0).add(null));
                break;
            }

            // The incoming addon is read for its appId inside the loop, so a reply with a null
            // addon fails only when the stored list holds a non-null entry.
            case GET_SPEAKER_ADDONS: {
                SpeakerAddons.TYPES type = (SpeakerAddons.TYPES) callback.getArgument(2);
                SpeakerAddons _speakerAddon = (SpeakerAddons) callback.getArgument(3);

                synchronized (device.speakerAddons) {
                    SpeakerAddons temp = null;
                    for (int i = 0; i < device.speakerAddons.size(); i++) {
                        temp = device.speakerAddons.get(i);
                        if (temp != null) {
                            // Only the first stored addon with a matching appId is updated, and
                            // the break then leaves the loop; if none matches, no callback is
                            // dispatched.
                            if (temp.appId == _speakerAddon.appId) {

                                // A manifest reply replaces only the manifest, while a packed-file
                                // reply replaces both the packed data and the manifest; each is
                                // announced with its own kind, 1 or 2.
                                if (type == SpeakerAddons.TYPES.MANIFEST) {
                                    // manifest
                                    temp.manifest = _speakerAddon.manifest;

                                    dispatchCallback(ConsoleCallbackMethod.onUpdateAddons,
                                            new CallbackData().add(1)
                                                    .add(0).add(0).add(null));

                                } else if (type == SpeakerAddons.TYPES.PACKED_FILE) {
                                    // file
                                    temp.packedData = _speakerAddon.packedData;
                                    temp.manifest = _speakerAddon.manifest;

                                    dispatchCallback(ConsoleCallbackMethod.onUpdateAddons,
                                            new CallbackData().add(2)
                                                    .add(0).add(0).add(null));
                                }

                                break;
                            }
                        }
                    }
                }
                break;
            }

            case INSTALL_SPEAKER_ADDONS: {
                // Any install reply clears the pending-ack flag, whatever its status, before the
                // status is examined.
                awaitingAck = false;
                int status = (Integer) callback.getArgument(2);

                Log.debug("SbxAppLogic.SbxSppCommandManager", "[speakerAddonsCtrlCallback] INSTALL_SPEAKER_ADDONS status - " + String.format("0x%02X", status));

                // Install status codes are grouped into result kinds 6, 7 and 8 for
                // onUpdateAddons, and the raw status travels as the second value so listeners can
                // tell codes apart.
                switch (status) {
                    case 0x9A:
                    case 0x9D:
                        dispatchCallback(ConsoleCallbackMethod.onUpdateAddons,
                                new CallbackData().add(6).add(status).add(0).add(null));
                        break;

                    case 0x9B:
                    case 0x9C:
                    case 0x94:
                        dispatchCallback(ConsoleCallbackMethod.onUpdateAddons,
                                new CallbackData().add(7).add(status).add(0).add(null));
                        break;

                    case 0x95:
                    case 0x96:
                        dispatchCallback(ConsoleCallbackMethod.onUpdateAddons,
                                new CallbackData().add(8).add(status).add(0).add(null));
                        break;

                    // Any other status above 0x90 is reported as kind 8, the same as 0x95 and
                    // 0x96; a status of 0x90 or below dispatches nothing.
                    default:
                        if (status > 0x90) {
                            dispatchCallback(ConsoleCallbackMethod.onUpdateAddons,
                                    new CallbackData().add(8).add(status).add(0).add(null));
                        }
                        break;
                }
                break;
            }

            case GET_SPEAKER_ADDONS_MEM_INFO: {

                int usedSize = (Integer) callback.getArgument(2);
                int maxMemorySize = (Integer) callback.getArgument(3);

                // Stores used and maximum memory on the device before dispatching, so listeners
                // that read the device see the same numbers as the callback, which sends them as
                // kind 3.
                device.addonsUsedSize = usedSize;
                device.addonsMaxMemorySize = maxMemorySize;

                dispatchCallback(ConsoleCallbackMethod.onUpdateAddons,
                        new CallbackData().add(3)
                                .add(usedSize).add(maxMemorySize).add(null));
                break;
            }

            case POST_SPEAKER_ADDONS_DATA: {
                int packSequence = (Integer) callback.getArgument(2);
                int packNumber = (Integer) callback.getArgument(3);
                int appId = (Integer) callback.getArgument(4);
                int actionId = (Integer) callback.getArgument(5);
                byte[] message = (byte[]) callback.getArgument(6);

                // Post-data replies go to their own callback method and keep all five reply
                // fields, including the raw message bytes.
                dispatchCallback(ConsoleCallbackMethod.onUpdateAddonsPostData,
                        new CallbackData().add(packSequence).add(packNumber).add(appId).add(actionId).add(message));

                break;
            }

            case GET_ACTIVE_SPEAKER_ADDONS: {
                int id = (Integer) callback.getArgument(2);
                Log.debug("SbxAppLogic.SbxSppCommandManager", "[speakerAddonsCtrlCallback] active addon id - " + id);

                // The active addon id is reported as kind 4 and the status mask below as kind 5;
                // both are stored on the device before the callback.
                device.activeAddonId = id;
                dispatchCallback(ConsoleCallbackMethod.onUpdateAddons,
                        new CallbackData().add(4)
                                .add(id).add(0).add(null));
                break;
            }

            case GET_SPEAKER_ADDONS_STATUS: {
                int statusMask = (Integer) callback.getArgument(2);
                Log.debug("SbxAppLogic.SbxSppCommandManager", "[speakerAddonsCtrlCallback] active addon statusMask - " + statusMask);

                device.addonsStatusMask = statusMask;
                dispatchCallback(ConsoleCallbackMethod.onUpdateAddons,
                        new CallbackData().add(5)
                                .add(statusMask).add(0).add(null));
                break;
            }

            default: {
                Log.verbose("SbxAppLogic.SbxSppCommandManager", "[speakerAddonsCtrlCallback] - Unknown Speaker Addons Operation in callback: " + operation.name());
                break;
            }
        }
    }

    /**
     * Clears any pending message 58 first, so the cancel message with argument 3 is not queued
     * behind an earlier request. The installing flag is cleared only when a handler exists.
     */
    public static synchronized void cancelSpeakerAddonsInstall() {
        if (handler != null) {
            handler.removeMessages(58);
            handler.sendMessage(handler.obtainMessage(58, 3, 0));
            addonsInstalling = false;
            Log.debug("SbxAppLogic.SbxSppCommandManager", "[installSpeakerAddonsCancel] cancel.");
        }
    }

    /***
     * Queues a SET_VIRTUALIZATION_MODE command.
     *
     * @param value the virtualization mode
     */
    public static synchronized void setVirtualizationMode(int value) {
        // Does nothing when no handler is set; the request is not kept for later.
        if (handler != null) {
            // The message carries the DTS operation code followed by the mode value, in that
            // order.
            Object[] params = new Object[]{DtsControl.OPERATIONS.SET_VIRTUALIZATION_MODE.getCode(), value};
            handler.sendMessage(handler.obtainMessage(250, params));
        }
    }

    // Each addon id has its own message, so only the latest request per addon stays queued
    public static synchronized void postAddonMessage(int actionId, int addonId) {
        if (handler != null) {
            Object[] params = new Object[]{actionId, addonId};

            // Addon ids 0-3 map to messages 204-207 and ids 6-9 to 208-211, so an id of 7 replaces
            // any pending 209 before queueing a new one.
            switch (addonId) {
                case 0:
                    handler.removeMessages(204);
                    handler.sendMessage(handler.obtainMessage(204, params));
                    break;

                case 1:
                    handler.removeMessages(205);
                    handler.sendMessage(handler.obtainMessage(205, params));
                    break;

                case 2:
                    handler.removeMessages(206);
                    handler.sendMessage(handler.obtainMessage(206, params));
                    break;

                case 3:
                    handler.removeMessages(207);
                    handler.sendMessage(handler.obtainMessage(207, params));
                    break;

                // Addon ids 4 and 5 are dropped here: nothing is queued for them, not even the
                // generic message.
                case 4:
                case 5:
                    break;

                case 6:
                    handler.removeMessages(208);
                    handler.sendMessage(handler.obtainMessage(208, params));
                    break;

                case 7:
                    handler.removeMessages(209);
                    handler.sendMessage(handler.obtainMessage(209, params));
                    break;

                case 8:
                    handler.removeMessages(210);
                    handler.sendMessage(handler.obtainMessage(210, params));
                    break;

                case 9:
                    handler.removeMessages(211);
                    handler.sendMessage(handler.obtainMessage(211, params));
                    break;

                // Ids outside 0-9 share message 88 and are not de-duplicated, so repeated requests
                // for such ids all stay queued.
                default:
                    handler.sendMessage(handler.obtainMessage(88, params));
                    break;
            }
        }
    }

}
