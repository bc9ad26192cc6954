package com.fennolor.apps.sbconnect;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Host.await;

import android.content.Context;
import android.content.Intent;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.BluzSpeaker;
import standin.BluzSpeakerLink;
import standin.SbxSpeaker;
import standin.SbxSpeakerLink;
import standin.ShadowSpeakerSocket;

/**
 * With the speaker in Bluetooth mode the now-playing panel shows what a player app on the
 * phone plays, and its next and play/pause keys reach that player.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothFragmentTest {

    @Test
    @Config(shadows = ShadowSpeakerSocket.class, instrumentedPackages = "standin")
    public void showsThePhonesTrackAndSendsItsKeysToThePhonesPlayer() throws Exception {
        SbxSpeakerLink.attach();
        keysReachThePhonesPlayer(SbxSpeakerLink::launch);
    }

    /** The iRoar Go's keys (as the Muvo 2's and the EBT-M1's) go to the phone's player too, not to its card player. */
    @Test
    public void iroarGoSendsItsKeysToThePhonesPlayer() throws Exception {
        String address = "00:02:3C:B1:00:0B";
        BluzSpeaker.attach(address);
        keysReachThePhonesPlayer(() -> {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            BluzSpeakerLink.select("Creative iRoar Go", address); // the user picks it in the speaker list
            return activity;
        });
    }

    /** The app started with the speaker, its next, previous and play/pause keys reach the player app that plays on the phone. */
    private static void keysReachThePhonesPlayer(Callable<MainActivity> start) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the user has let the app follow the phone's players (notification access)
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                "com.fennolor.apps.sbconnect/com.fennolor.logic.sbxapplogic.LocalMusicRemoteControllerService");
        // The activity starts only after the setting is written, so it finds notification access
        // already granted.
        final MainActivity activity = start.call();
        // The panel must be resumed before its views and buttons are used.
        await(() -> {
            Fragment panel = activity.getSupportFragmentManager().findFragmentById(R.id.nowplaying_container);
            return panel instanceof BluetoothFragment && panel.isResumed();
        });
        BluetoothFragment page = (BluetoothFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nowplaying_container);

        // a music app on the phone announces its track, and its session becomes the active one
        activity.sendBroadcast(new Intent("com.android.music.metachanged").putExtra("track", "Hello")
                .putExtra("artist", "Adele").putExtra("album", "25").putExtra("playing", true));
        final TextView title = (TextView) page.getView().findViewById(R.id.textView_InfoLine1);
        // The broadcast is handled on the main looper, which await idles, so the title changes
        // only inside this loop.
        await(() -> "Hello".equals(title.getText().toString()));
        assertTrue("Adele".contentEquals(((TextView) page.getView().findViewById(R.id.textView_InfoLine2)).getText()));
        // Each call on the fake session is recorded by method name. A copy-on-write list keeps
        // reads in await consistent whichever thread writes.
        final List<String> player = new CopyOnWriteArrayList<String>();
        final Binder binder = new Binder();
        // This proxy stands in for a whole ISessionController, so a MediaController can be built
        // without a real media session.
        ISessionController session = (ISessionController) Proxy.newProxyInstance(ISessionController.class.getClassLoader(),
                new Class<?>[] {ISessionController.class}, (proxy, method, args) -> {
                    player.add(method.getName());
                    Class<?> type = method.getReturnType();
                    // asBinder always returns the same Binder. Returning null for an int, long or
                    // boolean method would throw on unboxing, so those methods return 0, 0L and
                    // false.
                    return method.getName().equals("asBinder") ? binder : type == int.class ? (Object) 0
                            : type == long.class ? (Object) 0L : type == boolean.class ? (Object) false : null;
                });
        // The controller is added after the broadcast. It is then the active session that the
        // panel's keys go to.
        shadowOf((MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE))
                .addController(new MediaController(context, new MediaSession.Token(1000, session)));

        page.getView().findViewById(R.id.imageButton_NextFile).performClick();
        page.getView().findViewById(R.id.imageButton_PreviousFile).performClick();
        page.getView().findViewById(R.id.imageButton_PlayPause).performClick();
        // The broadcast marked the track as playing, so the play/pause key shows up as "pause".
        await(() -> player.contains("next") && player.contains("previous") && player.contains("pause"));
    }

    /**
     * Roar turns on and off on the speaker and the button shows it; mute shows both ways, also
     * when the speaker is muted on its own side. (The Katana's players keep the Roar button hidden.)
     */
    @Test
    @Config(shadows = ShadowSpeakerSocket.class, instrumentedPackages = {"standin", "player.roar"})
    public void roarAndMuteActOnTheSpeakerAndShowItsState() throws Exception {
        final SbxSpeaker speaker = SbxSpeakerLink.attach();
        final MainActivity activity = SbxSpeakerLink.launch();
        SbxEffectsManager.SpeakerSoundProfileEffects.initProfiles(activity); // as MainService does when it starts
        await(() -> {
            Fragment panel = activity.getSupportFragmentManager().findFragmentById(R.id.nowplaying_container);
            return panel instanceof BluetoothFragment && panel.isResumed();
        });
        View page = activity.getSupportFragmentManager().findFragmentById(R.id.nowplaying_container).getView();
        final View roar = page.findViewById(R.id.imageButton_Roar);
        final View volumeDown = page.findViewById(R.id.imageButton_MasterVolumeDown);
        // Button numbers count from 1 and bits count from 0, so button n is bit n-1 of buttonsOn.
        final long roarBit = 1L << (SbxSpeaker.BUTTON_ROAR - 1);

        roar.performClick();
        // Both the speaker's state and the button's selected state have to follow each tap.
        await(() -> (speaker.buttonsOn & roarBit) != 0 && roar.isSelected());
        roar.performClick();
        await(() -> (speaker.buttonsOn & roarBit) == 0 && !roar.isSelected());

        // A long press on volume down mutes the speaker.
        volumeDown.performLongClick();
        await(() -> speaker.muted && volumeDown.isSelected());
        // The mute is cleared on the speaker's side, and the button has to follow it.
        speaker.changeMute(false);
        await(() -> !volumeDown.isSelected());
        // The app must not push the mute back to the speaker while it shows the change.
        assertFalse(speaker.muted);
    }
}
