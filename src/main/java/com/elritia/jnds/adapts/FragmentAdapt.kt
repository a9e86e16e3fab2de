/*
 * Pages a fixed list of fragments, taking titles from titleBind. Each time the pager asks getItem
 * for a page, bindData runs on that fragment with its position before the fragment is returned.
 */
package com.elritia.jnds.adapts

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class FragmentAdapt(
    val list: List<Fragment>,
    private val titleBind: ((Int) -> String),
    private val bindData:((Fragment,Int)->Unit),
    fmt: FragmentManager
) : FragmentPagerAdapter(fmt) {
    override fun getItem(position: Int): Fragment {
        val fragment = list[position]
        bindData.invoke(fragment,position)

        return fragment
    }

    override fun getCount() = list.size

    override fun getPageTitle(position: Int): CharSequence = titleBind.invoke(position)
}
