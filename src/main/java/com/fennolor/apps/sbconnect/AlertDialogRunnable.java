/*
 * Builds and shows a cancelable alert dialog on the fragment's context, using titleRes, icon and
 * message. All four fields must be set before run is called, and run must be called on a thread
 * with a looper, normally the UI thread.
 */
package com.fennolor.apps.sbconnect;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

class AlertDialogRunnable implements Runnable
{
    int titleRes;
    Drawable icon;
    String message;

    WifiSetupFragment fragment;

    @Override
    public void run()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
        builder.setTitle(titleRes).setIcon(icon).setMessage(message).setCancelable(true)
               .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, @SuppressWarnings("unused") int which) {
                       // Do nothing ...
                   }
               });
        builder.show();
    }
}
