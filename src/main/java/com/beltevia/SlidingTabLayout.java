/*
 * Builds a row of clickable text tabs from a ViewPager adapter's titles and keeps it in step with
 * the pager. setViewPager clears the strip, registers a PageListener and fills the strip. The
 * listener then moves the indicator and scrolls the row as pages scroll, and marks the current tab
 * selected. distributeEvenly is read only while tabs are built, so it must be set first.
 */
package com.beltevia;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab row above a ViewPager: one text tab per page title in a TabIndicatorView, which draws the
 * underline of the selected tab and follows the page while it scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Supplies the indicator color for a tab position; the layout only passes it on to the strip.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private boolean distributeEvenly;
    private ViewPager viewPager;
    private final TabIndicatorView tabStrip;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new TabIndicatorView(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Tabs share the width equally. Set before setViewPager.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setCustomTabColorizer(tabColorizer);
    }

    /**
     * The pager must already have its adapter.
     */
    public void setViewPager(ViewPager viewPager) {
        // Clearing first means a repeated call rebuilds the tabs rather than appending a second
        // set.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new PageListener());
        populateTabStrip();
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        // 16 dp converted to pixels; on a density-2.0 screen this is 32 px on every side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setPadding(padding, padding, padding, padding);
            tab.setText(adapter.getPageTitle(i));
            if (distributeEvenly) {
                // Width 0 with weight 1 gives every tab an equal share of the strip's width;
                // otherwise the strip's default layout params apply.
                tab.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tab.setSelected(i == viewPager.getCurrentItem());
            tabStrip.addView(tab);
        }
        // Places the indicator on the current page with no offset, since no scroll callback has
        // run yet.
        tabStrip.setScrollPosition(viewPager.getCurrentItem(), 0f);
    }

    private void scrollToTab(int position, int offset) {
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            // Brings the tab's left edge plus the offset to the left edge of the row; a position
            // with no tab is ignored.
            scrollTo(tab.getLeft() + offset, 0);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        /**
         * Starts at 0, which is SCROLL_STATE_IDLE, so a selection before any drag counts as idle.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Skips positions that have no tab, such as when the adapter's count grew after the
            // strip was built.
            if (position >= tabStrip.getChildCount()) {
                return;
            }
            tabStrip.setScrollPosition(position, positionOffset);
            // The offset is a fraction of the current tab's width: halfway (0.5) past a 200 px tab
            // scrolls to its left edge plus 100 px.
            scrollToTab(position, (int) (positionOffset * tabStrip.getChildAt(position).getWidth()));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            // A selection without dragging (a tab click) gets no scroll callbacks in between.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.setScrollPosition(position, 0f);
                scrollToTab(position, 0);
            }
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(position == i);
            }
        }
    }
}
