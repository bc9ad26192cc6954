/*
 * Hosts a four-page ViewPager whose pages select the speaker's playback source: Bluetooth, SD
 * card, USB and AUX at indices 0 to 3. Each page is a FrameLayout already present in the inflated
 * layout. The adapter lifts a frame from the activity's root view into the pager when the page is
 * instantiated and fills it with a fresh content fragment; when the page is destroyed, the frame
 * goes back to the root view hidden. Selecting a page sends the same index to the BluzManager as
 * the mode, and onActivityCreated opens on the device's active mode. A page transformer scales and
 * fades pages during swipes and shades the pager background.
 */
package com.fennolor.apps.sbconnect;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.IAlarmManager;
import com.fennolor.apps.sbconnect.widget.PagerSlidingTabStrip;
import com.fennolor.logic.sbxapplogic.MusicHistory.MusicListHelperAvenger;

public class ViewPagerFragment extends Fragment {

    ViewPager viewPager;

    private FrameLayout pagerFrame1 = null;
    private FrameLayout pagerFrame2 = null;
    private FrameLayout pagerFrame3 = null;
    private FrameLayout pagerFrame4 = null;

    private FrameLayout bottomBarFrame = null;
    private TextView bottomBarText = null;

    private boolean pendingFlag = false;
    private int selectedPage = -1;
    public int currentPage = 0;

    private BluzManager bluzManager;

    private IAlarmManager alarmManager = null;
    private boolean initialized = false;
    private static final int[] dialogArrays = new int[] { R.array.array_dialog_normal, 0, 0, 0, 0, R.array.array_dialog_usbinsert,
            0, };

    /**
     * Applied to each page on every scroll step. position is the page's offset from centre in page
     * widths, and pages one full width or more away are reset to their normal state.
     */
    public class Transformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            int pageWidth = page.getWidth();
            int pageHeight = page.getHeight();

            if (position <= -1.0f) {
                page.setTranslationX(0f);
                page.setScaleX(1.0f);
                page.setScaleY(1.0f);
                page.setAlpha(1.0f);
            } else if (position < 1.0f) {
                float maxScaleFactor = 0.85f;

                // The scale falls with distance but stops at 0.85, which it reaches once
                // |position| is 0.15 or more.
                float scaleFactor = Math.max(maxScaleFactor, 1 - Math.abs(position));
                float vMargin = (pageHeight * (1 - scaleFactor)) / 2;
                float hMargin = (pageWidth * (1 - scaleFactor)) / 2;

                if (position < 0) {
                    // Shifts the shrunk page back toward the centre. For a page 1000 wide and 2000
                    // high at scale 0.9, hMargin is 50 and vMargin is 100, which gives a shift of
                    // 0.
                    page.setTranslationX((hMargin - vMargin / 2));
                } else {
                    page.setTranslationX(-(hMargin - vMargin / 2));
                }

                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);

                float maxAlphaLimit = 1.0f;
                float minAlphaLimit = 0.5f;
                // map the scale range [maxScaleFactor, 1] onto the alpha range [0.5, 1]
                float alphaFactor = (scaleFactor - maxScaleFactor) / (maxAlphaLimit - maxScaleFactor)
                        * (maxAlphaLimit - minAlphaLimit) + minAlphaLimit;
                // Example: position 0.1 gives scale 0.9 and alpha about 0.67, and any |position|
                // of 0.15 or more gives 0.5.
                page.setAlpha(alphaFactor);

