package com.zd.partnerapp.ui.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pages come only from the fragments list, which must be assigned before the pager asks for a
 * count, or every member throws on the null.
 */
class FragmentVPAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    var fragments: List<Fragment>? = null

    override fun getCount(): Int = fragments!!.size

    override fun getItem(position: Int): Fragment = fragments!![position]

    // The id names the page's fragment tag, so it stays the same when the pages are rebuilt
    override fun getItemId(position: Int): Long = position.toLong()
}
