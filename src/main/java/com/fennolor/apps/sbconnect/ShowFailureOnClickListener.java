/*
 * On any button click, shows the fragment's failure view, then goes back after one second.
 */
package com.fennolor.apps.sbconnect;

import android.content.DialogInterface;

class ShowFailureOnClickListener implements DialogInterface.OnClickListener
{
    WifiSetupFragment fragment;

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        fragment.showFailure(1000);
    }
}
