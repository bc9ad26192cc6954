/*
 * Shows a toast with the given message and duration on the fragment's activity, placed at the top
 * edge yOffset pixels down. It uses the app's toast background when the toast has a view. Any
 * failure is printed, not thrown.
 */
package com.fennolor.apps.sbconnect;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

class ConnectionToastRunnable implements Runnable {
    ConnectionFragment fragment;

    int duration;

    String message;

    int yOffset;

    @Override
    public void run() {
        try {
            Toast toast = Toast.makeText(fragment.getActivity(), message,
                    duration);
            View view = toast.getView();
            if (view != null) {
                view.setBackgroundResource(R.drawable.toast_bg);
            }
            toast.setGravity(Gravity.TOP, 0, yOffset);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
