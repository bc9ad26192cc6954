/*
 * Shows a modal alert in the fragment's context when run, built from the message, title resource
 * and icon that a caller assigns to the package-private fields before posting it. The dialog can
 * be cancelled with back, and its OK listener is empty because AlertDialog dismisses itself after
 * a button click.
 */
package com.fennolor.apps.sbconnect;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

class ProStudioAlertRunnable implements Runnable {
    String message;
    ProStudioFragment fragment;
    int titleResId;
    Drawable icon;

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment
                .getContext());

        builder.setTitle(titleResId)
                .setIcon(icon)
                .setMessage(this.message)
                .setCancelable(true)
                .setPositiveButton(fragment.getContext().getResources().getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        });
        builder.show();

    }
}
