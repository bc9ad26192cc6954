/*
 * Drives the now-playing container through four fragments in turn, from BluetoothFragment to
 * SbxProfileFragment to SbxProfilePreviewFragment to ProStudioFragmentV2. Each screen is awaited
 * before its button is clicked, because every click replaces the fragment asynchronously. The test
 * then selects the Rock preset in the spinner and polls the speaker's active profile until every
 * band gain equals the preset's table. Finally it checks that the cards manager's PersonalSound
 * entry names the preset.
 */
package com.fennolor.apps.sbconnect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.Host.await;
import static standin.Host.awaitDrawn;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import com.fennolor.lib.protocolmgr.definitions.MalcolmModuleID;
import com.fennolor.lib.protocolmgr.definitions.MalcolmParam;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import standin.SbxSpeaker;
import standin.SbxSpeakerLink;
import standin.ShadowSpeakerSocket;

/**
 * With an iRoar (the Katana's effects button opens its profile slots instead): the player's
 * SBX effects button, the preset card's info button and the EQ of its preview open Pro Studio in
 * the now-playing panel; a preset picked there becomes the speaker's EQ bands (0x12) and the
 * personal sound that the cards read for this speaker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSpeakerSocket.class, instrumentedPackages = "standin")
public class ProStudioFragmentV2Test {

    /**
     * Looked up afresh on each call, because every step replaces the fragment in this container.
     */
    private static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.nowplaying_container);
    }

    @Test
    public void presetPickedInProStudioReachesTheSpeaker() throws Exception {
        // The speaker is built with its own name and the link's shared address and device id
        // constants.
        final SbxSpeaker speaker = SbxSpeakerLink.attach(new SbxSpeaker("Creative iRoar", SbxSpeakerLink.ADDRESS, SbxSpeakerLink.DEVICE_ID));
        final MainActivity activity = SbxSpeakerLink.launch();
        // the host runs the service that the activity starts
        Robolectric.buildService(MainService.class, shadowOf(activity.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);

        // The click below needs the fragment resumed, its view present and the button visible, so
        // all of these are awaited first.
        await(() -> screen(activity) instanceof BluetoothFragment && screen(activity).isResumed()
                && screen(activity).getView().findViewById(R.id.imageButton_SBXeffect).getVisibility() == View.VISIBLE);
        screen(activity).getView().findViewById(R.id.imageButton_SBXeffect).performClick();
        // the panel slides open on the cards, whose selected one has the info button
        final SlidingUpPanelLayout panel = (SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout);
        // A view holder for position 0 exists only once the RecyclerView has laid that row out.
        // Without this wait, the findViewHolderForAdapterPosition call below could return null.
        awaitDrawn(activity, () -> panel.getPanelState() == PanelState.EXPANDED && screen(activity) instanceof SbxProfileFragment
                && ((RecyclerView) screen(activity).getView().findViewById(R.id.selectiongrid)).findViewHolderForAdapterPosition(0) != null);
        ((RecyclerView) screen(activity).getView().findViewById(R.id.selectiongrid)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.item_info_button).performClick();
        await(() -> screen(activity) instanceof SbxProfilePreviewFragment
                && screen(activity).getView().findViewById(R.id.infographic_eq_layout) != null);
        // Tapping the preview's EQ graphic opens Pro Studio in the same container.
        screen(activity).getView().findViewById(R.id.infographic_eq_layout).performClick();
        await(() -> screen(activity) instanceof ProStudioFragmentV2
                && screen(activity).getView().findViewById(R.id.prostudio_eq_spinner) != null);

        // The same index selects the spinner entry and reads the gains below, so the expected
        // values match the preset that was picked.
        int rock = SbxEffectsManager.SbxEqualizer.findPresetIndex(activity, "Rock");
        ((Spinner) screen(activity).getView().findViewById(R.id.prostudio_eq_spinner)).setSelection(rock);

        final float[] gains = SbxEffectsManager.SbxEqualizer.getPresetGains(activity, rock);
        // The module code fills the high bits and the command mask the low bits. With code c and
        // mask m, band 0 is keyed (c << 8) | m, and the loop expects band i at that key plus i.
        final int band0 = MalcolmModuleID.MODULEID.PLAYBACK_MANAGER.getCode() << 8
                | (int) MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_0.getMask();
        await(() -> {
            Map<Integer, Float> params = speaker.profiles.get(speaker.activeProfile).params;
            for (int i = 0; i < gains.length; i++) {
                // A band the speaker has not yet received is null in the map, so equals is false
                // and polling continues. Matching uses exact Float equality.
                if (!Float.valueOf(gains[i]).equals(params.get(band0 + i))) {
                    return false;
                }
            }
            return true;
        });
        // The cards manager's PersonalSound entry must now carry the Rock preset name.
        assertEquals("Rock", SbxCardsManager.SbxProfileMainCards.getEffectDataByTag("PersonalSound").presetName);
    }
}
