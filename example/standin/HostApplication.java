package standin;

import android.app.Activity;
import android.os.Bundle;

import com.fennolor.apps.sbconnect.SbxApplication;

/**
 * The host's wiring, not the app's (named in src/test/resources/robolectric.properties): the app
 * runs on a phone whose Bluetooth A2DP service is up before the app starts, as on a phone, so a
 * speaker that the phone connects later reaches the app (BluzSpeakerLink); and the host knows the
 * screen in front, where the user taps.
 */
public class HostApplication extends SbxApplication {
    static Activity front;

    @Override
    public void onCreate() {
        BluzSpeakerLink.startA2dp();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) {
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
