/*
 * Supplies a fixed list of fragments to a ViewPager, with optional titles matched by index. A
 * missing or short title list gives an empty title; for example, three fragments with two titles
 * give "" for page 2.
 */
package com.elviro.annetconsultation.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentListPagerAdapter2 extends FragmentPagerAdapter
{

    List<Fragment> fragments;
    List<String> titles;

    public FragmentListPagerAdapter2(FragmentManager fm, List<Fragment> fraGments
            , List<String> titles)
    {
        super(fm);
        this.fragments = fraGments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position)
    {
        return fragments.get(position);
    }

    @Override
    public int getCount()
    {
        // A null fragment list means zero pages.
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        if (titles != null && titles.size() > position)
            return titles.get(position);
        else
            return "";
    }

}
