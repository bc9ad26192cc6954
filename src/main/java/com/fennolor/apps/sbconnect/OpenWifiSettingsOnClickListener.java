/*
 * Opens the system Wi-Fi settings screen from the fragment when a dialog button is tapped.
 */
package com.fennolor.apps.sbconnect;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class OpenWifiSettingsOnClickListener implements DialogInterface.OnClickListener
{
    WifiSetupFragment fragment;

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // If fragment is null or no settings activity exists, the exception is printed and the
        // dialog simply closes.
        try {
            fragment.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } catch (Exception err) {
            err.printStackTrace();
        }
    }
}
