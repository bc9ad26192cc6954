package com.fennolor.apps.sbconnect;

import android.support.v4.app.Fragment;

/**
 * Runnable that passes its captured arguments on to MainActivity.showFragment.
 */
class ShowFragmentTask implements Runnable {

    /**
     * The caller fills in these fields before posting. run() reads them only when it executes.
     */
    MainActivity activity;
    int containerId;
    Fragment fragment;
    String tag;
    int titleRes;

    @Override
    public void run() {
        // activity must be set by then. Fields changed after posting but before run() are the ones
        // used.
        activity.showFragment(containerId, fragment, tag, titleRes);
    }
}
