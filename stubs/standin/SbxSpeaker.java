package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a speaker of the SBX family, the far end of the 0x5A protocol; not part of the app.
 * It reads the frames the app writes (0x5A, command, payload length, payload) and answers each
 * from a small state model: identity and firmware, max payload, audio controls and their levels,
 * mute, device mode and its availability, hardware buttons, output target, preset, Malcolm
 * profiles and their parameters, EQ, LEDs, subwoofer link, calibration, audio prompts, feature
 * control, data store and indication. Sets are acknowledged (0x02) and, where the speaker reports
 * the new state, followed by it. Features it lacks (Dolby, DTS, karaoke, delay, Spotify, self
 * update, headphone control) report an empty support mask; other commands get a failure ack.
 * The host feeds it frames through answer() or serve(), and changes made on the speaker's own
 * side (its buttons, a cable) go out as notifications through the change methods.
 */
public class SbxSpeaker {
    public static final int SYNC = 0x5A;
    public static final int ACK_OK = 0x00;
    public static final int ACK_FAILED = 0x01;

    // device modes (id, flag 1 << (id - 1))
    public static final int MODE_BLUETOOTH = 1;
    public static final int MODE_AUX = 4;
    public static final int MODE_OPTICAL = 7;
    public static final int MODE_COMPUTER = 12;
    /** The USB drive, which the speaker plays through its Bluz part. */
    public static final int MODE_USB_DRIVE = 9;
    public static final int MODE_NAME_MAX = 16;

    // hardware buttons (id, flag 1 << (id - 1))
    public static final int BUTTON_SBX = 1;
    public static final int BUTTON_PLAY_PAUSE = 10;
    public static final int BUTTON_ROAR = 19;
    public static final int BUTTON_TERRABASS = 23;

    // audio controls: the low 6 bits of a control id give its type
    public static final int CONTROL_SPEAKER_LEVEL = 1;
    public static final int CONTROL_SUBWOOFER_LEVEL = 13;

    public final String name;
    public final String address;
    public final int deviceId;
    public int hardwareRevision = 1;
    public int firmwareMajor = 1;
    public int firmwareMinor = 2;
    public int firmwareBuild = 3;
    public String serialNumber = "SN0000000001";
    public int maxPayload = 256;

    public final int[] modes = {MODE_BLUETOOTH, MODE_AUX, MODE_OPTICAL, MODE_COMPUTER, MODE_USB_DRIVE};
    public int mode = MODE_BLUETOOTH;
    public final Map<Integer, Boolean> modeAvailable = new HashMap<Integer, Boolean>();
    /** The names the app gave the modes (UTF-8). */
    public final Map<Integer, byte[]> modeNames = new HashMap<Integer, byte[]>();

    /** Audio controls by index: their type and level range (max, min, step), and their levels. */
    public final int[] controls = {CONTROL_SPEAKER_LEVEL, CONTROL_SUBWOOFER_LEVEL};
    public final int[][] ranges = {{100, 0, 1}, {10, 0, 1}};
    public final int[] levels = {30, 5};
    public boolean muted;

    public final int[] buttons = {BUTTON_SBX, BUTTON_ROAR, BUTTON_TERRABASS, BUTTON_PLAY_PAUSE};
    public long buttonsOn = 1L << (BUTTON_SBX - 1);
    public long buttonsEnabled = 1L << (BUTTON_SBX - 1) | 1L << (BUTTON_ROAR - 1) | 1L << (BUTTON_TERRABASS - 1)
            | 1L << (BUTTON_PLAY_PAUSE - 1);

    // output targets as masks: line out, power amp (the speakers), Bluetooth out
    public final int[] outputs = {0x01, 0x02, 0x10};
    public int output = 0x02;

    public final int[] presets = {0, 1, 2};
    public int preset = 1;

    /**
     * Malcolm profiles by slot: their type, name and parameters (module << 8 | id to the value).
     * Slot 0 holds the speaker's own default, 1-4 the profiles the user installs, and the app plays
     * a profile it does not install from the scratch slot (5); a slot with no name is empty.
     */
    public final List<Profile> profiles = new ArrayList<Profile>();
    public static final int SCRATCH_SLOT = 5;
    public int activeProfile = 1;
    /** Sub-features: surround, crystalizer, bass, dialog plus, graphic EQ, profiles. */
    public int subFeatures = 0x1 | 0x2 | 0x8 | 0x20 | 0x40 | 0x1000;

    public boolean eqOn;
    public int eqPreset;
    public final int[] eqGains = new int[10];

    /** LEDs: enabled, the mode of each LED and each mode's customisations as the app last set them. */
    public final int[] ledModes = {1, 2, 3, 4, 5, 6, 8};
    public boolean ledsOn = true;
    public final int[] ledMode = {3, 3, 3, 3};
    public final Map<String, byte[]> ledCustomization = new HashMap<String, byte[]>();

    public int pairedSubwoofers;
    /** A subwoofer in pairing mode is near, and pairs when the speaker starts linking. */
    public boolean subwooferAnswers = true;
    public long subwooferAddress = 0x00023C5B0101L;

