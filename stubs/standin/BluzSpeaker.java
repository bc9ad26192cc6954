package standin;

import com.actions.ibluz.manager.BluzManagerData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.IntConsumer;

/**
 * Stand-in for a Bluz speaker behind the Actions ibluz SDK stand-in; not part of the app. A host
 * attaches one to a Bluetooth address; the SDK stand-in then links to it. It holds a small state:
 * mode, volume, battery, a card and a USB drive with folders of tracks, a line-in jack, the played
 * track and its state, an FM tuner with its stations, a clock with alarms, a recorder, and its
 * firmware version. The 0x5A frames that the app sends as custom commands go to the frame answerer
 * the host gives it (the SBX stand-in).
 */
public class BluzSpeaker {
    public static final int TRACK_MS = 180000;
    public static final int MAX_VOLUME = 31;
    private static final Map<String, BluzSpeaker> attached = new HashMap<String, BluzSpeaker>();

    public final String address;
    public volatile int mode;
    public int volume = 10;
    public int battery = 80;
    public boolean charging;
    public boolean cardReady = true;
    public boolean uhostReady = true;
    public boolean lineinReady = true;
    public boolean contentChanged;
    public int contentChangeId = 1;
    public long clockSetAt;
    public int loopMode;
    public int playState;
    public int current = -1;
    public String firmwareVersion = "123";
    /** FM band (start, end, step in kHz), the frequencies that carry a station, the tuner. */
    public final int[] band = {87500, 108000, 100};
    public final List<Integer> stations = list(88100, 95500, 101300);
    public final List<Integer> radioChannels = new ArrayList<Integer>();
    public int radioChannel = 87500;
    public boolean radioMute;
    /** The clock's alarms, whether one rings, and its display. */
    public final List<BluzManagerData.AlarmEntry> alarms = new ArrayList<BluzManagerData.AlarmEntry>();
    public boolean alarmRinging;
    public boolean clock12Hour;
    /** Recording (mode 13 to the card, 21 to the USB drive): 0 stopped, 1 on, 2 paused. */
    public static final String RECORD_FOLDER = "RECORD";
    public int recordState;
    public int recordedMs;
    private long recordResumedAt;
    public Function<byte[], byte[]> frames;
    public final Map<String, List<String>> card = new LinkedHashMap<String, List<String>>();
    public final Map<String, List<String>> usbDrive = new LinkedHashMap<String, List<String>>();
    /** The SDK stand-in's link, told of a mode that changes on the speaker's side. */
    public IntConsumer modeListener;
    private long startedAt;

    private BluzSpeaker(String address) {
        this.address = address;
        card.put("Jazz", list("Blue Train.mp3", "So What.mp3"));
        card.put("Rock", list("Paranoid.mp3"));
        usbDrive.put("Podcasts", list("Episode 1.mp3", "Episode 2.mp3", "Episode 3.mp3"));
    }

    public static synchronized BluzSpeaker attach(String address) {
        BluzSpeaker speaker = new BluzSpeaker(address);
        attached.put(address, speaker);
        return speaker;
    }

    public static synchronized BluzSpeaker find(String address) {
        return attached.get(address);
    }

    /** The tracks ("folder/file") of the storage that the mode plays. */
    public synchronized List<String> tracks() {
        List<String> tracks = new ArrayList<String>();
        Map<String, List<String>> storage = storage();
        if (storage != null) {
            for (Map.Entry<String, List<String>> folder : storage.entrySet()) {
                for (String track : folder.getValue()) tracks.add(folder.getKey() + "/" + track);
            }
        }
        return tracks;
    }

    public synchronized List<String> folders() {
        Map<String, List<String>> storage = storage();
        return storage == null ? new ArrayList<String>() : new ArrayList<String>(storage.keySet());
    }

    public synchronized int firstTrackOf(String folder) {
        List<String> tracks = tracks();
        for (int i = 0; i < tracks.size(); i++) {
            if (folderName(tracks.get(i)).equals(folder)) return i + 1;
        }
        return 0;
    }

    public synchronized int lastTrackOf(String folder) {
        return firstTrackOf(folder) + storage().get(folder).size() - 1;
    }

    /** The mode changes on the speaker's side (the speaker it is part of switched); the link tells the app. */
    public void changeMode(int mode) {
        if (this.mode == mode) return;
        this.mode = mode;
        IntConsumer listener = modeListener;
        if (listener != null) listener.accept(mode);
    }

    /** Selecting a track plays it. */
    public synchronized void select(int index) {
        current = index;
        startedAt = System.currentTimeMillis();
        playState = 1;
    }

    public synchronized void play() {
        playState = current < 0 ? 0 : 1;
    }

    public synchronized void pause() {
        if (playState == 1) playState = 2;
    }

    public synchronized int positionMs() {
        return current < 0 ? 0 : (int) Math.min(TRACK_MS, System.currentTimeMillis() - startedAt);
    }

    public synchronized void record(int state) {
        if (recordState == 1) recordedMs += (int) (System.currentTimeMillis() - recordResumedAt);
        if (state == 1) recordResumedAt = System.currentTimeMillis();
        if (state == 0 && recordState != 0) {
            Map<String, List<String>> storage = mode == 21 ? usbDrive : card;
            if (!storage.containsKey(RECORD_FOLDER)) storage.put(RECORD_FOLDER, new ArrayList<String>());
            List<String> records = storage.get(RECORD_FOLDER);
            records.add(String.format("REC%03d.mp3", records.size() + 1));
            contentChangeId++;
            recordedMs = 0;
        }
        recordState = state;
    }

    public synchronized int recordPositionMs() {
        return recordedMs + (recordState == 1 ? (int) (System.currentTimeMillis() - recordResumedAt) : 0);
    }

    public byte[] answerFrame(byte[] frame) {
        return frames == null ? null : frames.apply(frame);
    }

    public byte[] answerOta(byte[] request) {
        return new String(request).equals("FWVER?") ? ("FWVER:" + firmwareVersion + ":0").getBytes() : new byte[0];
    }

    public static String fileName(String track) {
        return track.substring(track.indexOf('/') + 1);
    }

    public static String folderName(String track) {
        return track.substring(0, track.indexOf('/'));
    }

    /** 1 card, 2 USB drive; 10 and 9 play back the recordings on them. */
    private Map<String, List<String>> storage() {
        if (mode == 1 && cardReady) return card;
        if (mode == 2 && uhostReady) return usbDrive;
        if (mode == 10 && cardReady) return records(card);
        if (mode == 9 && uhostReady) return records(usbDrive);
        return null;
    }

    private static Map<String, List<String>> records(Map<String, List<String>> storage) {
        Map<String, List<String>> records = new LinkedHashMap<String, List<String>>();
        if (storage.containsKey(RECORD_FOLDER)) records.put(RECORD_FOLDER, storage.get(RECORD_FOLDER));
        return records;
    }

    @SafeVarargs
    private static <T> List<T> list(T... items) {
        List<T> list = new ArrayList<T>();
        for (T item : items) list.add(item);
        return list;
    }
}
