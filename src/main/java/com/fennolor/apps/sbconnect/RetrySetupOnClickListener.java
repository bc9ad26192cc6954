/*
 * On a dialog click, restarts the fragment's Wi-Fi setup from the home-network step. fragment must
 * be set first, and any exception is printed.
 */
package com.fennolor.apps.sbconnect;

import android.content.DialogInterface;

class RetrySetupOnClickListener implements DialogInterface.OnClickListener
{
    WifiSetupFragment fragment;

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        try {
            fragment.performWifiSetup();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }
}