    /** Calibration: the channels (front left, front right, subwoofer), a level and a delay each, the mode. */
    public final int calibrationChannels = 0x0B;
    public final Map<Integer, Integer> calibrationLevel = new HashMap<Integer, Integer>();
    public final Map<Integer, Integer> calibrationDelay = new HashMap<Integer, Integer>();
    public int calibrationMode;
    public int toneChannels;

    public final int[] audioPrompts = {0, 1, 2};
    public int audioPrompt = 1;

    /** Feature control: auto sleep, after the minutes given, and child lock. */
    public final int featureSupport = 1 << 0x0B | 1 << 0x0C;
    public int features = 1 << 0x0B;
    public int autoSleepMinutes = 30;
    public final Map<Integer, Integer> dataStore = new LinkedHashMap<Integer, Integer>();
    public final int[] indications = {0x1, 0x2};
    public int lastIndication;

    private final Object writeLock = new Object();
    private OutputStream out;

    public static class Profile {
        public final int type;
        public String name;
        public final Map<Integer, Float> params = new LinkedHashMap<Integer, Float>();

        public Profile(int type, String name) {
            this.type = type;
            this.name = name;
        }
    }

    public SbxSpeaker(String name, String address, int deviceId) {
        this.name = name;
        this.address = address;
        this.deviceId = deviceId;
        for (int mode : modes) modeAvailable.put(mode, true);
        profiles.add(profile(1, null));
        profiles.add(profile(3, "Music"));
        profiles.add(profile(2, "Movie"));
        profiles.add(profile(9, "Gaming"));
        profiles.add(profile(3, null));
        profiles.add(profile(3, null));
        for (int i = 1; i <= 5; i++) dataStore.put(i, 0);
    }

    /**
     * A profile with the playback manager's effects (module 0x96): crystalizer on and its level, the
     * graphic EQ on and flat, smart volume, surround and dialog plus modes, dialog plus strength
     * (0); Dolby (0x97) off (1; 2 downmix, 3 on); and the voice input's (0x95) noise reduction and
     * voice effect off, with the effect's eight parameters.
     */
    private static Profile profile(int type, String name) {
        Profile profile = new Profile(type, name);
        profile.params.put(0x9607, 1f);
        profile.params.put(0x9608, 0.5f);
        profile.params.put(0x9609, 1f);
        for (int band = 0x0B; band <= 0x14; band++) profile.params.put(0x9600 | band, 0f);
        profile.params.put(0x9670, 1f);
        profile.params.put(0x9671, 2f);
        profile.params.put(0x9672, 0f);
        profile.params.put(0x9603, 0f);
        profile.params.put(0x9702, 1f);
        profile.params.put(0x9504, 0f);
        for (int id = 0x0A; id <= 0x12; id++) profile.params.put(0x9500 | id, 0f);
        return profile;
    }

    public String firmwareVersion() {
        return firmwareMajor + "." + firmwareMinor + "." + String.format("%02d", firmwareBuild);
    }

    /** Reads frames from in and writes the answers to out until in ends. */
    public void serve(InputStream in, OutputStream out) throws IOException {
        synchronized (writeLock) {
            this.out = out;
        }
        try {
            int sync;
            while ((sync = in.read()) >= 0) {
                if (sync != SYNC) continue;
                int command = in.read();
                int length = in.read();
                if (command < 0 || length < 0) break;
                byte[] frame = new byte[3 + length];
                frame[0] = (byte) SYNC;
                frame[1] = (byte) command;
                frame[2] = (byte) length;
                for (int n = 3; n < frame.length; ) {
                    int read = in.read(frame, n, frame.length - n);
                    if (read < 0) return;
                    n += read;
                }
                send(answer(frame));
            }
        } finally {
            synchronized (writeLock) {
                if (this.out == out) this.out = null;
            }
        }
    }

    /** The speaker's answers to the frames in data, one after another. */
    public synchronized byte[] answer(byte[] data) {
        ByteArrayOutputStream replies = new ByteArrayOutputStream();
        int pos = 0;
        while (pos + 3 <= data.length && (data[pos] & 0xFF) == SYNC) {
            int length = data[pos + 2] & 0xFF;
            if (pos + 3 + length > data.length) break;
            int[] p = new int[length];
            for (int i = 0; i < length; i++) p[i] = data[pos + 3 + i] & 0xFF;
            byte[] reply = reply(data[pos + 1] & 0xFF, p);
            replies.write(reply, 0, reply.length);
            pos += 3 + length;
        }
        return replies.toByteArray();
    }

    // Changes made on the speaker's own side; each tells the app.

    public void changeVolume(int level) {
        synchronized (this) {
            levels[0] = clamp(0, level);
        }
        send(levelFrame(0));
    }

    public void changeMute(boolean muted) {
        synchronized (this) {
            this.muted = muted;
        }
        send(muteFrame());
    }

    public void changeMode(int mode) {
        synchronized (this) {
            this.mode = mode;
            showOnBluzPart();
        }
        send(modeFrame());
    }

