/*
 * Builds a tabbed pager whose only page is FoundToolFragment, titled from the tool string
 * resource. The view is inflated and wired once, and later onCreateView calls return the cached
 * root, so pages and tabs are not rebuilt.
 */
package com.elviro.annetconsultation.fragment.found;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elviro.annetconsultation.adapter.FragmentListPagerAdapter2;
import com.elviro.annetconsultation.fragment.foundtool.FoundToolFragment;
import com.elviro.annetconsultation.util.StatusBarUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现碎片
 */
public class FoundFragment extends Fragment {
    private View rootView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentListPagerAdapter2 pagerAdapter;
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    public FoundFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates; after that the cached root is returned with its adapter
        // and pages already in place.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_found, container, false);
            initViews(rootView);
            setupViewPager();
            StatusBarUtil.fitStatusBar(getActivity(), tabLayout);
        }
        return rootView;
    }

    private void initViews(View root) {
        tabLayout = (TabLayout) root.findViewById(R.id.tl_found_tab);
        viewPager = (ViewPager) root.findViewById(R.id.vp_found_pager);
    }

    private void setupViewPager() {
        // Clearing first keeps a repeated setup from adding the tool page twice.
        fragments.clear();//清除
        titles.clear();//清除
        fragments.add(new FoundToolFragment());
        titles.add(getString(R.string.tool));
        // Created once and given the child fragment manager, so the pages belong to this fragment
        // rather than to the activity.
        if (pagerAdapter == null) {
            pagerAdapter = new FragmentListPagerAdapter2(getChildFragmentManager(), fragments, titles);
        }
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        // Called after setAdapter so the tabs are created from the adapter's pages.
        tabLayout.setupWithViewPager(viewPager);
    }
}
