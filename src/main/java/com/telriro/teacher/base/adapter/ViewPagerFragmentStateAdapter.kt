/*
 * Serves a fixed fragment list to a ViewPager through FragmentStatePagerAdapter, with optional
 * page titles matched to pages by index.
 */
package com.telriro.teacher.base.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class ViewPagerFragmentStateAdapter(
    fm: FragmentManager?,
    fragmentList: ArrayList<Fragment>,
    @JvmField val titles: ArrayList<String>?
) :
    FragmentStatePagerAdapter(fm!!) {


    @JvmField
    val fragments: ArrayList<Fragment> = fragmentList


    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // A null title list, or a position at or beyond its end, yields no title, so the list may
        // be shorter than the fragment list.
        if (titles != null && position < titles.size) {
            return titles[position]
        }
        return null
    }
}
