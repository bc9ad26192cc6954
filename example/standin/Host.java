package standin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.fennolor.apps.sbconnect.R;
import com.fennolor.apps.sbconnect.SbxDrawerManager.NavDrawer;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's clock for tests: the main looper runs while the stand-ins answer on their own threads;
 * the frames the screen draws; the app's connect broadcast; the shown screen; and the user's tap on a drawer row.
 */
public final class Host {
    private Host() {
    }

    /** Runs the main looper, its clock keeping pace with the stand-ins' threads, for up to 30 s. */
    public static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        // 3000 steps of 10 ms looper time plus 10 ms of real sleep come to about 30 s of each, so
        // posted work and the speakers' threads advance together.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // Checked once more, so a condition met during the last step still counts.
        return condition.getAsBoolean();
    }

    /** As runUntil, failing the test if the condition does not come to hold. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        if (!runUntil(condition)) {
            // No message; the stack trace shows which wait ran out.
            throw new AssertionError();
        }
    }

    /** A flag that the app's connect broadcast (OnDeviceConnected) sets from now on. */
    public static boolean[] connectFlag() {
        // An array, so the anonymous receiver can set it. The receiver runs on the main looper, so
        // the flag changes only while the looper runs, as in runUntil. It is never unregistered.
        final boolean[] connected = {false};
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                connected[0] = true;
            }
        }, new IntentFilter("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected"));
        return connected;
    }

    /** The screen the main container shows. */
    public static Fragment screen(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** The user taps the drawer's row of this key. */
    public static void tapDrawerRow(Activity activity, String key) {
        ListView drawer = (ListView) activity.findViewById(R.id.navdrawer_list);
        // key must be among the drawer's loaded items; otherwise indexOf gives -1.
        int row = NavDrawer.itemKeys.indexOf(key);
        drawer.performItemClick(null, row, drawer.getItemIdAtPosition(row));
    }

    /**
     * Runs as await, the activity's window drawing a frame at each step as the system's does, so
     * that the app's animated views (the now-playing panel as it slides open) move on.
     */
    public static void awaitDrawn(Activity activity, BooleanSupplier condition) throws InterruptedException {
        View window = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, which a window has before its first
        // layout, so each is at least 1. The size is read once; a later resize does not change the
        // canvas.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888));
        await(() -> {
            window.draw(canvas);
            return condition.getAsBoolean();
        });
    }
}