    /**
     * Its Bluz part, which a host may attach at the same address, reports what the speaker does:
     * the mode in the app's codes, the level and the firmware (read with a dot after its first digit).
     */
    public synchronized void showOnBluzPart() {
        BluzSpeaker part = BluzSpeaker.find(address);
        if (part == null) return;
        part.changeMode(mode == MODE_USB_DRIVE ? 2 : mode == MODE_AUX ? 3 : mode == MODE_OPTICAL ? 25 : mode == MODE_COMPUTER ? 5 : 0);
        part.volume = levels[0];
        part.firmwareVersion = firmwareVersion().replaceFirst("\\.", "");
    }

    public void pressButton(int button) {
        synchronized (this) {
            buttonsOn ^= 1L << (button - 1);
        }
        send(concat(buttonFrame(button), buttonMaskFrame()));
    }

    private void send(byte[] frames) {
        synchronized (writeLock) {
            if (out == null || frames.length == 0) return;
            try {
                out.write(frames);
                out.flush();
            } catch (IOException e) {
                out = null;
            }
        }
    }

    private byte[] reply(int command, int[] p) {
        int op = p.length > 0 ? p[0] : -1;
        switch (command) {
            case 0x03:
                return new Frame(0x03).u16(maxPayload).build();
            case 0x07:
                return deviceInfo(op, p.length > 1 ? p[1] : 0);
            case 0x10:
                return new Frame(0x10).u32(subFeatures).build();
            case 0x11:
                return getParams(p);
            case 0x12:
                return setParams(p);
            case 0x17:
                return profileData(p);
            case 0x18:
                return profileName(p);
            case 0x1A:
                return activeProfile(p);
            case 0x1C:
                return modifyProfile(op, p);
            case 0x1D:
                return profileInfo(op);
            case 0x21: {
                Frame frame = new Frame(0x21).u8(0).u8(controls.length).u8(0).u8(0);
                for (int control : controls) frame.u16(control);
                return frame.build();
            }
            case 0x22: {
                // a count and the control indexes asked for; none asks for all
                int count = p.length > 0 ? Math.min(p[0], p.length - 1) : 0;
                int[] asked = count > 0 ? Arrays.copyOfRange(p, 1, 1 + count) : indexes(controls.length);
                Frame frame = new Frame(0x22).u8(asked.length).u8(0);
                for (int index : asked) {
                    if (index >= controls.length) continue;
                    frame.u8(index).u16(ranges[index][0]).u16(ranges[index][1]).u16(ranges[index][2]);
                }
                return frame.build();
            }
            case 0x23:
                // get: the control index; set: index, channel, value (16 bits)
                if (p.length == 0 || p[0] >= controls.length) return ack(command, ACK_FAILED);
                if (p.length >= 4) levels[p[0]] = clamp(p[0], p[2] | p[3] << 8);
                return levelFrame(p[0]);
            case 0x24:
                // get: operation 1; set: operation 0, [channel,] state
                if (op != 0 || p.length < 2) return muteFrame();
                muted = p[p.length - 1] != 0;
                return concat(ack(command, ACK_OK), muteFrame());
            case 0x26:
                return hardwareButton(op, p);
            case 0x2B:
                return preset(op, p);
            case 0x2C:
                return outputTarget(op, p);
            case 0x39:
                return featureControl(op, p);
            case 0x3A:
                return led(op, p);
            case 0x3E:
                return eq(op, p);
            case 0x41:
                return subwooferStatus();
            case 0x45: // start linking: a subwoofer that answers pairs with the speaker
            case 0x49: // stop linking
            case 0x4A: // link off: the subwoofer is let go
            case 0x4C: // the set-up ends; what paired stays
                if (command == 0x45 && subwooferAnswers) pairedSubwoofers = 1;
                if (command == 0x4A) pairedSubwoofers = 0;
                return concat(ack(command, ACK_OK), subwooferStatus());
            case 0x46:
                return new Frame(0x46).u16(deviceId).u8(pairedSubwoofers).u8(pairedSubwoofers > 0 ? 1 : 0)
                        .u32((int) subwooferAddress).u32((int) (subwooferAddress >> 32)).build();
            case 0xA2: { // the devices connected to the speaker: its subwoofer (type 0), target id 1
                if (op != 2) return ack(command, ACK_FAILED);
                Frame frame = new Frame(0xA2).u8(2).u8(pairedSubwoofers);
                for (int i = 0; i < pairedSubwoofers; i++) frame.u8(1 + i).u16(0);
                return frame.build();
            }
            case 0x51:
                return dataStore(op, p);
            case 0x52:
                return indication(op, p);
            case 0x62:
                return calibration(op, p);
            case 0x63:
            case 0x64:
            case 0x65:
            case 0x66:
            case 0x69:
            case 0x6B:
            case 0x95:
                // a feature this speaker lacks: its support mask, count or state is empty
                return new Frame(command).u8(op).u32(0).u32(0).u32(0).build();
            case 0x99:
                return audioPrompt(op, p);
            case 0x9C:
                return deviceMode(op, p);
            case 0x9B: // factory reset: prompts and features go back to how the speaker left the factory
                audioPrompt = 1;
                features = 1 << 0x0B;
                autoSleepMinutes = 30;
                return ack(0x9B, ACK_OK);
            default:
                return ack(command, ACK_FAILED);
        }
    }

