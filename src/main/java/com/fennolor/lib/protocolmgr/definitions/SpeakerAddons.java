/*
 * Describes one speaker add-on and decodes it from raw bytes, which are either a bare manifest or
 * a packed file that holds the manifest among other entries. The (type, data) constructor stores
 * the bytes. For a packed file it pulls out the manifest through getContent, which picks the entry
 * layout from the file identifier and otherwise falls back to getContentVer0. It then reads the
 * "appid" and "version" manifest lines through getManifestValue to fill appId and version. The
 * nested enums map protocol codes for message types, content types, operations, statuses and
 * features to constants, each with a SparseArray for lookup by code. Missing or damaged packed
 * data is logged and yields empty arrays or zero values, while an unknown type code makes the
 * constructor throw.
 */
package com.fennolor.lib.protocolmgr.definitions;

import android.util.SparseArray;

import com.fennolor.lib.protocolmgr.Utility;
import com.fennolor.lib.utility.CtUtilityLogger;
import com.fennolor.lib.utility.CtUtilityMurmurHash3;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The speaker addons class.
 */
public class SpeakerAddons {

    /* Speaker addons data structure: */
    public static float progress = 0.f;
    /**
     * progress (percent) and totalSize (bytes) of the running transfer are static, so every
     * SpeakerAddons instance shares one value; the other fields belong to each instance.
     */
    public static int totalSize = 0;
    /**
     * Hash of the manifest "appid" value, or 0 when the manifest has no such line or could not be
     * read.
     */
    public int appId = 0;
    /**
     * Manifest version packed one byte per part: major in bits 16-23, minor in 8-15, patch in 0-7.
     * It is 0 when absent.
     */
    public int version = 0;
    /**
     * Set only from a packed file: the int at bytes 8-11 when the file carries the expected
     * identifier, otherwise 0.
     */
    public int ramUsage = 0;
    public String label = null;
    /**
     * Both arrays start empty, not null, so getManifestValue and getContent can read them without
     * a null check. For the MANIFEST type, packedData stays empty.
     */
    public byte[] packedData = new byte[0];
    public byte[] manifest = new byte[0];

    /**
     * Kind of byte array given to the (type, data) constructor. CANCEL and UNKNOWN reach its
     * default branch and throw.
     */
    public static enum TYPES {
        UNKNOWN(-0x01),
        MANIFEST(0x01),
        PACKED_FILE(0x02),
        CANCEL(0x99);

        private final int code;
        static final SparseArray<TYPES> codeMap = new SparseArray<>();

        static {
            // Enum constants are created before this block runs, so the map gets one entry per
            // constant, UNKNOWN included under key -1.
            for (TYPES p : TYPES.values()) {
                codeMap.put(p.code, p);
            }
        }

        private TYPES(int code) {
            this.code = code;
        }

