/*
 * Builds the byte packets for module 154, which list, query, activate, reorder, uninstall, install
 * and post data for speaker add-ons. Every packet starts with the three-byte header from
 * writeHeader, and most then carry an operation code from SpeakerAddons.OPERATIONS followed by
 * little-endian fields. ID lists that may not fit in one packet are split by window size into a
 * list of packets. Install and data-post transfers instead produce one packet per call, and the
 * static dataOffset remembers how far into the byte array the previous call got. A START call
 * resets that position, DATA calls follow, and once the array is used up a DATA call returns null
 * and resets the position again.
 */
package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.SpeakerAddons;
import com.fennolor.lib.utility.CtUtilityLogger;
import com.fennolor.lib.utility.CtUtilityMurmurHash3;

import java.util.ArrayList;

/**
 *
 * <p>This is class for encoding speaker addons packets
 */
public class EncodeSpeakerAddons {
    /**
     * Read position into the array being streamed, shared by encodePostData and encodeInstall. It
     * persists between calls, so two interleaved transfers would share one position. It is set
     * back to zero on START, on CANCEL and when a DATA call finds no bytes left.
     */
    private static int dataOffset = 0;

    /**
     *  This function encodes the uninstall packets for the given speaker addons.
     */
    static ArrayList<byte[]> encodeUninstall(CtProtocolMgr async, ArrayList<SpeakerAddons> spkAddonsList) {
        // Splits the app IDs into as many uninstall packets as the window allows. Each packet
        // carries the operation code, the count of IDs in that packet, then four bytes per ID. An
        // empty list gives an empty result.
        CtUtilityLogger.d("CtProtocolMgr.EncodeSpeakerAddons", "uninstallSpeakerAddons() - spkAddonsList size: " + spkAddonsList.size());

        ArrayList<byte[]> packetArrayList = new ArrayList<>();
        byte[] packet = null;
        // This is integer division, so floor changes nothing, and two payload bytes go to the
        // operation and the count. With a window of 255 or more, (255 - 2) / 4 = 63 IDs, giving a
        // payload of 2 + 252 = 254, which fits the one-byte length field.
        int maxAppsPerPkt = (int)Math.floor((Math.min(async.getWindow(), 0xFF) - 2) / 4);
        int queuedApps = 0;
        int appsInPkt = 0;
        int numToWrite = 0;
        int offset = 0;

        for (SpeakerAddons spkAddon : spkAddonsList) {
            if (appsInPkt == 0) {
                // Each packet is sized for the IDs still unsent. With 70 IDs and a cap of 63, the
                // first packet holds 63 and the second holds 7, so the last packet is not padded.
                numToWrite = (spkAddonsList.size() - queuedApps > maxAppsPerPkt) ? maxAppsPerPkt : spkAddonsList.size() - queuedApps;
                int payloadSize = 2 + (numToWrite * 4);
                packet = new byte[payloadSize + 3];
                writeHeader(packet, 154, payloadSize);

                offset = 3;
                packet[offset] = (byte) SpeakerAddons.OPERATIONS.UNINSTALL_SPEAKER_ADDONS.getCode();
                offset += 1;
                packet[offset] = (byte) numToWrite;
                offset += 1;
            }

            // Each app ID goes out little-endian, lowest byte first.
            packet[offset] = (byte) (spkAddon.appId & 0xFF);
            offset += 1;
            packet[offset] = (byte) ((spkAddon.appId >> 8) & 0xFF);
            offset += 1;
            packet[offset] = (byte) ((spkAddon.appId >> 16) & 0xFF);
            offset += 1;
            packet[offset] = (byte) ((spkAddon.appId >> 24) & 0xFF);
            offset += 1;

            queuedApps += 1;
            appsInPkt += 1;
            // A packet is added only once it is full or the last ID has been written. Setting
            // appsInPkt back to 0 then makes the next iteration allocate a new packet.
            if (queuedApps != spkAddonsList.size() && appsInPkt != maxAppsPerPkt) {
                continue;
            } else {
                packetArrayList.add(packet);
                appsInPkt = 0;
            }
        }

        return packetArrayList;
    }

