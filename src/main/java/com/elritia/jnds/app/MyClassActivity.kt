/*
 * Hosts two tab fragments in R.id.fragment_content, switched by the bjRB and zbRB buttons. Each
 * fragment is created once with the activity. gotoFragment adds a fragment on its first use and
 * afterwards only hides and shows it, so both keep their state across switches. At start, initView
 * clicks bjRB so that the first tab shows.
 */
package com.elritia.jnds.app

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.elritia.jnds.R
import com.elritia.jnds.base.BaseActivity
import com.elritia.jnds.base.BaseFragment
import com.elritia.jnds.base.getTAG
import com.elritia.jnds.fragments.MyClassFragment_Class
import com.elritia.jnds.fragments.MyClassFragment_Live
import com.elritia.jnds.utils.Global
import kotlinx.android.synthetic.main.activity_student_my_class.*

class MyClassActivity : BaseActivity(Global.mainColor) {
    // The fragment now shown; it is null until the first gotoFragment call.
    private var mCurrentFragment: BaseFragment? = null
    private val bjFragment = MyClassFragment_Class()
    private val zbFragment = MyClassFragment_Live()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_my_class)
        initView()
    }

    private fun initView() {
        bjRB.setOnClickListener {
            gotoFragment(bjFragment)
        }
        zbRB.setOnClickListener {
            gotoFragment(zbFragment)
        }
        // Runs the bjRB listener above, so bjFragment is shown at start.
        bjRB.performClick()
    }

    private fun gotoFragment(cFragment: BaseFragment) {
        // A repeat click on the current tab returns before anything is hidden, added or committed.
        supportFragmentManager.beginTransaction()?.let { transaction ->
            if (mCurrentFragment == cFragment) return

            if (mCurrentFragment != null) {
                transaction.hide(mCurrentFragment as Fragment)
            }

            // The first visit adds the fragment under its tag, and later visits only show it, so
            // it is never added twice.
            if (!cFragment.isAdded) {
                transaction.add(
                    R.id.fragment_content,
                    cFragment,
                    cFragment.getTAG()
                )
            } else {
                transaction.show(cFragment)
            }
            transaction.commit()
            // Recorded so that the next switch hides this fragment.
            mCurrentFragment = cFragment
        }
    }
}
