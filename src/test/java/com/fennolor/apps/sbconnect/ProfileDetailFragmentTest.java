package com.fennolor.apps.sbconnect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.Host.await;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennolor.lib.protocolmgr.definitions.MalcolmParam.MALCOLMCOMMANDID;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfileManager;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfileSettings.SbxSoundSettingType;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfileSettingsManager;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundProfileEqualizerSettings.EQPreset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Map;
import java.util.stream.IntStream;

import standin.Host;
import standin.SbxSpeaker;
import standin.SbxSpeakerLink;
import standin.ShadowSpeakerSocket;

/**
 * With the Katana: the detail of the active profile, opened from the drawer's Sound Experience
 * row, shows its settings for the speaker's active output, and its rows open the effect, EQ, Dolby
 * and voice morph screens, whose changes reach the speaker's active profile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSpeakerSocket.class, instrumentedPackages = "standin")
public class ProfileDetailFragmentTest {
    private static final int PLAYBACK = 0x96 << 8;

    private SbxSpeaker speaker;
    private MainActivity activity;

    private Fragment screen() {
        return Host.screen(activity);
    }

    private Map<Integer, Float> activeParams() {
        return speaker.profiles.get(speaker.activeProfile).params;
    }

    /**
     * The drawer's Sound Experience row opens the profiles; a tap on the list's default Gaming (below
     * the speaker's own profiles) activates it, a second opens its detail.
     */
    static void openGamingDetail(final MainActivity activity) throws Exception {
        Host.tapDrawerRow(activity, "sbxeffects");
        await(() -> gaming(activity) != null);
        gaming(activity).performClick();
        await(() -> gaming(activity) != null);
        gaming(activity).performClick();
        await(() -> Host.screen(activity) instanceof ProfileDetailFragment);
    }

    /** The list's first row that reads Gaming, the whole list laid out as the user scrolls it. */
    private static View gaming(MainActivity activity) {
        return row(activity, "Gaming");
    }

    /** The list's first row that reads the name, the whole list laid out as the user scrolls it. */
    private static View row(MainActivity activity, String name) {
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.not_installed_profile_recycler_view);
        if (list != null) {
            SbxModifiableProfileMainFragmentTest.laidOut(list);
        }
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (name.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.profile_name)).getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Starts the app with the Katana stand-in, whose profiles carry playback effects and a graphic EQ. */
    private void start() throws Exception {
        speaker = SbxSpeakerLink.attach();
        activity = SbxSpeakerLink.launch();
        // the host runs the service that the activity starts
        Robolectric.buildService(MainService.class, shadowOf(activity.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
    }

    /** Starts the app and opens the detail of the speaker's active slot, marked once the profiles are read. */
    private void openActiveDetail() throws Exception {
        start();
        openActiveSlotDetail();
    }

    /** Opens the detail of the speaker's active slot from the drawer's Sound Experience row. */
    private void openActiveSlotDetail() throws Exception {
        Host.tapDrawerRow(activity, "sbxeffects");
        await(() -> activity.findViewById(R.id.installed_profile_recycler_view) != null
                && SbxModifiableProfileMainFragmentTest.slot(activity, speaker.activeProfile - 1)
                .findViewById(R.id.sbxProfile_icon_select).getVisibility() == View.VISIBLE);
        SbxModifiableProfileMainFragmentTest.slot(activity, speaker.activeProfile - 1).findViewById(R.id.sbxProfile_title).performClick();
        await(() -> screen() instanceof ProfileDetailFragment && screen().getView() != null);
    }

    private String text(int id) {
        return ((TextView) screen().getView().findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsTheProfileAndItsRowsChangeTheSpeakersEffectsAndEqualizer() throws Exception {
        start();
        // the app has read the speaker's profiles and the effects they hold
        final SbxSoundExpProfileSettingsManager settings = (SbxSoundExpProfileSettingsManager) SbxSoundExpProfileManager
                .getInstance(AppServices.getInstance().getDeviceManager(), activity).getManager(SbxSoundExpProfileManager.ManagerType.SOUND_SETTINGS);
        await(() -> settings.isSupported(SbxSoundSettingType.EQUALIZER) && settings.isSupported(SbxSoundSettingType.IMMERSION_MODE));

        openGamingDetail(activity);
        View detail = screen().getView();
        assertEquals(activity.getString(R.string.gaming_profile),
                ((TextView) detail.findViewById(R.id.short_description)).getText().toString());
        assertEquals(activity.getString(R.string.surround_2),
                ((TextView) detail.findViewById(R.id.profile_detail_immersion_value)).getText().toString());

        detail.findViewById(R.id.profile_detail_immersion_option).performClick();
        await(() -> screen() instanceof ProStudioV2AvengerFragment
                && screen().getView().findViewById(R.id.crystalizer_on) != null);
        screen().getView().findViewById(R.id.crystalizer_on).performClick();
        final int crystalizer = PLAYBACK | (int) MALCOLMCOMMANDID.CRYSTALIZER_ENABLE.getMask();
        await(() -> Float.valueOf(0f).equals(activeParams().get(crystalizer)));

        // the Dialog+ dial runs clockwise from the bottom: up right of its centre is level 2 of 3,
        // sent as the strength 0.5 (after the level, which the newer effect in the sender's queue
        // may replace); the dial snaps to it for half a second of the host's clock
        activity.getSupportFragmentManager().popBackStackImmediate();
        await(() -> screen() instanceof ProfileDetailFragment);
        screen().getView().findViewById(R.id.profile_detail_dialog_plus_option).performClick();
        await(() -> screen() instanceof ProStudioV2AvengerFragment
                && screen().getView().findViewById(R.id.prostudio_dialogplus).getWidth() > 0);
        View dialogPlus = screen().getView().findViewById(R.id.prostudio_dialogplus);
        LightingSettingsFragmentTest.tap(dialogPlus, dialogPlus.getWidth() * 0.8f, dialogPlus.getHeight() * 0.2f);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        await(() -> Float.valueOf(0.5f).equals(activeParams().get(PLAYBACK | (int) MALCOLMCOMMANDID.DIALOG_PLUS_STRENGTH.getMask())));

        activity.getSupportFragmentManager().popBackStackImmediate();
        await(() -> screen() instanceof ProfileDetailFragment);
        screen().getView().findViewById(R.id.profile_detail_eq_option).performClick();
        await(() -> screen() instanceof EqualizerFragment
                && screen().getView().findViewById(R.id.prostudio_bass) != null);
        TextView preset = (TextView) screen().getView().findViewById(R.id.prostudio_eq_spinner).findViewById(android.R.id.text1);
        assertEquals(activity.getString(R.string.gaming_profile), preset.getText().toString());

        // the user drags the bass slider to the right
        View bass = screen().getView().findViewById(R.id.prostudio_bass);
        float y = bass.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bass.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bass.getWidth() / 2f, y, 0));
        bass.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, bass.getWidth() * 0.7f, y, 0));
        bass.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, bass.getWidth() * 0.9f, y, 0));
        bass.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, bass.getWidth() * 0.9f, y, 0));
        final int band0 = PLAYBACK | (int) MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_0.getMask();
        await(() -> activeParams().get(band0) > 0f);

        // the Rock preset sends its gains, bass and treble raised, the middle lowered
        ((Spinner) screen().getView().findViewById(R.id.prostudio_eq_spinner)).setSelection(EQPreset.ROCK.getId());
        final float[] rock = {5, 4, 3, 1, -1, -1, 1, 3, 4, 4};
        await(() -> IntStream.range(0, 10).allMatch(band -> Float.valueOf(rock[band]).equals(activeParams().get(band0 + band))));

        // the Flat preset flattens it again, and the detail shows it
        ((Spinner) screen().getView().findViewById(R.id.prostudio_eq_spinner)).setSelection(EQPreset.FLAT.getId());
        await(() -> Float.valueOf(0f).equals(activeParams().get(band0)));
        activity.getSupportFragmentManager().popBackStackImmediate();
        await(() -> screen() instanceof ProfileDetailFragment);
        assertEquals(activity.getString(R.string.flat), text(R.id.profile_detail_eq_value));
    }

    @Test
    @Config(instrumentedPackages = {"standin", "dolby"}) // a sandbox of its own, as the app's singletons are process-wide
    public void dolbyDialSetsTheActiveProfilesDolbyMode() throws Exception {
        openActiveDetail();
        assertEquals(activity.getString(R.string.off), text(R.id.profile_detail_dolby_value));

        screen().getView().findViewById(R.id.profile_detail_dolby_option).performClick();
        await(() -> screen() instanceof DolbyDecoderFragment
                && screen().getView().findViewById(R.id.prostudio_dolby).getWidth() > 0);
        // the user taps the dial at its top, half way round from its start at the bottom: the
        // middle of its three modes, downmix (2). The dial takes its size when it is drawn, then
        // snaps to its step for half a second, which the host's clock lets pass.
        View dial = screen().getView().findViewById(R.id.prostudio_dolby);
        dial.draw(new Canvas(Bitmap.createBitmap(dial.getWidth(), dial.getHeight(), Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, dial.getWidth() / 2f, 2f, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, dial.getWidth() / 2f, 2f, 0));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        await(() -> Float.valueOf(2f).equals(activeParams().get(0x9702)));
    }

    @Test
    @Config(instrumentedPackages = {"standin", "voice"})
    public void voiceMorphTileSetsTheActiveProfilesVoiceEffect() throws Exception {
        openActiveDetail();
        assertEquals(activity.getString(R.string.Neutral), text(R.id.voice_morph_value));

        screen().getView().findViewById(R.id.voice_morph_view).performClick();
        await(() -> screen() instanceof VoiceMorphFragment
                && ((GridView) screen().getView().findViewById(R.id.gridview_voice_morph)).getChildCount() > 1);
        GridView morphs = (GridView) screen().getView().findViewById(R.id.gridview_voice_morph);
        morphs.performItemClick(morphs.getChildAt(1), 1, 0);
        // Male: the voice effect on (VOICE_FX_ENABLE, 0x950A) and its eight parameters, each 1
        await(() -> IntStream.rangeClosed(0x950A, 0x9512).allMatch(id -> Float.valueOf(1f).equals(activeParams().get(id))));
    }

    /**
     * The speaker's Movie profile holds no graphic EQ of its own, and the Music profile in the slot
     * read before it holds the Rock EQ: Movie's detail does not show Music's EQ.
     */
    @Test
    @Config(instrumentedPackages = {"standin", "slots"})
    public void aProfileDoesNotTakeTheEqualizerOfTheSlotReadBeforeIt() throws Exception {
        speaker = SbxSpeakerLink.attach();
        final float[] rock = {5, 4, 3, 1, -1, -1, 1, 3, 4, 4};
        for (int band = 0; band < 10; band++) {
            speaker.profiles.get(1).params.put(PLAYBACK | 0x0B + band, rock[band]);
            speaker.profiles.get(2).params.remove(PLAYBACK | 0x0B + band);
        }
        speaker.profiles.get(2).params.remove(PLAYBACK | 0x09);
        speaker.activeProfile = 2;
        activity = SbxSpeakerLink.launch();
        openActiveSlotDetail();
        assertEquals(activity.getString(R.string.flat), text(R.id.profile_detail_eq_value));
    }

    /**
     * The speaker's only profile, active in its slot 0, is uninstalled from its detail: the app
     * carries on, the slot is emptied, and the list offers the profile for install again.
     */
    @Test
    @Config(instrumentedPackages = {"standin", "uninstall"})
    public void uninstallingTheOnlyProfileEmptiesItsSlot() throws Exception {
        speaker = SbxSpeakerLink.attach();
        for (int slot = 1; slot < speaker.profiles.size(); slot++) {
            speaker.profiles.get(slot).name = null;
        }
        speaker.profiles.get(0).name = "Music"; // its only profile, active in slot 0
        speaker.activeProfile = 0;
        activity = SbxSpeakerLink.launch();
        Host.tapDrawerRow(activity, "sbxeffects");
        await(() -> row(activity, "Music") != null);
        row(activity, "Music").performClick();
        await(() -> screen() instanceof ProfileDetailFragment && screen().getView() != null);

        activity.findViewById(R.id.uninstall_button).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> speaker.profiles.get(0).name == null);
        activity.onBackPressed();
        await(() -> row(activity, "Music") != null && row(activity, "Music").findViewById(R.id.install_button).getVisibility() == View.VISIBLE);
    }
}
