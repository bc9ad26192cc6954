package com.fennolor.apps.sbconnect;

import static org.robolectric.Shadows.shadowOf;
import static standin.Host.await;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolor.apps.sbconnect.SbxDrawerManager.NavDrawer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import standin.SbxSpeaker;
import standin.SbxSpeakerLink;

/**
 * The user's way to the detail of the Katana's active profile: the drawer's Sound Experience row,
 * then a tap on the active slot; and a tap on a dial.
 */
final class ActiveProfileDetail {
    private ActiveProfileDetail() {
    }

    static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) screen(activity).getView().findViewById(id)).getText().toString();
    }

    /** Launches the app with the attached speaker and opens its active profile's detail. */
    static MainActivity open(final SbxSpeaker speaker) throws InterruptedException {
        final MainActivity activity = SbxSpeakerLink.launch();
        // the host runs the service that the activity starts
        Robolectric.buildService(MainService.class, shadowOf(activity.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        ListView drawer = (ListView) activity.findViewById(R.id.navdrawer_list);
        int row = NavDrawer.itemKeys.indexOf("sbxeffects");
        drawer.performItemClick(null, row, drawer.getItemIdAtPosition(row));
        // the active slot is marked once the speaker's profiles are read
        await(() -> activeSlot(activity, speaker) != null
                && activeSlot(activity, speaker).findViewById(R.id.sbxProfile_icon_select).getVisibility() == View.VISIBLE);
        activeSlot(activity, speaker).findViewById(R.id.sbxProfile_title).performClick();
        await(() -> screen(activity) instanceof ProfileDetailFragment
                && screen(activity).getView().findViewById(R.id.profile_detail_eq_option) != null);
        return activity;
    }

    private static View activeSlot(MainActivity activity, SbxSpeaker speaker) {
        RecyclerView slots = (RecyclerView) activity.findViewById(R.id.installed_profile_recycler_view);
        if (slots == null) {
            return null;
        }
        slots.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        slots.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = slots.findViewHolderForAdapterPosition(speaker.activeProfile - 1);
        return holder == null ? null : holder.itemView;
    }

    /**
     * Taps the dial at its top, half way round from its start at the bottom. The dial takes its
     * size when it is drawn, which the host does as the screen would. It then snaps to its step,
     * redrawing at once until its half second is over: the host's clock lets that time pass
     * before the looper runs again.
     */
    static void tapDialTop(View dial) {
        dial.draw(new Canvas(Bitmap.createBitmap(dial.getWidth(), dial.getHeight(), Bitmap.Config.ARGB_8888)));
        float x = dial.getWidth() / 2f;
        float y = 2f;
        long t = SystemClock.uptimeMillis();
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }
}
