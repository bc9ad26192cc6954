/*
 * Drives ScrollableLayout with touch sequences to check how far its header can scroll. The layout
 * holds a 100-pixel header view above a content view and is laid out at 100 by 300. The content
 * therefore starts at y = 100 and the scroll range is 100. A listener records the reported
 * maximum. A delegate, whose answer the test flips, decides whether the content can still scroll
 * up, and that answer gates scrolling the header back into view.
 */
package com.fennolor.apps.sbconnect.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.fennolor.apps.sbconnect.widget.ScrollableViewPager.CanScrollVerticallyDelegate;
import com.fennolor.apps.sbconnect.widget.ScrollableViewPager.OnScrollChangedListener;
import com.fennolor.apps.sbconnect.widget.ScrollableViewPager.ScrollableLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScrollableLayoutTest {

    /**
     * x stays at 50, inside the 100-pixel width; only y varies.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 50, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void dragScrollsTheHeaderAwayThenBackOnlyWhenContentIsAtItsTop() {
        Context context = RuntimeEnvironment.getApplication();
        ScrollableLayout layout = new ScrollableLayout(context);
        // The first child is the 100-pixel header; the second fills the rest as content.
        layout.addView(new View(context), new FrameLayout.LayoutParams(100, 100));
        View content = new View(context);
        layout.addView(content, new FrameLayout.LayoutParams(100, FrameLayout.LayoutParams.MATCH_PARENT));
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 100, 300);
        final int[] maxY = { 0 };
        layout.addOnScrollChangedListener(new OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int y, int oldY, int max) {
                // Keeps only the maximum that each change reports.
                maxY[0] = max;
            }
        });
        // Starts true, so the content claims it can still scroll up and a downward drag must leave
        // the header away.
        final boolean[] contentCanScrollUp = { true };
        layout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
            @Override
            public boolean canScrollVertically(int direction) {
                return contentCanScrollUp[0];
            }
        });
        // The content sits under the 100-pixel header before any drag.
        assertEquals(100, content.getTop());

        // Dragging up by 250 moves the layout only by the header's 100.
        touch(layout, MotionEvent.ACTION_DOWN, 280);
        // Two moves, 280→200 and then 200→30, make 250 pixels upward, more than the 100-pixel
        // range.
        touch(layout, MotionEvent.ACTION_MOVE, 200);
        touch(layout, MotionEvent.ACTION_MOVE, 30);
        touch(layout, MotionEvent.ACTION_CANCEL, 30);
        // The scroll is clamped at the 100-pixel maximum.
        assertEquals(100, layout.getScrollY());
        assertEquals(100, maxY[0]);

        // Dragging down leaves the header away while the content can still scroll up.
        touch(layout, MotionEvent.ACTION_DOWN, 30);
        // A 100-pixel downward drag while the delegate still answers true.
        touch(layout, MotionEvent.ACTION_MOVE, 130);
        touch(layout, MotionEvent.ACTION_CANCEL, 130);
        assertEquals(100, layout.getScrollY());

        // With the content now at its top, a downward drag of two 30-pixel steps brings the header
        // back from 100 to 100 - 60 = 40.
        contentCanScrollUp[0] = false;
        touch(layout, MotionEvent.ACTION_DOWN, 30);
        touch(layout, MotionEvent.ACTION_MOVE, 60);
        touch(layout, MotionEvent.ACTION_MOVE, 90);
        touch(layout, MotionEvent.ACTION_CANCEL, 90);
        assertEquals(40, layout.getScrollY());
    }
}
