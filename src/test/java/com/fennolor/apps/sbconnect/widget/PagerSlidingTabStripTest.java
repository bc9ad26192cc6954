/*
 * Checks PagerSlidingTabStrip against a ViewPager whose three-page adapter supplies text titles
 * and colours that depend on selection. The strip builds one TextView per page inside its first
 * child. Clicking one of them must move the pager and reach the listener set on the strip. It must
 * also recolour the tabs so that only the selected tab shows the selected colour.
 */
package com.fennolor.apps.sbconnect.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PagerSlidingTabStripTest {

    /**
     * Implementing TextTabProvider lets the strip ask for title colours: red for the selected tab
     * and white for the others, which the test reads back.
     */
    private static class Adapter extends PagerAdapter implements PagerSlidingTabStrip.TextTabProvider {
        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its own view, because instantiateItem returns the view it added.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = new View(container.getContext());
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "Page " + position;
        }

        @Override
        public int getPageTitleColor(int position, boolean selected) {
            return selected ? Color.RED : Color.WHITE;
        }
    }

    @Test
    public void clickingATabShowsItsPageAndSelectsIt() {
        Context context = RuntimeEnvironment.getApplication();
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new Adapter());
        PagerSlidingTabStrip strip = new PagerSlidingTabStrip(context);
        // Starts at -1, so any page index written here comes from the listener.
        final int[] selected = { -1 };
        strip.setViewPager(pager);
        // The listener is set on the strip after setViewPager, so a change in selected[0] shows
        // the strip passed the page change on.
        strip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected[0] = position;
            }
        });
        // The strip's first child holds the tab views, one per page in page order.
        ViewGroup tabs = (ViewGroup) strip.getChildAt(0);
        assertEquals("Page 2", ((TextView) tabs.getChildAt(2)).getText().toString());

        // Clicks the third tab, page 2.
        tabs.getChildAt(2).performClick();

        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, selected[0]);
        // Tab 2 now uses the selected colour and tab 0 the unselected one.
        assertEquals(Color.RED, ((TextView) tabs.getChildAt(2)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) tabs.getChildAt(0)).getCurrentTextColor());
    }
}
