package com.fennolor.apps.sbconnect;

import static standin.Host.await;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.SbxSpeaker;
import standin.SbxSpeakerLink;
import standin.ShadowSpeakerSocket;

/**
 * The settings screen shows the speaker's prompt mode and auto-standby with its time, changes to
 * them reach it, and reset to defaults resets it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSpeakerSocket.class, instrumentedPackages = "standin")
public class SpeakerSettingsFragmentTest {

    @Test
    public void promptModeAndAutoStandbyReachTheSpeakerAndResetRestoresThem() throws Exception {
        final SbxSpeaker speaker = SbxSpeakerLink.attach();
        // 90 minutes, which the idle description is expected to show as "1 hours 30 minutes".
        speaker.autoSleepMinutes = 90;
        MainActivity activity = SbxSpeakerLink.launch();

        MainActivity.showSettings(activity);
        await(() -> activity.findViewById(R.id.cb_enable_autoshut) != null);
        final CheckBox autoStandby = (CheckBox) activity.findViewById(R.id.cb_enable_autoshut);
        final Spinner prompts = (Spinner) activity.findViewById(R.id.audio_prompts_spinner);
        // the speaker's prompts are on (mode 1) and so is its auto-standby
        final String toneAndVoice = activity.getString(R.string.tone_voice_prompts);
        await(() -> autoStandby.isChecked() && prompts.getCount() == speaker.audioPrompts.length
                && toneAndVoice.equals(prompts.getSelectedItem()));
        final TextView idleTime = (TextView) activity.findViewById(R.id.speaker_idle_description);
        await(() -> idleTime.getText().toString().contains("1 hours 30 minutes"));

        // the screen writes back each state it shows; the user acts once that echo has ended
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        activity.findViewById(R.id.speaker_idle_listitem).performClick();
        // Bit 11 of features (1 << 0x0B = 2048) is expected to be cleared by the idle row's click
        // and set again by reset.
        await(() -> (speaker.features & 1 << 0x0B) == 0);
        prompts.setSelection(2); // tone prompts only
        await(() -> speaker.audioPrompt == 2);

        activity.findViewById(R.id.speaker_reset_default_listitem).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> speaker.audioPrompt == 1 && (speaker.features & 1 << 0x0B) != 0);
    }
}
