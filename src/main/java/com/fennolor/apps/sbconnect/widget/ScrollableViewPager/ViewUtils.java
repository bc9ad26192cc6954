/*
 * Casts the view found by id in an activity to whatever view type the caller expects, so call
 * sites need no cast.
 */
package com.fennolor.apps.sbconnect.widget.ScrollableViewPager;

import android.app.Activity;
import android.view.View;

public class ViewUtils {

    private ViewUtils() {
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> V findView(Activity activity, int id) {
        return (V) activity.findViewById(id);
    }
}
