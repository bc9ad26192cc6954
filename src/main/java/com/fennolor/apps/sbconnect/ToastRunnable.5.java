package com.fennolor.apps.sbconnect;

import android.view.Gravity;
import android.widget.Toast;

/**
 * Shows a toast near the top of the screen, moved down by yOffset pixels and using the toast
 * background. Must run on the main thread, with fragment attached so that it has a context.
 */
class ToastRunnable implements Runnable
{
    int duration;
    String message;
    int yOffset;
    WifiSetupFragment fragment;

    @Override
    public void run()
    {
        try {
            Toast toast = Toast.makeText(fragment.getContext(), message, duration);
            // getView can be null on newer platforms; the catch then drops the toast entirely.
            toast.getView().setBackgroundResource(R.drawable.toast_bg);
            toast.setGravity(Gravity.TOP, 0, yOffset);
            toast.show();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }
}