    /** The device-info reply; the app tells them apart by their payload length, which is the info id. */
    private byte[] deviceInfo(int info, int index) {
        switch (info) {
            case 0x10: // general: device id, hardware revision, firmware count, vendor, id table
                return new Frame(0x07).u16(deviceId).u8(hardwareRevision).u8(1).u16(0).u8(1).pad(0x10).build();
            case 0x07: // firmware version, format 1 (major 8 bits, minor 8 bits, build 16 bits)
                if (index != 0) return ack(0x07, ACK_FAILED);
                return new Frame(0x07).u8(index).u32(firmwareMajor << 24 | firmwareMinor << 16 | firmwareBuild)
                        .u8(0).u8(1).build();
            case 0x11:
            case 0x0F: // firmware version string, with a padding byte
                return new Frame(0x07).text(firmwareVersion(), info).build();
            case 0x13:
                return new Frame(0x07).text(serialNumber, info).build();
            default:
                return ack(0x07, ACK_FAILED);
        }
    }

    private byte[] getParams(int[] p) {
        // a count, then group and id of each parameter
        Profile profile = profiles.get(activeProfile);
        int count = p.length > 0 ? Math.min(p[0], (p.length - 1) / 2) : 0;
        Frame frame = new Frame(0x11).u8(count).u8(0);
        for (int i = 0; i < count; i++) {
            int group = p[1 + 2 * i];
            int id = p[2 + 2 * i];
            Float value = profile.params.get(group << 8 | id);
            frame.u8(group).u8(id).f32(value == null ? 0f : value);
        }
        return frame.build();
    }

    private byte[] setParams(int[] p) {
        // a count, then group, id and value (float) of each parameter
        Profile profile = profiles.get(activeProfile);
        int count = p.length > 0 ? Math.min(p[0], (p.length - 1) / 6) : 0;
        for (int i = 0; i < count; i++) {
            int at = 1 + 6 * i;
            profile.params.put(p[at] << 8 | p[at + 1], Float.intBitsToFloat(le32(p, at + 2)));
        }
        return ack(0x12, ACK_OK);
    }

    private byte[] profileInfo(int op) {
        if (op != 1) return ack(0x1D, ACK_FAILED);
        // bits 0-6 type, 7 default, 14 auto-save, 16-22 the number of parameters
        Frame frame = new Frame(0x1D).u8(1).u8(0).u8(0).u8(0).u8(0).u8(profiles.size());
        for (int i = 0; i < profiles.size(); i++) {
            Profile profile = profiles.get(i);
            frame.u32(profile.type | (i == 0 ? 1 << 7 : 0) | 1 << 14 | profile.params.size() << 16
                    | (i == SCRATCH_SLOT ? 1 << 24 : 0));
        }
        return frame.build();
    }

    private byte[] activeProfile(int[] p) {
        // set: operation 0, type, index; get: operation 1, type
        if (p.length >= 3 && p[0] == 0) {
            if (p[2] >= profiles.size()) return ack(0x1A, ACK_FAILED);
            activeProfile = p[2];
            return concat(ack(0x1A, ACK_OK), new Frame(0x1A).u8(p[1]).u8(activeProfile).build());
        }
        return new Frame(0x1A).u8(p.length > 1 ? p[1] : 2).u8(activeProfile).build();
    }

    private byte[] profileData(int[] p) {
        // get: operation 1, profile type, index, data type, data id (16 bits); one block
        // set: operation 0, type, index, output, size (16 bits), offset, count, three spare bytes,
        // then module, id and value (float) of each parameter
        if (p.length < 3 || p[0] > 1 || p[2] >= profiles.size()) return ack(0x17, ACK_FAILED);
        Profile profile = profiles.get(p[2]);
        if (p[0] == 0) {
            for (int at = 11; p.length > 7 && at + 6 <= Math.min(p.length, 11 + 6 * p[7]); at += 6) {
                profile.params.put(p[at] << 8 | p[at + 1], Float.intBitsToFloat(le32(p, at + 2)));
            }
            return ack(0x17, ACK_OK);
        }
        Frame frame = new Frame(0x17).u8(1).u8(p[1]).u8(p[2]).u8(p.length > 3 ? p[3] : 0)
                .u16(p.length > 5 ? p[4] | p[5] << 8 : 0).u8(0)
                .u8(profile.params.size()).u8(0).u8(0).u8(0);
        for (Map.Entry<Integer, Float> param : profile.params.entrySet()) {
            frame.u8(param.getKey() >> 8).u8(param.getKey() & 0xFF).f32(param.getValue());
        }
        return frame.build();
    }

