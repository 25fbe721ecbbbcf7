/*
 * Hosts a two-tab search screen: one tab lists videos (materials) and the other lists subjects,
 * and both are filtered by the same keyword. The keyword is read from this fragment's arguments in
 * onAttach, which runs before onCreateView, so it is set by the time init runs. init then copies
 * it into a fresh argument bundle for each child page. The inner pager adapter serves those pages
 * by position from the fragments list and takes their tab labels from mTitles, so the two arrays
 * must stay aligned index by index.
 */
package com.telbelio.features.search;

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
import com.telbelio.features.search.material.SearchMaterialFragment;
import com.telbelio.features.search.subject.SearchSubjectFragment;
import com.telbelio.utils.LogUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment {
    public static final String KEY_VALUE = "KEY_VALUE";
    /**
     * Tab labels by page position. The length of this array sets both the adapter's page count and
     * the offscreen limit.
     */
    private String[] mTitles = {"视频", "主题"};

    public static final String SEARCH_HISTORY = "SEARCH_HISTORY";
    public static final String SEPARATOR = "|";
    @Bind(R.id.smartTabLayout)
    SmartTabLayout smartTabLayout;
    @Bind(R.id.viewPager)
    ViewPager viewPager;
    /**
     * Filled in init, in tab order; the adapter reads it by position.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private String mKeyValue;

    public static SearchFragment instance() {
        return new SearchFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fragment must be created with an arguments bundle; the "" default covers only a
        // missing key, not a missing bundle.
        mKeyValue = getArguments().getString(KEY_VALUE, "");
        LogUtils.e(TAG, "KEY_VALUE > " + mKeyValue);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        ButterKnife.bind(this, view);
        init();
        return view;
    }

    private void init() {
        SearchMaterialFragment materialFragment = SearchMaterialFragment.instance();
        Bundle mBundle = new Bundle();
        // Each child gets its own bundle under the same KEY_VALUE key, and reads it in its own
        // onAttach.
        mBundle.putString(KEY_VALUE, mKeyValue);
        materialFragment.setArguments(mBundle);
        SearchSubjectFragment subjectFragment = SearchSubjectFragment.instance();
        Bundle subjectBundle = new Bundle();
        subjectBundle.putString(KEY_VALUE, mKeyValue);
        subjectFragment.setArguments(subjectBundle);
        // Add order sets tab order: position 0 is the material list and position 1 is the subject
        // list, matching mTitles.
        fragments.add(materialFragment);
        fragments.add(subjectFragment);
        // Uses the child fragment manager so the pages live nested inside this fragment.
        viewPager.setAdapter(new TabPageIndicatorAdapter(getChildFragmentManager()));
        // The adapter is set first so the tab layout has a page count and titles to build its tabs
        // from.
        smartTabLayout.setViewPager(viewPager);
        // With two titles the limit is 2, so both pages stay created and switching tabs does not
        // rebuild a page's view and re-run its search.
        viewPager.setOffscreenPageLimit(mTitles.length);
    }

    /**
     * getCount comes from mTitles while getItem reads fragments, so both must hold the same number
     * of entries or getItem throws.
     */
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
            return mTitles.length;
        }
    }

}
