/*
 * Supplies a ViewPager with fragments from a list kept by reference, so page positions index that
 * list directly. Being a state pager adapter, it can destroy off-screen fragments and keep only
 * their saved state.
 */
package com.lannoro.pmkoo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class TextFragmentStatePagerAdapter extends FragmentStatePagerAdapter{
    ArrayList<Fragment> mFragments;

    public TextFragmentStatePagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        if (fragments != null) {
            mFragments = fragments;
        } else {
        	mFragments = new ArrayList<Fragment>();
        }
    }
    @Override
    public Fragment getItem(int i) {
        return mFragments.get(i);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