    /**
     * Fills the three header bytes: the constant 90, the module number and the payload length.
     * Callers size the array as payloadSize + 3, so the payload starts at index 3.
     */
    private static void writeHeader(byte[] packet, int module, int payloadSize) {
        packet[0] = 90;
        packet[1] = (byte) module;
        // Only the low 8 bits of the payload size are kept, which is why every chunked write below
        // keeps its payload within 0xFF bytes.
        packet[2] = (byte) payloadSize;
    }

    /**
     * The single-byte payload holds only the GET_SPEAKER_ADDONS_LIST operation code.
     */
    static byte[] clear() {
        byte[] packet = new byte[3 + 1];
        writeHeader(packet, 154, 1);
        int offset = 3;
        packet[offset] = (byte) SpeakerAddons.OPERATIONS.GET_SPEAKER_ADDONS_LIST.getCode();

        return packet;
    }

    /**
     * This function sets the active speaker addon.
     */
    static byte[] addonById(int appId) {
        // The packet is 8 bytes: 3 header bytes, one operation byte and the app ID as four
        // little-endian bytes, so the payload is 5.
        byte[] packet = new byte[8];
        int payloadSize = 5;
        writeHeader(packet, 154, payloadSize);

        int offset = 3;
        packet[offset] = (byte) SpeakerAddons.OPERATIONS.SET_ACTIVE_SPEAKER_ADDONS.getCode();
        offset += 1;
        packet[offset] = (byte) (appId & 0xFF);
        offset += 1;
        packet[offset] = (byte) ((appId >> 8) & 0xFF);
        offset += 1;
        packet[offset] = (byte) ((appId >> 16) & 0xFF);
        offset += 1;
        packet[offset] = (byte) ((appId >> 24) & 0xFF);
        offset += 1;

        return packet;
    }

    /**
     * This function requests speaker addon information.
     */
    static byte[] encodeGet(int getType, int appId, int offset) {
        // The packet is 13 bytes: the header, the operation, getType as one byte with higher bits
        // dropped, then the app ID and the offset argument, each as four little-endian bytes, for
        // a 10-byte payload.
        byte[] packet = new byte[13];
        int payloadSize = 10;
        writeHeader(packet, 154, payloadSize);
        // _offset is the write cursor, kept apart from the offset parameter, which is a value
        // written into the packet.
        int _offset = 3;
        packet[_offset] = (byte) SpeakerAddons.OPERATIONS.GET_SPEAKER_ADDONS.getCode();
        _offset += 1;

        packet[_offset] = (byte) getType;
        _offset += 1;

        packet[_offset] = (byte) (appId & 0xFF);
        _offset += 1;
        packet[_offset] = (byte) ((appId >> 8) & 0xFF);
        _offset += 1;
        packet[_offset] = (byte) ((appId >> 16) & 0xFF);
        _offset += 1;
        packet[_offset] = (byte) ((appId >> 24) & 0xFF);
        _offset += 1;

        packet[_offset] = (byte) (offset & 0xFF);
        _offset += 1;
        packet[_offset] = (byte) ((offset >> 8) & 0xFF);
        _offset += 1;
        packet[_offset] = (byte) ((offset >> 16) & 0xFF);
        _offset += 1;
        packet[_offset] = (byte) ((offset >> 24) & 0xFF);

        return packet;
    }

