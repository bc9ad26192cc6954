package com.fennolor.apps.sbconnect;

import android.view.Gravity;
import android.widget.Toast;

/**
 * Shows a toast near the top of the screen (offset yOffset) using the fragment's
 * context. Any failure is only logged.
 */
class MusicAllTracksToastRunnable implements Runnable {
    String message;
    int duration;
    int yOffset;
    MusicAllTracksFragment fragment;
    
    @Override
    public void run() {
        try {
            // The caller sets message, duration, yOffset and fragment before posting this.
            Toast toast = Toast.makeText(this.fragment.getContext(), this.message, this.duration);
            if (toast.getView() != null)
                toast.getView().setBackgroundResource(R.drawable.toast_bg);
            toast.setGravity(Gravity.TOP, 0, this.yOffset);
            toast.show();
        }
        catch (Exception ex) {
            // Failures are only printed, so a failed toast never reaches the posting thread.
            ex.printStackTrace();
        }
    }
}
