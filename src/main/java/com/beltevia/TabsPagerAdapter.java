/*
 * Creates a new fragment for each page: position 0 gets a BookingListFragment and every other
 * position a HistoryFragment, with the titles and page count given by the caller.
 */
package com.beltevia;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Pages of the Booking screen: 0 is the order list, 1 the trip history.
 */
public class TabsPagerAdapter extends FragmentStatePagerAdapter {

    CharSequence titles[];
    int tabCount;

    public TabsPagerAdapter(FragmentManager fm, CharSequence titles[], int count) {
        super(fm);
        this.titles = titles;
        this.tabCount = count;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new BookingListFragment();
        }
        return new HistoryFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles must hold at least count entries, or higher positions throw.
        return titles[position];
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
