/*
 * Sends toolbar menu clicks to RadioPlaybackFragment's onOptionsItemSelected, the same path the
 * options menu uses.
 */
package com.fennolor.apps.sbconnect;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

class RadioPlaybackMenuItemListener implements Toolbar.OnMenuItemClickListener
{
    RadioPlaybackFragment fragment;

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return fragment.onOptionsItemSelected(item);
    }
}