    private byte[] profileName(int[] p) {
        // get: operation 1, type, index; set: operation 0, type, index, the name's characters
        // (twice), a spare byte, then the name in UTF-16LE
        if (p.length < 3 || p[2] >= profiles.size()) return ack(0x18, ACK_FAILED);
        Profile profile = profiles.get(p[2]);
        if (p[0] == 0) {
            if (p.length < 6) return ack(0x18, ACK_FAILED);
            byte[] name = new byte[p.length - 6];
            for (int i = 0; i < name.length; i++) name[i] = (byte) p[6 + i];
            profile.name = new String(name, StandardCharsets.UTF_16LE);
            return ack(0x18, ACK_OK);
        }
        if (profile.name == null) return ack(0x18, ACK_FAILED);
        byte[] name = profile.name.getBytes(StandardCharsets.UTF_16LE);
        // header: characters (bit 7 clear, no more blocks), then block length (in characters) and offset
        int chars = profile.name.length();
        return new Frame(0x18).u8(1).u8(p[1]).u8(p[2]).u8(chars).u8(chars).u8(0).bytes(name).build();
    }

    private byte[] modifyProfile(int op, int[] p) {
        // copy: operation 3, type, from, to; set enable: operation 5, type, index, state (0 empties it)
        if (p.length < 4 || p[2] >= profiles.size() || (op == 3 && p[3] >= profiles.size())) return ack(0x1C, ACK_FAILED);
        Profile profile = profiles.get(p[2]);
        if (op == 3) {
            Profile copy = profiles.get(p[3]);
            copy.name = profile.name;
            copy.params.clear();
            copy.params.putAll(profile.params);
        } else if (op == 5) {
            if (p[3] == 0) profile.name = null;
        } else {
            return ack(0x1C, ACK_FAILED);
        }
        return ack(0x1C, ACK_OK);
    }

    private byte[] hardwareButton(int op, int[] p) {
        switch (op) {
            case 5: { // supported buttons
                Frame frame = new Frame(0x26).u8(5).u8(0).u8(buttons.length).u8(0);
                for (int button : buttons) frame.u16(button);
                return frame.build();
            }
            case 6: // supported states: off, on
                return new Frame(0x26).u8(6).u8(0).u8(2).u8(0).u16(0).u16(1).build();
            case 7: // set: button, state
                if (p.length < 3) return ack(0x26, ACK_FAILED);
                if (p[2] != 0) buttonsOn |= 1L << (p[1] - 1);
                else buttonsOn &= ~(1L << (p[1] - 1));
                return concat(concat(ack(0x26, ACK_OK), buttonFrame(p[1])), buttonMaskFrame());
            case 8: // get: one button, or all of them as a mask
                if (p.length >= 3 && (p[1] | p[2] << 8) != 0xFFFF) return buttonFrame(p[1] | p[2] << 8);
                if (p.length == 2) return buttonFrame(p[1]);
                return buttonMaskFrame();
            case 9:
                return new Frame(0x26).u8(9).u32((int) buttonsEnabled).u32((int) (buttonsEnabled >> 32)).build();
            default:
                return ack(0x26, ACK_FAILED);
        }
    }

    private byte[] preset(int op, int[] p) {
        switch (op) {
            case 0:
                if (p.length < 2) return ack(0x2B, ACK_FAILED);
                preset = p.length > 2 ? p[1] | p[2] << 8 : p[1];
                return concat(ack(0x2B, ACK_OK), new Frame(0x2B).u8(1).u16(preset).build());
            case 1:
                return new Frame(0x2B).u8(1).u16(preset).build();
            case 2: {
                Frame frame = new Frame(0x2B).u8(2).u8(presets.length);
                for (int id : presets) frame.u16(id);
                return frame.build();
            }
            default:
                return ack(0x2B, ACK_FAILED);
        }
    }

    private byte[] outputTarget(int op, int[] p) {
        switch (op) {
            case 0: // set: the target's mask
                if (p.length < 2) return ack(0x2C, ACK_FAILED);
                output = p.length >= 5 ? le32(p, 1) : p[1];
                return concat(ack(0x2C, ACK_OK), new Frame(0x2C).u8(1).u32(output).build());
            case 1:
                return new Frame(0x2C).u8(1).u32(output).build();
            case 2:
            case 3: { // all targets can be set; none is status only
                Frame frame = new Frame(0x2C).u8(op).u8(op == 2 ? outputs.length : 0);
                if (op == 2) for (int target : outputs) frame.u32(target);
                return frame.build();
            }
            default:
                return ack(0x2C, ACK_FAILED);
        }
    }

    private byte[] featureControl(int op, int[] p) {
        switch (op) {
            case 0: // set: feature id and state, or the whole mask
                if (p.length == 3) {
                    if (p[2] != 0) features |= 1 << p[1];
                    else features &= ~(1 << p[1]);
                } else if (p.length >= 5) {
                    features = le32(p, 1);
                } else {
                    return ack(0x39, ACK_FAILED);
                }
                features &= featureSupport;
                return concat(ack(0x39, ACK_OK), new Frame(0x39).u8(1).u32(features).build());
            case 1:
                return new Frame(0x39).u8(1).u32(features).build();
            case 2:
                return new Frame(0x39).u8(2).u32(featureSupport).build();
            case 3:
            case 4:
            case 5:
                return new Frame(0x39).u8(op).u32(op == 5 ? featureSupport : 0).build();
            case 6: { // additional parameter: feature id, its parameter (auto sleep: the minutes) and state
                int feature = p.length > 1 ? p[1] : 0;
                return new Frame(0x39).u8(6).u8(feature).u32(feature == 0x0B ? autoSleepMinutes : featureSupport & 1 << feature)
                        .u32((features >> feature) & 1).build();
            }
            default:
                return ack(0x39, ACK_FAILED);
        }
    }

