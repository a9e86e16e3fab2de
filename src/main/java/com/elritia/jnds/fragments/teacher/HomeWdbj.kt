/*
 * Shows one of two child fragments, the class list or the live list, inside R.id.fragment_content,
 * chosen by two radio buttons. gotoFragment adds each child the first time it is chosen and after
 * that only hides or shows it, so each child keeps its state. mCurrentFragment tracks which child
 * is visible.
 */
package com.elritia.jnds.fragments.teacher

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton

import com.elritia.jnds.R
import com.elritia.jnds.base.BaseFragment
import com.elritia.jnds.base.getTAG

class HomeWdbj : BaseFragment() {
    /**
     * Null until the first gotoFragment call, then always one of the two children below.
     */
    private var mCurrentFragment: BaseFragment? = null
    private val bjFragment: HomeWdbj_Class = HomeWdbj_Class()
    private val zbFragment: HomeWdbj_Live = HomeWdbj_Live()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_teacher_wdbj, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RadioButton>(R.id.bjRB).setOnClickListener {
            gotoFragment(bjFragment)
        }
        view.findViewById<RadioButton>(R.id.zbRB).setOnClickListener {
            gotoFragment(zbFragment)
        }
        // Simulates a click on the class tab so the class child is shown as soon as the view
        // exists.
        view.findViewById<RadioButton>(R.id.bjRB).performClick()
    }
    private fun gotoFragment(cFragment: BaseFragment) {
        childFragmentManager.beginTransaction()?.run {
            // Returning here leaves gotoFragment without committing, so reselecting the visible
            // tab throws away the opened transaction and changes nothing.
            if (mCurrentFragment === cFragment)
                return

            mCurrentFragment?.let {
                hide(it)
            }
            // A child is added only once; isAdded stops a second add of the same instance.
            if (!cFragment.isAdded) {
                add(R.id.fragment_content, cFragment, cFragment.getTAG())
            } else {
                show(cFragment)
            }
            commit()
            mCurrentFragment = cFragment
        }
    }
}