    /**
     * This function encodes the next chunk of data posted for a speaker addon.
     */
    static byte[] encodePostData(CtProtocolMgr async, int postType, int appId, int limit, int page, byte[] data) {
        // START (postType 1) resets dataOffset and sends a header plus the first chunk; DATA (2)
        // sends the next chunk; any other postType, or null data, returns null. The same data
        // array must be passed to every call of a transfer, because only the offset is remembered
        // between calls.
        byte[] packet = null;

        CtUtilityLogger.d("CtProtocolMgr.EncodeSpeakerAddons", "postSpeakerAddonsData() - action: " + postType);

        if (postType == 1) {  // START
            if (data != null) {
                // Resetting here means a new START always begins at byte 0, even if an earlier
                // transfer was left unfinished.
                resetDataOffset();
                int maxSize = async.getWindow() - 3 - 9;
                // The START chunk needs 12 header bytes in its payload, so the chunk is capped at
                // 0xFF - 12 = 243 bytes to keep the payload within one length byte. A smaller
                // window lowers the cap to window - 12.
                int writeSize = (maxSize > 0xFF - 12) ? 0xFF - 12 : maxSize;
                // Clamps the chunk to the bytes that remain; with 300 bytes and a 0xF3 cap the
                // chunks are 243, then 57.
                writeSize = ((dataOffset + writeSize) > data.length) ? (data.length - dataOffset) : writeSize;
                int payloadSize = 12 + writeSize;
                packet = new byte[payloadSize + 3];
                writeHeader(packet, 154, payloadSize);
                int offset = 3;

                packet[offset] = (byte) SpeakerAddons.OPERATIONS.POST_SPEAKER_ADDONS_DATA.getCode();
                offset += 1;

                // The flag is 0x80 when bytes remain after this chunk and 0x81 when this chunk
                // reaches the end of data.
                packet[offset] = (dataOffset + writeSize < data.length) ? (byte) 0x80 : (byte) 0x81;
                offset += 1;

                packet[offset] = (byte) (appId & 0xFF);
                offset += 1;
                packet[offset] = (byte) ((appId >> 8) & 0xFF);
                offset += 1;
                packet[offset] = (byte) ((appId >> 16) & 0xFF);
                offset += 1;
                packet[offset] = (byte) ((appId >> 24) & 0xFF);
                offset += 1;

                // limit is written as two bytes and page as one, so higher bits of either are
                // dropped.
                packet[offset] = (byte) (limit & 0xFF);
                offset += 1;
                packet[offset] = (byte) ((limit >> 8) & 0xFF);
                offset += 1;
                packet[offset] = (byte) page;
                offset += 1;

                // The total data length goes out as two bytes, carrying the low 16 bits of
                // data.length.
                packet[offset] = (byte) (data.length & 0xFF);
                offset += 1;
                packet[offset] = (byte) ((data.length >> 8) & 0xFF);
                offset += 1;

                packet[offset] = (byte) writeSize;
                offset += 1;

                System.arraycopy(data, dataOffset, packet, offset, writeSize);
                offset += writeSize;

                // Advancing the shared offset is what lets the next DATA call continue from here.
                dataOffset += writeSize;
            }
        } else if (postType == 2) {
            if (data != null) {
                // Continuation chunks carry only the operation, flag and length bytes, so the cap
                // is 0xFF - 3 = 252 bytes, or window - 3 if that is smaller.
                int maxSize = async.getWindow() - 3;
                int writeSize = (maxSize > 0xFF - 3) ? 0xFF - 3 : maxSize;
                writeSize = ((dataOffset + writeSize) > data.length) ? (data.length - dataOffset) : writeSize;
                // Once dataOffset has reached data.length, writeSize is 0. The call then returns
                // null and resets the offset.
                if (writeSize > 0) {
                    int payloadSize = 3 + writeSize;
                    packet = new byte[payloadSize + 3];
                    writeHeader(packet, 154, payloadSize);
                    int offset = 3;

                    packet[offset] = (byte) SpeakerAddons.OPERATIONS.POST_SPEAKER_ADDONS_DATA.getCode();
                    offset += 1;

                    packet[offset] = (dataOffset + writeSize < data.length) ? (byte) 0x80 : (byte) 0x81;
                    offset += 1;

                    packet[offset] = (byte) writeSize;
                    offset += 1;

                    System.arraycopy(data, dataOffset, packet, offset, writeSize);
                    offset += writeSize;

                    dataOffset += writeSize;
                } else {
                    packet = null;
                    resetDataOffset();
                }
            }
        } else {
            // An unknown postType builds no packet and leaves dataOffset as it was.
            packet = null;
        }

        return packet;
    }

