/*
 * When run, shows a cancelable alert dialog with one OK button on the fragment's activity. The
 * title resource, icon and message come from the package-private fields, which the caller sets
 * first. The OK listener is empty, so a tap only closes the dialog.
 */
package com.fennolor.apps.sbconnect;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

class AlertRunnable implements Runnable {
    int titleResId;
    Drawable icon;
    String message;
    SbxProfilePreviewFragment fragment;

    @Override
    public void run() {
        // fragment must still be attached when this runs, since its activity and resources supply
        // the context and the OK label.
        AlertDialog.Builder builder = new AlertDialog.Builder(
                fragment.getActivity());
        builder.setTitle(this.titleResId)
                .setIcon(icon)
                .setMessage(this.message)
                .setCancelable(true)
                .setPositiveButton(
                        fragment.getResources().getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        });
        builder.show();
    }
}
