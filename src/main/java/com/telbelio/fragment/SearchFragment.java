/*
 * Shows search results in two tabs. The keyword is read from the arguments on attach and handed to
 * a material-results fragment and a subject-results fragment. Both are shown in a ViewPager linked
 * to a SmartTabLayout. The page at each index comes from fragments and its title from mTitles at
 * the same index, so the two must stay in step.
 */
package com.telbelio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.telbelio.R;
import com.telbelio.base.BaseFragment;
import com.telbelio.utils.LogUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索
 */

public class SearchFragment extends BaseFragment {
    public static final String KEY_VALUE = "KEY_VALUE";
    public static final String SEPARATOR = "|";
    public static final String SEARCH_HISTORY = "SEARCH_HISTORY";
    @Bind(R.id.smartTabLayout)
    SmartTabLayout smartTabLayout;
    private String[] mTitles = {"视频", "主题"};
    @Bind(R.id.viewPager)
    ViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<>();
    private String mKeyValue;

    public static SearchFragment instance() {
        SearchFragment fragment = new SearchFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Arguments must be set before attach or getArguments returns null and this throws; a
        // missing key yields "".
        mKeyValue = getArguments().getString(KEY_VALUE, "");
        LogUtils.e(TAG, "KEY_VALUE > " + mKeyValue);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        ButterKnife.bind(this, view);
        init();
        return view;

    }

    private void init() {
        SearchMaterialFragment fragment2 = SearchMaterialFragment.instance();
        Bundle bundle2 = new Bundle();
        bundle2.putString(KEY_VALUE, mKeyValue);
        fragment2.setArguments(bundle2);

        SearchSubjectFragment fragment = SearchSubjectFragment.instance();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_VALUE, mKeyValue);
        fragment.setArguments(bundle);
        // The order here fixes the tabs: index 0 is the material fragment under mTitles[0], and
        // index 1 is the subject fragment under mTitles[1].
        fragments.add(fragment2);
        fragments.add(fragment);

        // The child fragment manager is used because these pages are nested inside this fragment.
        viewPager.setAdapter(new TabPageIndicatorAdapter(getChildFragmentManager()));
        smartTabLayout.setViewPager(viewPager);

        // A limit equal to the tab count keeps both pages alive, so switching tabs does not
        // recreate them.
        viewPager.setOffscreenPageLimit(mTitles.length);
    }

    public class TabPageIndicatorAdapter extends FragmentPagerAdapter {
        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return mTitles[position];
        }

        @Override
        public int getCount() {
            // The count comes from mTitles, so a fragment added without a matching title is never
            // shown.
            return mTitles.length;
        }
    }
}