    /**
     * This function encodes the packets for installing a speaker addon.
     * It also starts and sets up the item being installed.
     *
     * @param installType <b>START</b> This sends the data size, checksum and app ID to prepare the speaker to receive the binary data &amp; manifest.<br>
     *                    <b>DATA</b> This sends the binary data &amp; manifest.<br>
     *                    <b>CANCEL</b> This signals the speaker to cancel the downloading of data &amp; manifest.<br>
     * @param type        <b>MANIFEST</b> The manifest file<br>
     *                    <b>PACKED_FILE</b> The packed file
     * @param spkAddonsObj Object speaker add-ons object
     */
    static byte[] encodeInstall(CtProtocolMgr async, int installType, int type, SpeakerAddons spkAddonsObj) {
        // START (1) checks the chosen array, hashes it and sends its size and checksum without any
        // data. DATA (2) sends the next chunk of that array, and CANCEL (3) sends a two-byte abort
        // packet; other values return null. A null spkAddonsObj in START or DATA also returns null
        // without touching dataOffset.
        byte[] packet = null;

        CtUtilityLogger.d("CtProtocolMgr.EncodeSpeakerAddons", "installSpeakerAddons() - action: " + installType);

        if (installType == 1) {  // START
            int checksum = 0;
            int dataSize = 0;
            if (spkAddonsObj != null) {
                byte[] data;
                // type selects the manifest or the packed data. An empty array, or any other type,
                // returns null before any state changes.
                SpeakerAddons.TYPES typeEnum = SpeakerAddons.TYPES.fromCode(type);
                switch (typeEnum) {
                    case MANIFEST:
                        if (spkAddonsObj.manifest.length != 0) {
                            data = spkAddonsObj.manifest;
                            dataSize = data.length;
                            // MurmurHash3 is computed over all dataSize bytes and sent below as
                            // four little-endian bytes.
                            checksum = CtUtilityMurmurHash3.murmurHash3(data, dataSize);
                            CtUtilityLogger.d("CtProtocolMgr.EncodeSpeakerAddons", "installSpeakerAddons() - checksum: " + checksum);
                        } else {
                            return packet;
                        }
                        break;
                    case PACKED_FILE:
                        if (spkAddonsObj.packedData.length != 0) {
                            data = spkAddonsObj.packedData;
                            dataSize = data.length;
                            checksum = CtUtilityMurmurHash3.murmurHash3(data, dataSize);
                            CtUtilityLogger.d("CtProtocolMgr.EncodeSpeakerAddons", "installSpeakerAddons() - checksum: " + checksum);
                        } else {
                            return packet;
                        }
                        break;
                    default:
                        return packet;
                }
                // The offset and the shared progress fields are cleared only after the array has
                // been checked, so the DATA calls that follow start at byte 0 and progress
                // restarts from zero.
                resetDataOffset();

                SpeakerAddons.progress = 0.0f;
                SpeakerAddons.totalSize = 0;

                // The payload is the operation, type, 4-byte app ID, 4-byte size and 4-byte
                // checksum: 1 + 1 + 4 + 4 + 4 = 14.
                int payloadSize = 14;
                packet = new byte[payloadSize + 3];
                writeHeader(packet, 154, payloadSize);
                int offset = 3;

                packet[offset] = (byte) SpeakerAddons.OPERATIONS.INSTALL_SPEAKER_ADDONS.getCode();
                offset += 1;

                packet[offset] = (byte) type;
                offset += 1;

                packet[offset] = (byte) (spkAddonsObj.appId & 0xFF);
                offset += 1;
                packet[offset] = (byte) ((spkAddonsObj.appId >> 8) & 0xFF);
                offset += 1;
                packet[offset] = (byte) ((spkAddonsObj.appId >> 16) & 0xFF);
                offset += 1;
                packet[offset] = (byte) ((spkAddonsObj.appId >> 24) & 0xFF);
                offset += 1;

                packet[offset] = (byte) (dataSize & 0xFF);
                offset += 1;
                packet[offset] = (byte) ((dataSize >> 8) & 0xFF);
                offset += 1;
                packet[offset] = (byte) ((dataSize >> 16) & 0xFF);
                offset += 1;
                packet[offset] = (byte) ((dataSize >> 24) & 0xFF);
                offset += 1;

                packet[offset] = (byte) (checksum & 0xFF);
                offset += 1;
                packet[offset] = (byte) ((checksum >> 8) & 0xFF);
                offset += 1;
                packet[offset] = (byte) ((checksum >> 16) & 0xFF);
                offset += 1;
                packet[offset] = (byte) ((checksum >> 24) & 0xFF);
                offset += 1;
            }
        } else if (installType == 2) {
            if (spkAddonsObj != null) {
                byte[] data;
                SpeakerAddons.TYPES typeEnum = SpeakerAddons.TYPES.fromCode(type);
                switch (typeEnum) {
                    case MANIFEST:
                        if (spkAddonsObj.manifest.length != 0) {
                            data = spkAddonsObj.manifest;
                        } else {
                            return packet;
                        }
                        break;
                    case PACKED_FILE:
                        if (spkAddonsObj.packedData.length != 0) {
                            data = spkAddonsObj.packedData;
                        } else {
                            return packet;
                        }
                        break;
                    default:
                        return packet;
                }

                // Install chunks carry only a flag byte and a length byte, so the cap is 0xFD =
                // 253 bytes, giving a payload of 2 + 253 = 255. A smaller window lowers the cap to
                // window - 2.
                int maxSize = async.getWindow() - 2;
                int writeSize = (maxSize > 0xFD) ? 0xFD : maxSize;
                writeSize = ((dataOffset + writeSize) > data.length) ? (data.length - dataOffset) : writeSize;
                if (writeSize > 0) {
                    int payloadSize = 2 + writeSize;
                    packet = new byte[payloadSize + 3];
                    writeHeader(packet, 154, payloadSize);
                    int offset = 3;

                    // No operation code precedes the flag in install data chunks. 0x80 means more
                    // bytes follow, and 0x81 marks the final chunk.
                    packet[offset] = (dataOffset + writeSize < data.length) ? (byte) 0x80 : (byte) 0x81;
                    offset += 1;

                    packet[offset] = (byte) writeSize;
                    offset += 1;

                    System.arraycopy(data, dataOffset, packet, offset, writeSize);
                    offset += writeSize;

                    // Progress is computed after advancing the offset. For a 1000-byte manifest,
                    // the first 253-byte chunk gives 100 * 253 / 1000 = 25.3 percent, and the last
                    // chunk gives 100.
                    dataOffset += writeSize;

                    // transfer progress in percent and total size of the data being sent
                    SpeakerAddons.progress = 100.0f * dataOffset / data.length;
                    SpeakerAddons.totalSize = data.length;
                } else {
                    // When all bytes have been sent, a further DATA call returns null and resets
                    // the offset, while progress stays at 100.
                    packet = null;
                    resetDataOffset();
                }
            }
        } else if (installType == 3) {
            // Cancel resets the offset so a later DATA call does not resume mid-array; it does not
            // need spkAddonsObj.
            resetDataOffset();

            int payloadSize = 2;
            packet = new byte[payloadSize + 3];
            writeHeader(packet, 154, payloadSize);
            int offset = 3;

            // 0x82 sits where data chunks put their 0x80 or 0x81 flag, and it is followed by a
            // zero length byte.
            packet[offset] = (byte) 0x82;
            offset += 1;

            packet[offset] = (byte) 0x00;
            offset += 1;
        } else {
            packet = null;
        }

        return packet;
    }

