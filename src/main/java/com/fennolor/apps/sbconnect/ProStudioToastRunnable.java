/*
 * Shows a toast anchored to the top of the screen and moved down by yOffset pixels, using the
 * message and duration a caller puts in the fields before running it. Any exception is printed
 * instead of thrown.
 */
package com.fennolor.apps.sbconnect;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

class ProStudioToastRunnable implements Runnable {
    int duration;
    String message;
    ProStudioFragment fragment;
    int yOffset;

    @Override
    public void run() {
        try {
            final Toast toast = Toast.makeText(fragment.getContext(), this.message, this.duration);
            View view = toast.getView();
            // getView can return null for text toasts on newer platforms; the background is then
            // skipped.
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
