package com.fennolor.apps.sbconnect;

import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Shows a styled toast at the top of the screen, shifted down by yOffset; fields must be set
 * before it runs.
 */
class ToastRunnable implements Runnable {
    Fragment fragment; // common base of the fragments that post it
    String message;
    int duration;
    int yOffset;
    
    @Override
    public void run() {
    	try {
            Toast toast = Toast.makeText(fragment.getContext(), message, duration);
            // getView() on a toast may return null; the background is then skipped.
            if (toast.getView() != null)
                toast.getView().setBackgroundResource(R.drawable.toast_bg);
            toast.setGravity(Gravity.TOP, 0, yOffset);
            toast.show();
    	}
        catch (Exception e) {
        	e.printStackTrace();
        }
    }
}
