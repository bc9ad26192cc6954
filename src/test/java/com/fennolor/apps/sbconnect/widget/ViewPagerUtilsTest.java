/*
 * Checks that the tracker returned by ViewPagerUtils.currentView reports the page view the pager
 * shows. It checks this first after the pager is laid out and again after a jump to the last page.
 * The adapter serves three fixed View objects, so assertSame can compare by identity.
 */
package com.fennolor.apps.sbconnect.widget;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.fennolor.apps.sbconnect.widget.ScrollableViewPager.ViewPagerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewPagerUtilsTest {

    @Test
    public void currentViewFollowsTheShownPage() {
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        final View[] pages = { new View(context), new View(context), new View(context) };
        ViewPager pager = new ViewPager(context);
        // With a limit of 2 and three pages, every page stays instantiated, so moving to page 2
        // changes only which page is current.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page view is also its own key object, so identity is what maps a key back
                // to its view.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages[position]);
                return pages[position];
            }
        });
        // The tracker is taken before the pager is attached or laid out, so the asserts below
        // check that it follows later changes.
        ViewPagerUtils.CurrentView current = ViewPagerUtils.currentView(pager);
        context.setContentView(pager);
        // Idling the main looper lets layout and adapter population finish before the first check.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(pages[0], current.currentView());

        // Passing false skips the smooth scroll, so one looper idle completes the switch.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(pages[2], current.currentView());
    }
}
