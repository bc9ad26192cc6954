package com.fennolor.logic.sbxapplogic.vendor.sbx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.Host.await;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fennolor.apps.sbconnect.AppServices;
import com.fennolor.lib.protocolmgr.definitions.MalcolmModuleID;
import com.fennolor.lib.protocolmgr.definitions.MalcolmParam;
import com.fennolor.lib.protocolmgr.definitions.MalcolmProfileData;
import com.fennolor.lib.protocolmgr.definitions.MalcolmProfileInformation;
import com.fennolor.logic.sbxapplogic.IRemoteManager;
import com.fennolor.logic.sbxapplogic.SbxDevice;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.SbxSpeaker;
import standin.SbxSpeakerLink;
import standin.ShadowSpeakerSocket;

/**
 * Each SBX feature group the screens use, against the stand-in speaker: the screen's call goes out
 * as its 0x5A frame, the speaker answers from its state, and the reply changes SbxDevice and sends
 * the broadcast the screens listen to. Every test connects its own speaker in a sandbox of its own
 * (the extra instrumented package name only keys the sandbox), as the app's singletons are
 * process-wide.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSpeakerSocket.class)
public class SbxFeatureGroupsTest {
    private static final String ACTION = "com.fennolor.logic.sbxapplogic.action.";
    private static final int DEVICE = MalcolmProfileInformation.PROFILE_TYPE.DEVICE.getValue();

    private final Map<String, Intent> received = new ConcurrentHashMap<String, Intent>();
    private SbxSpeaker speaker;
    private SbxDevice device;
    private IRemoteManager remote;

    private void connect() throws InterruptedException {
        speaker = SbxSpeakerLink.attach();
        listen("OnDeviceConnected");
        device = AppServices.getInstance().getDeviceManager().getCurrentDevice();
        remote = AppServices.getInstance().getDeviceManager().getRemoteManager();
        await(() -> received.containsKey(ACTION + "OnDeviceConnected"));
    }

    /** Records the broadcast from now on. */
    private void listen(String action) {
        received.remove(ACTION + action);
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.put(intent.getAction(), intent);
            }
        }, new IntentFilter(ACTION + action));
    }

    private void awaitBroadcast(String action, BooleanSupplier state) throws InterruptedException {
        await(() -> received.containsKey(ACTION + action) && state.getAsBoolean());
    }

    @Test
    @Config(instrumentedPackages = {"standin", "group.mode"})
    public void deviceModeIsSetAndItsAvailabilityFollowsTheSpeaker() throws Exception {
        connect();
        listen("REFRESH_DEVICE_MODE");
        remote.setDeviceMode(SbxSpeaker.MODE_AUX, 0);
        awaitBroadcast("REFRESH_DEVICE_MODE", () -> device.activeDeviceMode == 3);
        assertEquals(SbxSpeaker.MODE_AUX, speaker.mode);

        speaker.modeAvailable.put(SbxSpeaker.MODE_AUX, false);
        listen("REFRESH_DEVICE_MODE_AVAILABILITY");
        remote.getDeviceModeAvailability();
        awaitBroadcast("REFRESH_DEVICE_MODE_AVAILABILITY", () -> !device.aux1Available);
    }

    @Test
    @Config(instrumentedPackages = {"standin", "group.volume"})
    public void volumeSetOnTheScreenReachesTheSpeakerAndComesBack() throws Exception {
        connect();
        listen("REFRESH.VOLUME_LEVEL");
        remote.setVolume(40);
        awaitBroadcast("REFRESH.VOLUME_LEVEL", () -> device.speakerLevel == 40);
        assertEquals(40, speaker.levels[0]);
    }

    @Test
    @Config(instrumentedPackages = {"standin", "group.mute"})
    public void muteTogglesTheSpeakersMute() throws Exception {
        connect();
        listen("REFRESH_VIEW");
        remote.mute();
        awaitBroadcast("REFRESH_VIEW", () -> device.muted);
        assertTrue(speaker.muted);
    }

    @Test
    @Config(instrumentedPackages = {"standin", "group.buttons"})
    public void roarButtonIsPressedOnTheSpeakerAndItsStateReported() throws Exception {
        connect();
        listen("REFRESH_HW_BUTTON");
        remote.toggleRoar();
        // the speaker's report of the button on keeps Roar's level at 4
        awaitBroadcast("REFRESH_HW_BUTTON", () -> device.ROAR == 4);
        assertTrue((speaker.buttonsOn & 1L << (SbxSpeaker.BUTTON_ROAR - 1)) != 0);
    }

    @Test
    @Config(instrumentedPackages = {"standin", "group.profiles"})
    public void malcolmProfilesAreListedActivatedRenamedAndRead() throws Exception {
        connect();
        int get = MalcolmProfileInformation.OPERATION.GET.getCode();
        // the profile manager's triple (operation, type, output) is the profile information request
        listen("REFRESH_MALCOLM_PROFILE_INFO");
        remote.requestActiveProfile(get, DEVICE, MalcolmProfileInformation.GENRE_OUTPUT_TYPE.CURRENT_SPEAKER.getValue());
        awaitBroadcast("REFRESH_MALCOLM_PROFILE_INFO", () -> device.malcolmProfileInfoValues.size() == speaker.profiles.size());

        listen("REFRESH_MALCOLM_ACTIVE_PROFILE");
        remote.setActiveProfile(0, DEVICE, 2);
        awaitBroadcast("REFRESH_MALCOLM_ACTIVE_PROFILE", () -> speaker.activeProfile == 2);
        assertEquals(2, device.activeProfileIndex);

        byte[] name = "Night".getBytes(StandardCharsets.UTF_16LE);
        remote.setProfileName(false, DEVICE, 1, 0, name);
        listen("ACTION_MALCOLM_PROFILE_NAME_DATA_UPDATED");
        remote.requestProfileName(false, DEVICE, 1);
        awaitBroadcast("ACTION_MALCOLM_PROFILE_NAME_DATA_UPDATED", () -> true);
        assertEquals("Night", speaker.profiles.get(1).name);
        assertArrayEquals(name, (byte[]) data("ACTION_MALCOLM_PROFILE_NAME_DATA_UPDATED", "BUNDLE_EXTRA").get(3));

        listen("ACTION_MALCOLM_PROFILE_DATA_V2_UPDATED");
        remote.requestProfileData(MalcolmProfileData.OPERATION.GET.getCode(), DEVICE, 1,
                MalcolmProfileInformation.GENRE_OUTPUT_TYPE.CURRENT_SPEAKER.getValue());
        awaitBroadcast("ACTION_MALCOLM_PROFILE_DATA_V2_UPDATED", () -> true);
        List<Object> profileData = data("ACTION_MALCOLM_PROFILE_DATA_V2_UPDATED", "BUNDLE_EXTRA");
        assertEquals(1, profileData.get(1));
        assertEquals(speaker.profiles.get(1).params.size(), profileData.get(5));
    }

    @Test
    @Config(instrumentedPackages = {"standin", "group.eq"})
    public void equalizerGainsGoToTheActiveProfileAndReadBackAsItsData() throws Exception {
        connect();
        int module = MalcolmModuleID.MODULEID.PLAYBACK_MANAGER.getCode();
        int band = (int) MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_0.getCode();
        remote.setParameters(new int[] {module, module}, new int[] {band, band + 1}, new float[] {3f, -2f});
        await(() -> Float.valueOf(-2f).equals(speaker.profiles.get(speaker.activeProfile).params.get(module << 8 | band + 1)));

        listen("ACTION_MALCOLM_PROFILE_DATA_V2_UPDATED");
        remote.requestProfileData(MalcolmProfileData.OPERATION.GET.getCode(), DEVICE, speaker.activeProfile,
                MalcolmProfileInformation.GENRE_OUTPUT_TYPE.CURRENT_SPEAKER.getValue());
        awaitBroadcast("ACTION_MALCOLM_PROFILE_DATA_V2_UPDATED", () -> true);
        List<Object> profileData = data("ACTION_MALCOLM_PROFILE_DATA_V2_UPDATED", "BUNDLE_EXTRA");
        int[] modules = (int[]) profileData.get(6);
        int[] commands = (int[]) profileData.get(7);
        float[] values = (float[]) profileData.get(8);
        int at = 0;
        while (modules[at] != module || commands[at] != band + 1) {
            at++;
        }
        assertEquals(-2f, values[at], 0f);
    }

    @Test
    @Config(instrumentedPackages = {"standin", "group.subwoofer"})
    public void subwooferStatusReportsThePairedSubwoofer() throws Exception {
        connect();
        speaker.pairedSubwoofers = 1;
        listen("REFRESH_SUBWOOFER_SETUP");
        remote.requestSubwooferStatus();
        awaitBroadcast("REFRESH_SUBWOOFER_SETUP", () -> device.NO_OF_PAIRED_SUBWOOFER == 1);
    }

    @SuppressWarnings("unchecked")
    private List<Object> data(String action, String bundle) {
        Intent intent = received.get(ACTION + action);
        return new ArrayList<Object>((List<Object>) intent.getBundleExtra(bundle).getSerializable("DATA"));
    }
}
