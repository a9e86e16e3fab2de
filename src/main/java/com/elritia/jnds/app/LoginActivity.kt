/*
 * Login screen with two tabs that switch between a student and a teacher login fragment inside
 * fragment_container. Each fragment is created once, lazily, and is then hidden or shown rather
 * than replaced. mCurrentFragment tracks which one is visible, and initView selects the student
 * tab at start.
 */
package com.elritia.jnds.app

import android.content.Intent
import android.os.Bundle
import android.widget.RadioButton
import android.widget.TextView

import com.elritia.jnds.R
import com.elritia.jnds.base.BaseActivity
import com.elritia.jnds.base.BaseFragment
import com.elritia.jnds.base.getTAG
import com.elritia.jnds.fragments.LoginStudentFragment
import com.elritia.jnds.fragments.LoginTeacherFragment
import com.elritia.jnds.utils.Global

class LoginActivity : BaseActivity(Global.mainColor) {

    /**
     * Null until the first tab is chosen; after that it is always one of the two lazy fragments.
     */
    private var mCurrentFragment: BaseFragment? = null
    // One of each, so the tabs switch between them and a second tap on the shown one refreshes it.
    private val studentFragment by lazy { LoginStudentFragment() }
    private val teacherFragment by lazy { LoginTeacherFragment() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_about).setOnClickListener {
            startActivity(Intent(this, WebActivity::class.java)
                .putExtra("URL", Global.h5Host + "about.html")
            )
        }

        findViewById<RadioButton>(R.id.loginByStudent).setOnClickListener {
            gotoFragment(studentFragment)
        }
        findViewById<RadioButton>(R.id.loginByTeacher).setOnClickListener {
            gotoFragment(teacherFragment)
        }

        // Fires the student listener, so the first fragment is added through the same path as a
        // tap.
        findViewById<RadioButton>(R.id.loginByStudent).performClick()
    }

    private fun gotoFragment(cFragment: BaseFragment) {
        val transaction = supportFragmentManager.beginTransaction()

        if (mCurrentFragment == cFragment) {
            cFragment.clickPage()// 点击选中的时候要刷新页面
            return
        }

        if (mCurrentFragment != null) {
            transaction.hide(mCurrentFragment!!)
        }

        // The fragment is added only on its first visit; later visits show the same instance, so
        // it keeps its state.
        if (cFragment.isAdded) {
            transaction.show(cFragment)
        } else {
            transaction.add(R.id.fragment_container, cFragment, cFragment.getTAG())
        }

        // The switch is committed even after the activity state has been saved, though such a
        // change may be lost when the activity is restored.
        transaction.commitAllowingStateLoss()
        mCurrentFragment = cFragment
    }
}