    private byte[] led(int op, int[] p) {
        int led = p.length > 1 ? p[1] : 0;
        if (led >= ledMode.length) return ack(0x3A, ACK_FAILED);
        switch (op) {
            case 0x00: // LED info: count (bit 7: more), current index, then id (16 bits) and type
                return new Frame(0x3A).u8(0).u8(ledMode.length).u8(0).u16(0).u8(1).build();
            case 0x01: {
                Frame frame = new Frame(0x3A).u8(1).u8(ledModes.length).u8(0);
                for (int mode : ledModes) frame.u8(mode);
                return frame.build();
            }
            case 0x06:
                if (p.length < 2) return ack(0x3A, ACK_FAILED);
                ledsOn = p[1] != 0;
                return concat(ack(0x3A, ACK_OK), new Frame(0x3A).u8(7).u8(ledsOn ? 1 : 0).build());
            case 0x07:
                return new Frame(0x3A).u8(7).u8(ledsOn ? 1 : 0).build();
            case 0x08: // set mode: led, mode
                if (p.length < 3 || Arrays.stream(ledModes).noneMatch(m -> m == p[2])) return ack(0x3A, ACK_FAILED);
                ledMode[led] = p[2];
                return concat(ack(0x3A, ACK_OK), new Frame(0x3A).u8(9).u8(led).u8(ledMode[led]).build());
            case 0x09:
                return new Frame(0x3A).u8(9).u8(led).u8(ledMode[led]).build();
            case 0x0A: { // set customisation: led, mode, customisation, its data as the get reply carries it
                if (p.length < 4) return ack(0x3A, ACK_FAILED);
                byte[] data = new byte[p.length - 4];
                for (int i = 0; i < data.length; i++) data[i] = (byte) p[4 + i];
                ledCustomization.put(led + "/" + p[2] + "/" + p[3], data);
                return ack(0x3A, ACK_OK);
            }
            case 0x0B: { // get customisation: led, mode, customisation
                if (p.length < 4) return ack(0x3A, ACK_FAILED);
                byte[] data = ledCustomization.get(led + "/" + p[2] + "/" + p[3]);
                if (data == null) data = defaultCustomization(p[3]);
                return new Frame(0x3A).u8(0x0B).u8(led).u8(p[2]).u8(p[3]).bytes(data).build();
            }
            default:
                return ack(0x3A, ACK_FAILED);
        }
    }

    private static byte[] defaultCustomization(int customization) {
        switch (customization) {
            case 1:
            case 2: // one colour, alpha, blue, green, red: red
                return new byte[]{1, (byte) 0xFF, 0, 0, (byte) 0xFF};
            case 3: // speed
                return new byte[]{50, 0};
            case 4: // direction
                return new byte[]{0, 0};
            default:
                return new byte[]{0};
        }
    }

    private byte[] eq(int op, int[] p) {
        switch (op) {
            case 0x00: // set custom EQ: band, gain (dB, signed)
                if (p.length < 3 || p[1] >= eqGains.length) return ack(0x3E, ACK_FAILED);
                eqGains[p[1]] = (byte) p[2];
                return new Frame(0x3E).u8(0).u8(ACK_OK).build();
            case 0x01:
                if (p.length < 2 || p[1] >= eqGains.length) return ack(0x3E, ACK_FAILED);
                return new Frame(0x3E).u8(1).u8(0).u8(p[1]).u8(eqGains[p[1]]).build();
            case 0x02:
                return new Frame(0x3E).u8(2).u8(eqGains.length).build();
            case 0x03:
                return new Frame(0x3E).u8(3).u8(0).u8(eqPreset).build();
            case 0x04:
                if (p.length < 2) return ack(0x3E, ACK_FAILED);
                eqPreset = p[1];
                return new Frame(0x3E).u8(4).u8(ACK_OK).build();
            case 0x05:
                if (p.length < 2) return ack(0x3E, ACK_FAILED);
                eqOn = p[1] != 0;
                return new Frame(0x3E).u8(5).u8(ACK_OK).build();
            case 0x06:
                return new Frame(0x3E).u8(6).u8(eqOn ? 1 : 0).build();
            case 0x07:
                Arrays.fill(eqGains, 0);
                return ack(0x3E, ACK_OK);
            case 0x0C: {
                Frame frame = new Frame(0x3E).u8(0x0C).u8(0).u8(eqGains.length).u8(eqGains.length);
                for (int band = 0; band < eqGains.length; band++) frame.u8(band).u8(eqGains[band]);
                return frame.build();
            }
            default:
                return ack(0x3E, ACK_FAILED);
        }
    }

    private byte[] subwooferStatus() {
        // device id, status mask (bit 0: a subwoofer is linked), error, satellites, subwoofers,
        // link status, linking mode (linking ends at once), volume
        int linked = pairedSubwoofers > 0 ? 1 : 0;
        return new Frame(0x41).u8(0).u16(deviceId).u8(0).u8(linked).u8(0).u8(0).u8(pairedSubwoofers).u8(0)
                .u8(linked).u8(0).u8(levels[1]).build();
    }