        public static TYPES fromCode(int code) {
            // Codes with no constant map to UNKNOWN instead of null. For example, fromCode(0x02)
            // gives PACKED_FILE while fromCode(0x03) gives UNKNOWN.
            return codeMap.get(code) == null ? TYPES.UNKNOWN : codeMap.get(code);
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Entry type byte stored in each packed-file entry header. getContent compares it with
     * getCode() to find the wanted entry, e.g. MANIFEST matches a type byte of 0x03.
     */
    private static enum CONTENT_TYPES {
        UNKNOWN(-0x01),
        MISC(0x00),
        AMX(0x01),
        SOURCE(0x02),
        MANIFEST(0x03),
        HTML(0x04),
        SOUND(0x05);

        private final int code;
        static final SparseArray<CONTENT_TYPES> codeMap = new SparseArray<>();

        private CONTENT_TYPES(int code) {
            this.code = code;
        }

        static {
            for (CONTENT_TYPES p : CONTENT_TYPES.values()) {
                codeMap.put(p.code, p);
            }
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * In these codes, bit 0x01 is set only for the two LAST_BLOCK constants and bit 0x02 only for
     * the two SUBSEQUENT_BLOCK constants.
     */
    public static enum ADDONS_DATA_STATUS {
        UNKNOWN(-0x01),
        FIRST_BLOCK_AND_EXPECTING_NEXT_BLOCK(0x80),
        FIRST_BLOCK_AND_LAST_BLOCK(0x81),
        SUBSEQUENT_BLOCK_AND_EXPECTING_NEXT_BLOCK(0x82),
        SUBSEQUENT_BLOCK_AND_LAST_BLOCK(0x83);

        private final int code;
        static final SparseArray<ADDONS_DATA_STATUS> codeMap = new SparseArray<>();

        private ADDONS_DATA_STATUS(int code) {
            this.code = code;
        }

        static {
            for (ADDONS_DATA_STATUS p : ADDONS_DATA_STATUS.values()) {
                codeMap.put(p.code, p);
            }
        }

        public static ADDONS_DATA_STATUS fromCode(int code) {
            return codeMap.get(code) == null ? UNKNOWN : codeMap.get(code);
        }
    }

    /**
     * Reuses codes 0x80 to 0x82 with other names than ADDONS_DATA_STATUS. For example,
     * fromCode(0x82) gives CANCELLED here but SUBSEQUENT_BLOCK_AND_EXPECTING_NEXT_BLOCK there.
     */
    public static enum STATUS {
        UNKNOWN(-0x01),
        EXPECTING_NEXT_BLOCK(0x80),
        LAST_BLOCK(0x81),
        CANCELLED(0x82);

        private final int code;
        static final SparseArray<STATUS> codeMap = new SparseArray<>();

        private STATUS(int code) {
            this.code = code;
        }

        static {
            for (STATUS p : STATUS.values()) {
                codeMap.put(p.code, p);
            }
        }

        public static STATUS fromCode(int code) {
            return codeMap.get(code) == null ? UNKNOWN : codeMap.get(code);
        }

        public int getCode() {
            return code;
        }
    }

    public static enum POST_DATA_TYPES {
        UNKNOWN(-0x01),
        TEXT(0x01),
        BINARY(0x02);

        private final int code;
        static final SparseArray<POST_DATA_TYPES> codeMap = new SparseArray<>();

        private POST_DATA_TYPES(int code) {
            this.code = code;
        }

        static {
            for (POST_DATA_TYPES p : POST_DATA_TYPES.values()) {
                codeMap.put(p.code, p);
            }
        }
    }

    /**
     * Each constant has a sequential code and a distinct single-bit flag, so flags can be OR-ed
     * into one status value. codeMap is keyed by code, not by flag.
     */
    public static enum FEATURE_STATUS {
        UNKNOWN(-1, 0x00),
        FEATURE_ENABLED(1, 0x01 /** Speaker Addons Feature Enable */),
        INSTALL_ENABLED(2, 0x02 /** Speaker Addons Install Enable */),
        SDCARD_INIT(3, 0x04 /** Speaker Addons SdCard Init parameter */);

        private final int code;
        private final int flag;
        final static SparseArray<FEATURE_STATUS> codeMap = new SparseArray<>();

        static {
            for (FEATURE_STATUS pairing : FEATURE_STATUS.values()) {
                codeMap.put(pairing.code, pairing);
            }
        }

        FEATURE_STATUS(int value, int flag) {
            this.code = value;
            this.flag = flag;
        }
    }

    /**
     * Code 0x08 has no constant, so OPERATIONS.fromCode(0x08) returns UNKNOWN.
     */
    public enum OPERATIONS {
        UNKNOWN(-0x01),
        GET_SPEAKER_ADDONS_LIST(0x01),
        GET_SPEAKER_ADDONS(0x02),
        INSTALL_SPEAKER_ADDONS(0x03),
        UNINSTALL_SPEAKER_ADDONS(0x04),
        REORDER_SPEAKER_ADDONS(0x05),
        GET_SPEAKER_ADDONS_MEM_INFO(0x06),
        POST_SPEAKER_ADDONS_DATA(0x07),
        GET_ACTIVE_SPEAKER_ADDONS(0x09),
        SET_ACTIVE_SPEAKER_ADDONS(0x0A),
        GET_SPEAKER_ADDONS_STATUS(0x0B);

        private final int code;
        static final SparseArray<OPERATIONS> codeMap = new SparseArray<>();

        private OPERATIONS(int code) {
            this.code = code;
        }

        static {
            for (OPERATIONS p : OPERATIONS.values()) {
                codeMap.put(p.code, p);
            }
        }

        public static OPERATIONS fromCode(int code) {
            return codeMap.get(code) == null ? UNKNOWN : codeMap.get(code);
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Log tag for every message this class writes through CtUtilityLogger.
     */
    private static String TAG = "CtProtocolMgr.SpeakerAddons";

    /**
     * Construct with default values.
     */
    public SpeakerAddons() {
    }

    /**
     * Construct with appId & version numbers only.
     *
     * @param appId   The application ID
     * @param version The version number to be used.
     */
    public SpeakerAddons(int appId, int version) {
        super();
        this.appId = appId;
        this.version = version;
    }

    /**
     * Constructor used to determine the appID & version.
     *
     * @param type 0x01 (manifest) or 0x02 (packed file)
     * @param data The byte array. Either the manifest file (0x01) or the packed file that contains it (0x02).
     */
    public SpeakerAddons(int type, byte[] data) {
        super();
        // The manifest must be stored before computeAppId and computeVersion run, since both read
        // this.manifest. When a packed file has no valid manifest entry, getContent leaves it
        // empty and both values come out 0.
        switch (TYPES.fromCode(type)) {
            case MANIFEST:
                this.manifest = data;
                this.appId = this.computeAppId();
                this.version = this.computeVersion();
                break;
            case PACKED_FILE:
                this.packedData = data;
                this.manifest = this.getContent(this.packedData, CONTENT_TYPES.MANIFEST);
                this.appId = this.computeAppId();
                this.version = this.computeVersion();
                this.ramUsage = this.getRamUsage(this.packedData);
                break;
            default:
                // Any other code, including CANCEL, leaves the object unbuilt.
                throw new RuntimeException("Unhandled type in constructor!");
        }
    }

    /**
     * Hashes the text after "appid" with CtUtilityMurmurHash3.murmurHash3. Without that line,
     * appId stays 0.
     */
    private int computeAppId() {
        int appId = 0;
        String s = this.getManifestValue("appid");
        if (s != null) {
            appId = CtUtilityMurmurHash3.murmurHash3(s);
        }

        return appId;
    }

    /**
     * Reads bytes 0-3 and 8-11 as little-endian ints. A null array or one shorter than 12 bytes
     * throws inside the try, which is logged, and the method returns 0.
     */
    private static int getRamUsage(byte[] packedData) {
        int ramUsage = 0;
        try {
            int fileId = Utility.bytesToIntLE(packedData[0], packedData[1], packedData[2], packedData[3]);
            int packedSize = Utility.bytesToIntLE(packedData[8], packedData[9], packedData[10], packedData[11]);
            // Files without the identifier are reported with a RAM usage of 0.
            if (fileId != 0x49524143) {
                CtUtilityLogger.logInfo(TAG, "[getRamUsage] Ver0 ipk detected.");
                ramUsage = 0;
            } else {
                ramUsage = packedSize;
            }
        } catch (Exception e) {
            CtUtilityLogger.logDebug(TAG, e.getMessage());
        }

        return ramUsage;
    }

    /**
     * Returns a copy of the first entry of the given type. It returns an empty array when none is
     * found, its checksum differs or the bytes run out; exceptions are logged, not thrown.
     */
    private static byte[] getContent(byte[] packedData, SpeakerAddons.CONTENT_TYPES contentType) {
        byte[] data = new byte[0];

        try {
            int fileId = Utility.bytesToIntLE(packedData[0], packedData[1], packedData[2], packedData[3]);
            Utility.bytesToUnsignedShortLE(packedData[4], packedData[5]);
            Utility.bytesToIntLE(packedData[8], packedData[9], packedData[10], packedData[11]);


            // The identifier in bytes 0-3 selects the layout. Without it, the whole array is
            // parsed as version-0 entries from offset 0.
            if (fileId != 0x49524143) {
                CtUtilityLogger.logInfo(TAG, "[getContent] Ver0 ipk detected.");
                data = getContentVer0(packedData, contentType);
            } else {
                // Entries start after a 32-byte file header. Each has its own 32-byte header
                // holding size (bytes 0-3), checksum (4-7), filename length (8-9) and type (10),
                // followed by the filename and then the content.
                int pos = 32;
                // The loop needs a full 32-byte header left. A matching entry whose lengths run
                // past the end makes arraycopy throw, which the catch turns into an empty result.
                while (pos + 32 <= packedData.length) {
                    int contentSize = Utility.bytesToIntLE(packedData[pos + 0], packedData[pos + 1], packedData[pos + 2], packedData[pos + 3]);
                    int checksum = Utility.bytesToIntLE(packedData[pos + 4], packedData[pos + 5], packedData[pos + 6], packedData[pos + 7]);
                    int filenameLen = Utility.bytesToUnsignedShortLE(packedData[pos + 8], packedData[pos + 9]);
                    int dataType = Utility.toUnsigned(packedData[pos + 10]);

                    if (dataType == contentType.getCode()) {
                        // The checksum covers only the content bytes, which start after the
                        // 32-byte header and the filename.
                        int chk = CtUtilityMurmurHash3.murmurHash3(packedData, pos + 32 + filenameLen, contentSize);
                        if (checksum == chk) {
                            data = new byte[contentSize];
                            pos += 32;
                            System.arraycopy(packedData, pos + filenameLen, data, 0, contentSize);
                        } else {
                            CtUtilityLogger.logDebug(TAG, "Checksum error: " + checksum + " <> " + chk);
                        }

                        // The search stops at the first entry of the requested type even when its
                        // checksum fails, so a later entry of that type is never tried.
                        break;
                    } else {
                        // Skips to the next entry. For example, at pos 32 with a 10-byte filename
                        // and 100 bytes of content, the next header starts at 32 + 32 + 10 + 100 =
                        // 174.
                        pos += 32 + filenameLen + contentSize;
                    }
                }
            }
        } catch (Exception e) {
            CtUtilityLogger.logDebug(TAG, e.getMessage());
        }

        return data;
    }

    /**
     * Splits the manifest version on dots and packs up to three parts from high to low: "1.2.3"
     * gives 0x010203 and "2.5" gives 0x020500. Each part keeps only its low 8 bits, and a
     * non-numeric part throws NumberFormatException out of the constructor.
     */
    private int computeVersion() {
        int version = 0;
        String versionStr = this.getManifestValue("version");
        if (versionStr != null) {
            String[] vers = versionStr.split("\\.");
            int shiftVal = 16;
            for (int i = 0; i < vers.length && i < 3; i++) {
                version |= ((byte) Integer.parseInt(vers[i], 10) & 0xFF) << shiftVal;
                shiftVal -= 8;
            }
        }

        return version;
    }

    /**
     * Version-0 entries start at offset 0 with an 8-byte header: a 3-byte little-endian size, a
     * type byte, a 3-byte checksum and a 1-byte filename length. This limits content to 16,777,215
     * bytes and filenames to 255.
     */
    private static byte[] getContentVer0(byte[] packedData, SpeakerAddons.CONTENT_TYPES contentType) {
        byte[] data = new byte[0];

        try {
            int pos = 0;

            while (pos + 8 <= packedData.length) {
                int contentSize = Utility.bytesToIntLE(packedData[pos + 0], packedData[pos + 1], packedData[pos + 2], (byte) 0);
                int dataType = Utility.toUnsigned(packedData[pos + 3]);
                int checksum = Utility.bytesToIntLE(packedData[pos + 4], packedData[pos + 5], packedData[pos + 6], (byte) 0);
                int filenameLen = Utility.toUnsigned(packedData[pos + 7]);

                if (dataType == contentType.getCode()) {
                    // Only 24 checksum bits are stored, so the hash is masked to its low 24 bits
                    // before comparing.
                    int chk = CtUtilityMurmurHash3.murmurHash3(packedData, pos + 8 + filenameLen, contentSize) & 0x00FFFFFF;
                    if (checksum == chk) {
                        data = new byte[contentSize];
                        pos += 8;
                        System.arraycopy(packedData, pos + filenameLen, data, 0, contentSize);
                    } else {
                        CtUtilityLogger.logDebug(TAG, "Checksum error: " + checksum + " <> " + chk);
                    }

                    break;
                } else {
                    // The next header follows this entry. For example, at pos 0 with a 5-byte
                    // filename and 20 bytes of content, it starts at 8 + 5 + 20 = 33.
                    pos += 8 + filenameLen + contentSize;
                }
            }
        } catch (Exception e) {
            CtUtilityLogger.logDebug(TAG, e.getMessage());
        }

        return data;
    }

    /**
     * Gets the value of a key from the manifest file.
     *
     * @param key The key to look for in the manifest file.
     * @return The value or null if the key is not found.
     */
    public String getManifestValue(String key) {
        // Works on this.manifest, so an empty manifest gives null. The first line that starts with
        // key wins, e.g. key "version" on the line "version 1.2.3" gives "1.2.3".
        String value = null;

        try {
            // 获得InpuStream对象
            InputStream is = new ByteArrayInputStream(this.manifest);
            if (is != null) {
                // 读取流
                InputStreamReader reader = new InputStreamReader(is);
                BufferedReader buffReader = new BufferedReader(reader);

                String strLine;
                // 分行读取
                try {
                    // The value == null test ends the loop at the first match, so later lines with
                    // the same key are ignored.
                    while (value == null && (strLine = buffReader.readLine()) != null) {
                        // remove zero width no-break space
                        strLine = strLine.replaceAll("\uFEFF", "").trim();
                        if (strLine.startsWith(key)) {
                            // The key and one following space are cut, then trim drops any further
                            // spaces, so "appid   abc" yields "abc".
                            value = strLine.replaceFirst(key + " ", "").trim();
                        }
                    }
                } catch (Exception e) {
                    CtUtilityLogger.logDebug(TAG, e.getMessage());
                } finally {
                    buffReader.close();
                    reader.close();
                    is.close();
                }
            }

        } catch (
                Exception e) {
            CtUtilityLogger.logDebug(TAG, e.getMessage());
        }
        return value;
    }
}
