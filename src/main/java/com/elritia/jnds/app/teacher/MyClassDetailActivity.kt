/*
 * Shows one class in two switchable fragments. On creation it fetches the class info for the
 * intent's "ID", and only when that succeeds does it wire the two buttons and open the first
 * fragment; on failure it shows a toast and closes. Each switch passes the fetched info and the id
 * to the chosen fragment as arguments. It hides the current fragment rather than replacing it, so
 * both keep their state once added.
 */
package com.elritia.jnds.app.teacher

import android.os.Bundle
import com.elritia.jnds.R
import com.elritia.jnds.base.BaseActivity
import com.elritia.jnds.base.BaseFragment
import com.elritia.jnds.base.createObservable
import com.elritia.jnds.base.getTAG
import com.elritia.jnds.beans.ClassInfo
import com.elritia.jnds.biz.ClassBiz
import com.elritia.jnds.fragments.teacher.MyClass_Detail
import com.elritia.jnds.fragments.teacher.MyClass_LiveList
import com.elritia.jnds.utils.Global
import kotlinx.android.synthetic.main.activity_teacher_my_class_detail.*

class MyClassDetailActivity : BaseActivity(Global.mainColor) {

    // Read lazily on first use; initIntent asserts it with !!, so starting without the "ID" extra
    // throws.
    private val classId by lazy {
        intent.getStringExtra("ID")
    }
    // Stays null until the fetch succeeds; gotoFragment only runs after that, because initView
    // sets the listeners from the success callback.
    private var detailBean: ClassInfo? = null
    private val bjFragment = MyClass_Detail()
    private val zbFragment = MyClass_LiveList()
    private var mCurrentFragment: BaseFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_my_class_detail)
        initIntent()
    }

    private fun initView() {
        bjRB.setOnClickListener { gotoFragment(bjFragment) }
        zbRB.setOnClickListener { gotoFragment(zbFragment) }
        // performClick runs the listener, so the first fragment opens right after loading.
        bjRB.performClick()
    }

    private fun initIntent() {
        showProgress()
        createObservable { ClassBiz.classInfo(classId!!) }.bind(this, {
            detailBean = it
            initView()
            dismissProgress()
        }, {
            showToast("加载失败！")
            finish()
        })
    }

    private fun gotoFragment(cFragment: BaseFragment) {
        val ft = supportFragmentManager.beginTransaction()
        // Re-selecting the fragment already shown calls clickPage and returns without committing
        // the transaction.
        if (mCurrentFragment === cFragment) {
            cFragment.clickPage()
            return
        }
        val bundle = Bundle()
        bundle.putSerializable("ClassInfo", detailBean)
        bundle.putString("ID", classId)
        cFragment.arguments = bundle
        if (mCurrentFragment != null) {
            ft.hide(mCurrentFragment!!)
        }
        if (!cFragment.isAdded) {
            // commitAllowingStateLoss lets a switch go through even after state is saved, at the
            // cost of losing that change on restore.
            ft.add(R.id.fragment_content, cFragment, cFragment.getTAG()).commitAllowingStateLoss()
        } else {
            ft.show(cFragment).commitAllowingStateLoss()
        }
        mCurrentFragment = cFragment
    }
}