    /**
     * This function encodes the packets for reordering speaker addons.
     */
    static ArrayList<byte[]> list(CtProtocolMgr async, ArrayList<SpeakerAddons> spkAddonsList) {
        // Works like encodeUninstall, except each packet's payload has a third leading byte
        // telling whether more reorder packets follow. IDs are sent in list order.
        CtUtilityLogger.d("CtProtocolMgr.EncodeSpeakerAddons", "reorderSpeakerAddons() - spkAddonsList size: " + spkAddonsList.size());

        ArrayList<byte[]> packetArrayList = new ArrayList<>();
        byte[] packet = null;
        // Three payload bytes precede the IDs, so (255 - 3) / 4 = 63 IDs fit, giving a payload of
        // at most 3 + 252 = 255.
        int maxAppsPerPkt = (int)Math.floor((Math.min(async.getWindow(), 0xFF) - 3) / 4);
        int queuedApps = 0;
        int appsInPkt = 0;
        int numToWrite = 0;
        int offset = 0;

        for (SpeakerAddons spkAddon : spkAddonsList) {
            if (appsInPkt == 0) {
                numToWrite = (spkAddonsList.size() - queuedApps > maxAppsPerPkt) ? maxAppsPerPkt : spkAddonsList.size() - queuedApps;
                int payloadSize = 3 + (numToWrite * 4);
                packet = new byte[payloadSize + 3];
                writeHeader(packet, 154, payloadSize);

                offset = 3;
                packet[offset] = (byte) SpeakerAddons.OPERATIONS.REORDER_SPEAKER_ADDONS.getCode();
                offset += 1;
                packet[offset] = (byte) numToWrite;
                offset += 1;
                // The byte is 0x01 when the unsent IDs exceed this packet's capacity and 0x00 on
                // the last packet. With 70 IDs, the first packet gets 0x01 and the second gets
                // 0x00.
                packet[offset] = (spkAddonsList.size() - queuedApps > maxAppsPerPkt) ? (byte) 0x01 : (byte) 0x00;
                offset += 1;
            }

            // Bytes are written at offset + appsInPkt * 4. offset runs from 6 to 9 within one ID
            // and is reset to 6 afterwards, so ID n of the packet lands at bytes 6 + 4n to 9 + 4n.
            packet[offset + (appsInPkt * 4)] = (byte) (spkAddon.appId & 0xFF);
            offset += 1;
            packet[offset + (appsInPkt * 4)] = (byte) ((spkAddon.appId >> 8) & 0xFF);
            offset += 1;
            packet[offset + (appsInPkt * 4)] = (byte) ((spkAddon.appId >> 16) & 0xFF);
            offset += 1;
            packet[offset + (appsInPkt * 4)] = (byte) ((spkAddon.appId >> 24) & 0xFF);
            offset = 6;

            queuedApps += 1;
            appsInPkt += 1;
            if (queuedApps != spkAddonsList.size() && appsInPkt != maxAppsPerPkt) {
                continue;
            } else {
                packetArrayList.add(packet);
                appsInPkt = 0;
            }
        }

        return packetArrayList;
    }

