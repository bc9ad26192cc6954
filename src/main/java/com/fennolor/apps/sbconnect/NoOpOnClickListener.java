/*
 * Dialog click listener that ignores every button, leaving only the dialog's default dismissal.
 */
package com.fennolor.apps.sbconnect;

import android.content.DialogInterface;

class NoOpOnClickListener implements DialogInterface.OnClickListener
{
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Do nothing ...
    }
}
