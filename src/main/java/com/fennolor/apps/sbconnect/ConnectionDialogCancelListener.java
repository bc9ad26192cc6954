/*
 * Clears the fragment's dialog reference when that dialog is cancelled.
 */
package com.fennolor.apps.sbconnect;

import android.content.DialogInterface;

class ConnectionDialogCancelListener implements DialogInterface.OnCancelListener {
    ConnectionFragment fragment;

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.dialog = null;
    }
}
