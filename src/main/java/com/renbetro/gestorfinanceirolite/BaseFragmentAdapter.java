/*
 * Pager adapter that builds a BaseFragment for each position from the CONTENT array. The page
 * count is fixed at the array's length, which is one, and position is wrapped with modulo.
 */
package com.renbetro.gestorfinanceirolite;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

class BaseFragmentAdapter extends FragmentPagerAdapter {
    protected static final String[] CONTENT = new String[] { "" };
    private int mCount = CONTENT.length;
    
    public BaseFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return BaseFragment.newInstance(CONTENT[position % CONTENT.length]);
    }

    @Override
    public int getCount() {
        return mCount;
    }
    
}
