/*
 * Shows a toast near the top of the fragment's activity with the given message, duration and y
 * offset, uses its own background when the toast has a view, and prints any exception.
 */
package com.fennolor.apps.sbconnect;

import android.view.Gravity;
import android.widget.Toast;

class SbxModifiableProfileToastRunnable implements Runnable {

    String message;
    int duration;
    int yOffset;
    SbxModifiableProfileMainFragment fragment;

    @Override
    public void run() {
        try {
            Toast toast = Toast.makeText(fragment.getActivity(), message, duration);
            if (toast.getView() != null)
                toast.getView().setBackgroundResource(R.drawable.toast_bg);
            toast.setGravity(Gravity.TOP, 0, yOffset);
            toast.show();

        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}
