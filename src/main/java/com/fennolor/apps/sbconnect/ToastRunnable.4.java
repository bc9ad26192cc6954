package com.fennolor.apps.sbconnect;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * The fields are set directly by the caller before posting. An exception, for example from a
 * missing fragment context, is caught and logged.
 */
class ToastRunnable implements Runnable {

	WifiSetupManualFragment fragment;
	String message;
	int duration;
	int yOffset;

	@Override
	public void run() {

		try {
			Context appCtx = fragment.getContext();
			Toast toast = Toast.makeText(appCtx, message, duration);
			View view = toast.getView();
			// getView can return null, and that case ends in the catch below.
			view.setBackgroundResource(R.drawable.toast_bg);
			toast.setGravity(Gravity.TOP, 0, yOffset);
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
