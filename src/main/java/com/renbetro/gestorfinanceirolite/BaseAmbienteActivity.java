/*
 * Fragment activity base holding a pager adapter, a ViewPager and a page indicator; it assigns
 * none of them itself.
 */
package com.renbetro.gestorfinanceirolite;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.viewpagerindicator.PageIndicator;

public class BaseAmbienteActivity extends FragmentActivity {

    BaseFragmentAdapter mAdapter;
    ViewPager mPager;
    PageIndicator mIndicator;

}
