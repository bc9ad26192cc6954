package standin;

import android.app.Activity;
import android.os.Bundle;

import com.fennolor.apps.sbconnect.SbxApplication;

/**
 * The host's wiring, not the app's (named in src/test/resources/robolectric.properties): when the
 * user starts the app, the phone's Bluetooth A2DP service is up, as on a phone, so a speaker that
 * the phone connects later reaches the app (BluzSpeakerLink); the app's update server is the
 * stand-in (UpdateServerLink); and the host knows the screen in front, where the user taps.
 */
public class HostApplication extends SbxApplication {
    static Activity front;

    @Override
    public void onCreate() {
        // Runs before super.onCreate, so the app's own start already uses UpdateServer's
        // addresses.
        UpdateServerLink.point();
        // Registered before the app's onCreate, so every activity, the first included, passes
        // through these callbacks.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityPreCreated(Activity activity, Bundle state) {
                // Runs before each activity's onCreate. startA2dp keeps an existing proxy, so
                // repeat calls change nothing.
                BluzSpeakerLink.startA2dp();
            }

            public void onActivityResumed(Activity activity) {
                // Not cleared on pause: front is the last activity resumed.
                front = activity;
            }

            public void onActivityCreated(Activity activity, Bundle state) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
        super.onCreate();
    }
}
