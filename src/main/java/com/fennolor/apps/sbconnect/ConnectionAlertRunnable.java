/*
 * Shows a cancelable alert dialog on the fragment's activity, using the title resource, icon and
 * message held in the fields. Its OK button's listener does nothing, so pressing OK only dismisses
 * the dialog. All fields must be set before run() is called.
 */
package com.fennolor.apps.sbconnect;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

class ConnectionAlertRunnable implements Runnable {
    Drawable icon;

    ConnectionFragment fragment;

    int titleId;

    String message;

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setTitle(titleId).setIcon(icon)
                .setMessage(message).setCancelable(true)
                .setPositiveButton(fragment.getResources()
                                .getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            }
                        });
        builder.show();
    }
}
