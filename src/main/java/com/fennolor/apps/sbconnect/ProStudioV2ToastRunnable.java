package com.fennolor.apps.sbconnect;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * Shows a toast pinned to the top of the screen with the given vertical offset; failures are only
 * printed.
 */
class ProStudioV2ToastRunnable implements Runnable {
    String message;
    int duration;
    ProStudioFragmentV2 fragment;
    int yOffset;

    @Override
    public void run() {
        try{
            // The caller sets all four fields before posting; fragment must still be attached.
            final Toast toast = Toast.makeText(fragment.getContext(), this.message, this.duration);
            View view = toast.getView();
            // getView can return null for text toasts on newer platforms; the default background is
            // then kept.
            if (view != null) {
                view.setBackgroundResource(R.drawable.toast_bg);
            }
            // With TOP gravity, yOffset counts down from the top edge and x stays centred.
            toast.setGravity(Gravity.TOP, 0, yOffset);
            toast.show();
        } catch (Exception e) {
            // Failures are only printed, so a failed toast never reaches the posting thread.
            e.printStackTrace();
        }
    }
}
