/*
 * Builds and shows an AlertDialog from fields the caller assigns before run(). The fragment
 * supplies both the host activity and the resources for the OK label, so it must be set first.
 */
package com.fennolor.apps.sbconnect;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

// Shows a cancelable dialog with a single OK button.
class DialogRunnable implements Runnable {
	SbxProfileMainFragment fragment;
	Drawable icon;
	String message;
	int titleResId;
	
	@Override
	public void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
		builder.setTitle(titleResId)
		.setIcon(icon)
		.setMessage(message)
		.setCancelable(true)
		.setPositiveButton(fragment.getResources().getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					// Left empty because the positive button already dismisses the dialog, so a
					// tap only closes it.
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
		});
		builder.show();
	}
}
