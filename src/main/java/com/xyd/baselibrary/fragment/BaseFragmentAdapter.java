/*
 * Backs a ViewPager with two parallel lists, where page i is fragments[i] shown under titles[i].
 */
package com.xyd.baselibrary.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a ViewPager, each a fragment with its title.
 */
public class BaseFragmentAdapter extends FragmentPagerAdapter {
    /**
     * The page count comes from fragments, so titles needs at least as many entries, or
     * getPageTitle throws for the later pages.
     */
    private List<String> titles;
    private List<Fragment> fragments;

    public BaseFragmentAdapter(List<String> titles, List<Fragment> fragments, FragmentManager fm) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
