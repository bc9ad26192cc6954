package com.fennolor.apps.sbconnect;

import android.view.Gravity;
import android.widget.Toast;

/**
 * Shows a toast at the top of the screen, offset by yOffset, with the app's toast background. All
 * fields must be set before it runs.
 */
class ToastRunnable implements Runnable {
    String message;
    int duration;
    int yOffset;
    SbxProfilePreviewFragment fragment;

    @Override
    public void run() {

        // Failures are printed and no toast is shown. This covers a detached fragment or a toast
        // without a view.
        try {
            Toast toast = Toast.makeText(fragment.getActivity(), message,
                    duration);
            toast.getView().setBackgroundResource(R.drawable.toast_bg);
            toast.setGravity(Gravity.TOP, 0, yOffset);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
