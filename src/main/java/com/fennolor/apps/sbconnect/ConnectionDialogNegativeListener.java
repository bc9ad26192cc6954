/*
 * Clears the fragment's dialog reference when the negative button is clicked.
 */
package com.fennolor.apps.sbconnect;

import android.content.DialogInterface;

class ConnectionDialogNegativeListener implements DialogInterface.OnClickListener {
    ConnectionFragment fragment;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.dialog = null;
    }
}
