/*
 * On dialog cancel, shows the fragment's failure view, then goes back after one second.
 */
package com.fennolor.apps.sbconnect;

import android.content.DialogInterface;

class ShowFailureOnCancelListener implements DialogInterface.OnCancelListener
{
    WifiSetupFragment fragment;

    @Override
    public void onCancel(DialogInterface dialog)
    {
        fragment.showFailure(1000);
    }
}
