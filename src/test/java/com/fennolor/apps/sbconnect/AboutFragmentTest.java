package com.fennolor.apps.sbconnect;

import static org.junit.Assert.assertEquals;
import static standin.Host.await;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolor.apps.sbconnect.SbxDrawerManager.NavDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.SbxSpeaker;
import standin.SbxSpeakerLink;
import standin.ShadowSpeakerSocket;

/** J36: the About screen shows the app's version and, once a speaker is connected, the speaker. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSpeakerSocket.class, instrumentedPackages = "standin")
public class AboutFragmentTest {

    @Test
    public void showsVersionAndConnectedSpeaker() throws Exception {
        SbxSpeaker speaker = SbxSpeakerLink.attach();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> AppServices.getInstance().getDeviceManager().isRemoteConnected());

        open(activity, "about");

        String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        assertEquals(activity.getString(R.string.version_number, versionName),
                ((TextView) activity.findViewById(R.id.app_version)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.about_speaker).getVisibility());
        assertEquals(speaker.name, ((TextView) activity.findViewById(R.id.about_speaker_title)).getText().toString());
    }

    private static void open(MainActivity activity, String key) {
        ListView drawer = (ListView) activity.findViewById(R.id.navdrawer_list);
        int row = NavDrawer.itemKeys.indexOf(key);
        drawer.performItemClick(null, row, drawer.getItemIdAtPosition(row));
        ShadowLooper.idleMainLooper();
    }
}