    /**
     * The two-byte payload is the GET_SPEAKER_ADDONS operation followed by the CANCEL type code,
     * with no app ID or offset fields, unlike encodeGet.
     */
    static byte[] all() {
        byte[] packet = new byte[3 + 2];
        writeHeader(packet, 154, 2);
        int offset = 3;
        packet[offset] = (byte) SpeakerAddons.OPERATIONS.GET_SPEAKER_ADDONS.getCode();
        offset += 1;

        packet[offset] = (byte) SpeakerAddons.TYPES.CANCEL.getCode();
        offset += 1;

        return packet;
    }

    /**
     * info, state and status differ only in the single operation code they send: memory info,
     * active add-on and status.
     */
    static byte[] info() {
        byte[] packet = new byte[3 + 1];
        writeHeader(packet, 154, 1);
        int offset = 3;
        packet[offset] = (byte) SpeakerAddons.OPERATIONS.GET_SPEAKER_ADDONS_MEM_INFO.getCode();

        return packet;
    }

    static byte[] state() {
        byte[] packet = new byte[3 + 1];
        writeHeader(packet, 154, 1);
        int offset = 3;
        packet[offset] = (byte) SpeakerAddons.OPERATIONS.GET_ACTIVE_SPEAKER_ADDONS.getCode();

        return packet;
    }

    static byte[] status() {
        byte[] packet = new byte[3 + 1];
        writeHeader(packet, 154, 1);
        int offset = 3;
        packet[offset] = (byte) SpeakerAddons.OPERATIONS.GET_SPEAKER_ADDONS_STATUS.getCode();

        return packet;
    }

    /**
     * Called from the START, CANCEL and used-up DATA paths of both encoders that use dataOffset.
     */
    private static void resetDataOffset() {
        dataOffset = 0;
    }
}