    private byte[] dataStore(int op, int[] p) {
        switch (op) {
            case 0: { // set: id, flag, byte count, value (little-endian)
                if (p.length < 5 || !dataStore.containsKey(p[1])) return ack(0x51, ACK_FAILED);
                int value = p[4] | (p[3] > 1 && p.length > 5 ? p[5] << 8 : 0);
                dataStore.put(p[1], value);
                return ack(0x51, ACK_OK);
            }
            case 1: {
                if (p.length < 2 || !dataStore.containsKey(p[1])) return ack(0x51, ACK_FAILED);
                return new Frame(0x51).u8(1).u8(0).u8(p[1]).u8(2).u16(dataStore.get(p[1])).build();
            }
            case 2: {
                Frame frame = new Frame(0x51).u8(2).u8(0).u8(0).u8(dataStore.size()).u8(0);
                for (int id : dataStore.keySet()) frame.u8(id);
                return frame.build();
            }
            default:
                return ack(0x51, ACK_FAILED);
        }
    }

    private byte[] indication(int op, int[] p) {
        if (op == 2) {
            Frame frame = new Frame(0x52).u8(2).u8(indications.length);
            for (int type : indications) frame.u16(type);
            return frame.build();
        }
        if (op == 0 && p.length >= 2) {
            // the speaker plays its prompt or flashes its LEDs
            lastIndication = p.length > 2 ? p[1] | p[2] << 8 : p[1];
            return ack(0x52, ACK_OK);
        }
        return ack(0x52, ACK_FAILED);
    }

    private byte[] calibration(int op, int[] p) {
        int channel = p.length > 1 ? p[1] : 0;
        switch (op) {
            case 0: // tone: the channels (32 bits; none turns it off), interval, duration, switch
                toneChannels = p.length > 4 ? le32(p, 1) : 0;
                return ack(0x62, ACK_OK);
            case 1: // tone support: one tone, pink noise
                return new Frame(0x62).u8(1).u8(1).u8(1).build();
            case 2:
                switch (channel) {
                    case 1:
                        return new Frame(0x62).u8(2).u8(1).u8(1).u8(1).build();
                    case 2: // delay: min, max, step (16 bits), channels
                        return new Frame(0x62).u8(2).u8(2).u16(0).u16(300).u16(1).u32(calibrationChannels).u32(0).build();
                    case 3: // level: min, max, step (8 bits), channels
                        return new Frame(0x62).u8(2).u8(3).u8(-10).u8(10).u8(1).u32(calibrationChannels).u32(0).build();
                    case 4:
                        return new Frame(0x62).u8(2).u8(4).u32(calibrationChannels).build();
                    case 5:
                    case 6: // interval and duration
                        return new Frame(0x62).u8(2).u8(channel).u16(1).u16(10).u16(1).build();
                    default:
                        return ack(0x62, ACK_FAILED);
                }
            case 3: // set level: channel, value (signed, 32 bits or 8)
            case 5: // set delay: channel, value
                if (p.length < 3 || (calibrationChannels & 1 << channel) == 0) return ack(0x62, ACK_FAILED);
                int value = p.length >= 6 ? le32(p, 2) : (byte) p[2];
                (op == 3 ? calibrationLevel : calibrationDelay).put(channel, value);
                return ack(0x62, ACK_OK);
            case 4: {
                Integer level = calibrationLevel.get(channel);
                return new Frame(0x62).u8(4).u8(channel).u8(level == null ? 0 : level).build();
            }
            case 6: {
                Integer delay = calibrationDelay.get(channel);
                return new Frame(0x62).u8(6).u8(channel).u16(delay == null ? 0 : delay).build();
            }
            case 7:
                if (p.length < 2) return ack(0x62, ACK_FAILED);
                calibrationMode = p[1];
                return ack(0x62, ACK_OK);
            case 8:
                return new Frame(0x62).u8(8).u8(calibrationMode).u32(calibrationChannels).build();
            default:
                return ack(0x62, ACK_FAILED);
        }
    }

    private byte[] audioPrompt(int op, int[] p) {
        switch (op) {
            case 0:
                if (p.length < 2) return ack(0x99, ACK_FAILED);
                audioPrompt = p[1];
                // acknowledged only: the app keeps the mode it set, and sets it again on each refresh
                return ack(0x99, ACK_OK);
            case 1: // the current setting alone
                return new Frame(0x99).u8(audioPrompt).build();
            case 2: {
                Frame frame = new Frame(0x99).u8(2).u8(audioPrompts.length);
                for (int prompt : audioPrompts) frame.u8(prompt);
                return frame.build();
            }
            default:
                return ack(0x99, ACK_FAILED);
        }
    }

