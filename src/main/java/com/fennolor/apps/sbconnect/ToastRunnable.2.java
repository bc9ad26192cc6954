package com.fennolor.apps.sbconnect;

import android.view.Gravity;
import android.widget.Toast;

/**
 * Shows a toast at the top of the screen with the given vertical offset, using the fragment's
 * activity. Any failure is printed and dropped.
 */
class ToastRunnable implements Runnable {
	SbxProfileMainFragment fragment;
	String message;
	int duration;
	int yOffset;
	
	@Override
	public void run() {
		try {
			Toast toast = Toast.makeText(fragment.getActivity(), message, duration);
			toast.getView().setBackgroundResource(R.drawable.toast_bg);
			toast.setGravity(Gravity.TOP, 0, yOffset);
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	};
}
