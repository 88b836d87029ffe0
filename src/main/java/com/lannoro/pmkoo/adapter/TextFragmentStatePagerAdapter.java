package com.lannoro.pmkoo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class TextFragmentStatePagerAdapter extends FragmentStatePagerAdapter{
    ArrayList<Fragment> mTextBeans;

    public TextFragmentStatePagerAdapter(FragmentManager fm, ArrayList<Fragment> testBeans) {
        super(fm);
        // The caller's list is kept, not copied, so its later changes reach getCount; null gives
        // an empty pager.
        if (testBeans != null) {
            mTextBeans = testBeans;
        } else {
        	mTextBeans = new ArrayList<Fragment>();
        }
    }
    @Override
    public Fragment getItem(int i) {
        return mTextBeans.get(i);
    }

    @Override
    public int getCount() {
        return mTextBeans.size();
    }
}