    private byte[] deviceMode(int op, int[] p) {
        switch (op) {
            case 0: { // set: profile index, mode
                int mode = p.length > 2 ? p[2] : -1;
                if (!modeAvailable.getOrDefault(mode, false)) return ack(0x9C, ACK_FAILED);
                this.mode = mode;
                showOnBluzPart();
                return concat(ack(0x9C, ACK_OK), modeFrame());
            }
            case 1:
                return modeFrame();
            case 2: { // support: id, then at most one instance of each
                Frame frame = new Frame(0x9C).u8(2).u8(0).u8(modes.length);
                for (int mode : modes) frame.u8(mode).u8(1).u8(1);
                return frame.build();
            }
            case 3: // custom name support: error, max length, get and set, the name's length, max characters
                return new Frame(0x9C).u8(3).u8(0).u8(MODE_NAME_MAX).u16(0x3).u8(modeName(p).length).u8(MODE_NAME_MAX).build();
            case 4: { // set custom name: profile index, mode, characters, bytes, 0, the name
                if (p.length < 6 || !modeAvailable.containsKey(p[2])) return ack(0x9C, ACK_FAILED);
                byte[] name = new byte[Math.min(p.length - 6, MODE_NAME_MAX)];
                for (int i = 0; i < name.length; i++) name[i] = (byte) p[6 + i];
                modeNames.put(p[2], name);
                return ack(0x9C, ACK_OK);
            }
            case 5: { // custom name: max characters, index, characters, bytes, error, the name
                byte[] name = modeName(p);
                return new Frame(0x9C).u8(5).u8(MODE_NAME_MAX).u8(p.length > 1 ? p[1] : 0).u8(name.length)
                        .u8(name.length).u8(0).bytes(name).build();
            }
            case 6:
                return modeAvailabilityFrame();
            default:
                return ack(0x9C, ACK_FAILED);
        }
    }

    private byte[] modeName(int[] p) {
        byte[] name = p.length > 2 ? modeNames.get(p[2]) : null;
        return name == null ? new byte[0] : name;
    }

    private synchronized byte[] modeFrame() {
        // the mode and the mask of the speaker's modes
        int mask = 0;
        for (int mode : modes) mask |= 1 << (mode - 1);
        return new Frame(0x9C).u8(1).u8(mode).u32(mask).build();
    }

    private synchronized byte[] modeAvailabilityFrame() {
        // with ids: mode, then the mask of its available instances
        Frame frame = new Frame(0x9C).u8(6).u8(0).u8(modes.length).u8(1);
        for (int mode : modes) frame.u8(mode).u8(modeAvailable.getOrDefault(mode, false) ? 1 : 0);
        return frame.build();
    }

    private synchronized byte[] levelFrame(int index) {
        return new Frame(0x23).u8(index).u16(levels[index]).build();
    }

    private synchronized byte[] muteFrame() {
        return new Frame(0x24).u8(0).u8(muted ? 1 : 0).build();
    }

    private synchronized byte[] buttonFrame(int button) {
        return new Frame(0x26).u8(8).u16(button).u16((int) (buttonsOn >> (button - 1)) & 1).build();
    }

    private synchronized byte[] buttonMaskFrame() {
        // all buttons: bit n is the state of the n-th button it lists as supported
        long mask = 0;
        for (int i = 0; i < buttons.length; i++) mask |= (buttonsOn >> (buttons[i] - 1) & 1) << i;
        return new Frame(0x26).u8(8).u16(0xFFFF).u32((int) mask).u32((int) (mask >> 32)).build();
    }

    private int clamp(int index, int level) {
        return Math.max(ranges[index][1], Math.min(ranges[index][0], level));
    }

    private static byte[] ack(int command, int status) {
        return new Frame(0x02).u8(command).u8(status).build();
    }

    private static int le32(int[] p, int at) {
        return p[at] | p[at + 1] << 8 | p[at + 2] << 16 | p[at + 3] << 24;
    }

    private static int[] indexes(int count) {
        int[] indexes = new int[count];
        for (int i = 0; i < count; i++) indexes[i] = i;
        return indexes;
    }

    private static byte[] concat(byte[] first, byte[] second) {
        byte[] both = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        return both;
    }

    /** A reply frame: 0x5A, the command, the payload length, then the payload, little-endian. */
    private static class Frame {
        private final int command;
        private final ByteArrayOutputStream payload = new ByteArrayOutputStream();

        Frame(int command) {
            this.command = command;
        }

        Frame u8(int value) {
            payload.write(value);
            return this;
        }

        Frame u16(int value) {
            return u8(value).u8(value >> 8);
        }

        Frame u32(int value) {
            return u16(value).u16(value >> 16);
        }

        Frame f32(float value) {
            return u32(Float.floatToIntBits(value));
        }

        Frame bytes(byte[] data) {
            payload.write(data, 0, data.length);
            return this;
        }

        /** Text padded with zero bytes to the given length, keeping at least one. */
        Frame text(String text, int length) {
            byte[] data = Arrays.copyOf(text.getBytes(), length);
            data[length - 1] = 0;
            return bytes(data);
        }

        Frame pad(int length) {
            while (payload.size() < length) payload.write(0);
            return this;
        }

        byte[] build() {
            byte[] data = payload.toByteArray();
            byte[] frame = new byte[3 + data.length];
            frame[0] = (byte) SYNC;
            frame[1] = (byte) command;
            frame[2] = (byte) data.length;
            System.arraycopy(data, 0, frame, 3, data.length);
            return frame;
        }
    }
}
