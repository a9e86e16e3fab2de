/*
 * Hosts two child fragments in one container and switches between them with two radio buttons,
 * while a search icon opens SearchActivity. Every switch goes through gotoFragment, reached by
 * simulated button clicks from view setup, from a DSQBean event or from setShowGZFirst.
 */
package com.elritia.jnds.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import com.elritia.jnds.R
import com.elritia.jnds.app.SearchActivity
import com.elritia.jnds.base.BaseFragment
import com.elritia.jnds.base.getTAG
import com.elritia.jnds.beans.DSQBean
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment_DS : BaseFragment() {

    /**
     * Child now shown, compared by reference so reselecting it does nothing; null until the first
     * switch.
     */
    private var mCurrentFragment: BaseFragment? = null
    /**
     * Both children are made once and reused, so their state survives tab switches.
     */
    private val buyedFragment = QZHasFavFragment()
    private val allListFragment = QZListFragment()

    // Selects the "ygRB" tab instead of "qbRB" when the view is created
    private var showGZFirst = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home_ds, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered with each view and unregistered in onDestroyView, so a view made again after
        // a back-stack return still gets the events.
        EventBus.getDefault().register(this)

        requireView().findViewById<ImageView>(R.id.iv_search).setOnClickListener {
            startActivity(Intent(activity, SearchActivity::class.java))
        }
        requireView().findViewById<RadioButton>(R.id.qbRB).setOnClickListener{
            gotoFragment(allListFragment)
        }
        requireView().findViewById<RadioButton>(R.id.ygRB).setOnClickListener{
            gotoFragment(buyedFragment)
        }
        if(showGZFirst){
            requireView().findViewById<RadioButton>(R.id.ygRB).performClick()
        }else {
            requireView().findViewById<RadioButton>(R.id.qbRB).performClick()
        }
    }

    private fun gotoFragment(cFragment: BaseFragment) {
        val ft = childFragmentManager.beginTransaction()?:return

        // Reselecting the shown child returns without committing, so the begun transaction is
        // dropped.
        if (mCurrentFragment == cFragment) {
            return
        }

        if (mCurrentFragment != null) {
            ft.hide(mCurrentFragment!!)
        }
        // A child is added with its getTAG tag on first selection and only shown afterwards; for
        // example qb, yg, qb gives add, then hide plus add, then hide plus show.
        if (!cFragment.isAdded) {
            ft.add(R.id.fragment_content, cFragment, cFragment.getTAG())
        } else {
            ft.show(cFragment)
        }
        ft.commit()
        mCurrentFragment = cFragment
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAdd(bean: DSQBean){
        requireView().findViewById<RadioButton>(R.id.qbRB)?.performClick()
    }

    fun setShowGZFirst(b: Boolean) {
        showGZFirst = b
        // Without a view only the flag is stored for onViewCreated; otherwise the matching tab is
        // selected at once.
        view?.findViewById<RadioButton>(if (b) R.id.ygRB else R.id.qbRB)?.performClick()
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }
}