                if (viewPager != null) {
                    // The shade strength rises to a peak at half a page and falls again:
                    // |position| 0.3 stays 0.3, while 0.9 becomes 0.1.
                    float alpha = Math.min(1.0f, Math.abs(position));
                    if (alpha > 0.5f) {
                        alpha = 1.0f - alpha;
                    }

                    // A page exactly in place clears the background. Every visible page runs this
                    // code, so the last call in a pass decides the shade.
                    if (position == 0) {
                        viewPager.setBackgroundDrawable(null);
                    } else if (alpha > 0.4f) {
                        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                                Color.TRANSPARENT, Color.argb(136, 0, 0, 0), Color.argb(136, 0, 0, 0), });
                        drawable.setGradientCenter(0.5f, 0.2f);
                        viewPager.setBackgroundDrawable(drawable);
                    } else {
                        // Below 0.4 the gradient alpha scales linearly up to 136: a strength of
                        // 0.2 gives 68 and 0.1 gives 34.
                        int start = (int) (136.0f * alpha / 0.4f);
                        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                                Color.TRANSPARENT, Color.argb(start, 0, 0, 0), Color.argb(start, 0, 0, 0), });
                        drawable.setGradientCenter(0.5f, 0.2f);
                        viewPager.setBackgroundDrawable(drawable);
                    }
                }
            } else {
                page.setTranslationX(0f);
                page.setScaleX(1.0f);
                page.setScaleY(1.0f);
                page.setAlpha(1.0f);
            }
        }

    }

    /**
     * Records the scroll position and offset, and on selection sends the page index to the speaker
     * as its mode.
     */
    class ViewPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private int scrollPosition;
        private float scrollOffset;

        @Override
        public void onPageScrollStateChanged(int status) {
        }

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
            scrollPosition = position;
            scrollOffset = offset;
        }

        @Override
        public void onPageSelected(int position) {
            Log.debug("SBConnect.ViewPagerFragment", "[ViewPagerOnPageChangeListener.onPageSelected] " + position);

            // Page indices equal mode numbers 0 to 3, and any other index falls back to mode 0.
            // Nothing is sent while bluzManager is null.
            switch (position) {
                case 0:
                    if (bluzManager != null) {
                        bluzManager.setMode(0);
                        Log.debug("SBConnect.ViewPagerFragment", "******************************************");
                        Log.debug("SBConnect.ViewPagerFragment", "Mode Selected : Bluetooth");
                        Log.debug("SBConnect.ViewPagerFragment", "******************************************");
                    }
                    break;
                case 1:
                    if (bluzManager != null) {
                        bluzManager.setMode(1);
                        Log.debug("SBConnect.ViewPagerFragment", "******************************************");
                        Log.debug("SBConnect.ViewPagerFragment", "Mode Selected : SDCARD");
                        Log.debug("SBConnect.ViewPagerFragment", "******************************************");
                    }
                    break;
                case 2:
                    if (bluzManager != null) {
                        bluzManager.setMode(2);
                        Log.debug("SBConnect.ViewPagerFragment", "******************************************");
                        Log.debug("SBConnect.ViewPagerFragment", "Mode Selected : USB");
                        Log.debug("SBConnect.ViewPagerFragment", "******************************************");
                    }
                    break;
                case 3:
                    if (bluzManager != null) {
                        bluzManager.setMode(3);
                        Log.debug("SBConnect.ViewPagerFragment", "******************************************");
                        Log.debug("SBConnect.ViewPagerFragment", "Mode Selected : AUX");
                        Log.debug("SBConnect.ViewPagerFragment", "******************************************");
                    }
                    break;
                default:
                    if (bluzManager != null) {
                        bluzManager.setMode(0);
                        Log.debug("SBConnect.ViewPagerFragment", "******************************************");
                        Log.debug("SBConnect.ViewPagerFragment", "Mode Selected : Bluetooth");
                        Log.debug("SBConnect.ViewPagerFragment", "******************************************");
                    }
                    break;
            }

        }
    }

    class ViewPagerAdapter extends PagerAdapter implements PagerSlidingTabStrip.IconTabProvider {
        @Override
        public int getCount() {
            // Reads the pageCount field, which is fixed at 4.
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The frame itself serves as the page key returned by instantiateItem.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Log.debug("SBConnect.ViewPagerFragment", "[ViewPagerAdapter.getPageTitle]");
            // Indices outside 0 to 3 get an empty title.
            return position == 0 ? getString(R.string.mobile)
                    : position == 1 ? getString(R.string.sd_music)
                                    : position == 2 ? getString(R.string.usb_playback)
                                                    : position == 3 ? getString(R.string.aux_playback) : "";
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.debug("SBConnect.ViewPagerFragment", "[ViewPagerAdapter.instantiateItem] " + position);
            FrameLayout pagerView = null;

            // Each instantiation also replaces the content fragment in that frame's container with
            // a new instance, so a page's fragment is rebuilt whenever the pager recreates the
            // page.
            if (position == 3) {
                pagerView = pagerFrame4;
                showAuxPage();

            } else if (position == 2) {
                pagerView = pagerFrame3;
                showUsbPage();

            } else if (position == 1) {
                pagerView = pagerFrame2;
                showSdPage();

            } else {
                pagerView = pagerFrame1;
                showBluetoothPage();
            }

            FrameLayout rootView = (FrameLayout) getActivity().findViewById(R.id.rootview);
            if (rootView != null) {
                // The frame must leave the root view first, because a view can have only one
                // parent and addView fails on a view that still has one.
                rootView.removeView(pagerView);
            }

            if (pagerView != null) {
                // Clears any scale, shift or fade left by the transformer and makes the previously
                // hidden frame visible.
                pagerView.setTranslationX(0.0f);
                pagerView.setScaleX(1.0f);
                pagerView.setScaleY(1.0f);
                pagerView.setAlpha(1.0f);
                pagerView.setVisibility(View.VISIBLE);
            }

            ((ViewPager) container).addView(pagerView);

            return pagerView;
        }

        /**
         * Returns the frame to the root view, hidden and with its transforms cleared, so a later
         * instantiateItem can reclaim it.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.debug("SBConnect.ViewPagerFragment", "[ViewPagerAdapter.destroyItem] " + position);
            View view = (View) object;
            ((ViewPager) container).removeView(view);

            FrameLayout rootView = (FrameLayout) getActivity().findViewById(R.id.rootview);

            if (view != null) {
                view.setTranslationX(0.0f);
                view.setScaleX(1.0f);
                view.setScaleY(1.0f);
                view.setAlpha(1.0f);
                view.setVisibility(View.INVISIBLE);
            }

            // Bringing the pager to the front keeps it drawn above the frame just parked in the
            // root view.
            if (rootView != null) {
                rootView.addView(view);
                ((ViewPager) container).bringToFront();
            }
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            Log.debug("SBConnect.ViewPagerFragment", "[ViewPagerAdapter.setPrimaryItem] " + position);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            Log.debug("SBConnect.ViewPagerFragment", "[ViewPagerAdapter.restoreState]");
        }

        @Override
        public Parcelable saveState() {
            Log.debug("SBConnect.ViewPagerFragment", "[ViewPagerAdapter.saveState]");
            // The adapter keeps no state across restores, and restoreState does nothing either.
            return null;
        }

        @Override
        public float getPageWidth(int position) {
            Log.debug("SBConnect.ViewPagerFragment", "[ViewPagerAdapter.getPageWidth]");
            // Each page takes the full pager width.
            return 1;
        }

        @Override
        public int getPageIconResId(int position, boolean selected) {
            int iconResId = 0;

            // Pages 2 and 3 share the same icon pair, and any other position returns 0.
            if (position == 0) {
                iconResId =
                        selected ? R.drawable.ic_remote_ast_tab_bluetooth_selected
                                : R.drawable.ic_remote_ast_tab_bluetooth_normal;

            } else if (position == 1) {
                iconResId =
                        selected ? R.drawable.ic_remote_ast_tab_sdmusic_selected
                                : R.drawable.ic_remote_ast_tab_sdmusic_normal;

            } else if (position == 2) {
                iconResId =
                        selected ? R.drawable.ic_remote_ast_tab_play_recording_selected
                                : R.drawable.ic_remote_ast_tab_play_recording_normal;

            } else if (position == 3) {
                iconResId =
                        selected ? R.drawable.ic_remote_ast_tab_play_recording_selected
                                : R.drawable.ic_remote_ast_tab_play_recording_normal;
            }

            return iconResId;
        }

        @Override
        public boolean isPageIconOn(int position) {
            return true;
        }
    }

    CharSequence [] tabTitles = { "Bluetooth", "SDCARD", "USB", "AUX" };
    int defaultTab = 4;
    private PagerSlidingTabStrip tabStrip = null;

    /**
     * Page count reported by getCount.
     */
    private int pageCount = 4;

    Runnable pendingRunnable = null;

    /**
     * Each show method replaces the fragment in its page's container through the fragment manager;
     * commit schedules the transaction rather than running it at once.
     */
    private void showBluetoothPage() {
        Log.info("SBConnect.ViewPagerFragment", "[initMobilePagerView]");

        BluetoothFragment fragment = new BluetoothFragment();
        getFragmentManager().beginTransaction().replace(R.id.main_fragment1, fragment).commit();
    }

    private void showSdPage() {

        SDPlaybackFragment fragment = new SDPlaybackFragment();
        getFragmentManager().beginTransaction().replace(R.id.main_fragment2, fragment).commit();

    }

    private void showUsbPage()
    {
        USBPlaybackFragment fragment = new USBPlaybackFragment();
        getFragmentManager().beginTransaction().replace(R.id.main_fragment3, fragment).commit();
    }

    private void showAuxPage()
    {
        AUXPlaybackFragment fragment = new AUXPlaybackFragment();
        getFragmentManager().beginTransaction().replace(R.id.main_fragment4, fragment).commit();
    }

    /**
     * Needs the fragment's view, so it can run only after onCreateView; instantiateItem depends on
     * the frames bound here.
     */
    public void bindViews() {
        viewPager = (ViewPager) getView().findViewById(R.id.viewPager);
        pagerFrame1 = (FrameLayout) getView().findViewById(R.id.pagerview1);
        pagerFrame2 = (FrameLayout) getView().findViewById(R.id.pagerview2);
        pagerFrame3 = (FrameLayout) getView().findViewById(R.id.pagerview3);
        pagerFrame4 = (FrameLayout) getView().findViewById(R.id.pagerview4);

        bottomBarFrame = (FrameLayout) getView().findViewById(R.id.bottombarview);
        bottomBarText = (TextView) getView().findViewById(R.id.bottombar_text);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        bindViews();
        // The speaker's manager takes the page selections; the pager opens on the page of the
        // speaker's current mode.
        bluzManager = MusicListHelperAvenger.bluzManager;
        // activeDeviceMode is used unchanged as the page index, so mode 2 opens the USB page. The
        // device manager must already have a current device.
        currentPage = AppServices.getInstance().getDeviceManager().getCurrentDevice().activeDeviceMode;
        // The adapter is set before setCurrentItem, because the pager needs it to move to a page.
        viewPager.setAdapter(new ViewPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPagerOnPageChangeListener());
        viewPager.setCurrentItem(currentPage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must hold the pager, the four page frames and the bottom bar views
        // that bindViews looks up.
        return inflater.inflate(R.layout.fragment_bluetooth, container, false);
    }
}
