/*
 * Teacher main screen with five bottom tabs, each tied by array position to one fragment. Clicking
 * a tab clears the selection on all tabs, marks that tab, and shows the fragment at the same
 * index. initIntent picks the starting tab from the "INDEX" extra, both on creation and in
 * onNewIntent. Fragments are hidden and shown rather than replaced, so each keeps its state. Every
 * onStart starts ZpServer and resets push.
 */
package com.elritia.jnds.app.teacher

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import com.baidu.aip.FaceSDKInitBiz
import com.elritia.jnds.R
import com.elritia.jnds.base.BaseActivity
import com.elritia.jnds.base.BaseFragment
import com.elritia.jnds.base.MyApp
import com.elritia.jnds.base.getTAG
import com.elritia.jnds.fragments.teacher.HomeKcap
import com.elritia.jnds.fragments.teacher.HomeMessage
import com.elritia.jnds.fragments.teacher.HomeWd
import com.elritia.jnds.fragments.teacher.HomeWdbj
import com.elritia.jnds.fragments.teacher.HomeZlcc
import com.elritia.jnds.service.ZpServer
import com.elritia.jnds.utils.JPushBiz
import com.elritia.jnds.views.TabView
import kotlinx.android.synthetic.main.activity_teacher_main.*

class TeacherHomeActivity : BaseActivity(Color.TRANSPARENT, true) {

    // Lazy because the synthetic views exist only after setContentView. The order must match
    // fragments, since the click handler pairs them by index.
    private val btnList:Array<TabView> by lazy {
        arrayOf(
            wdbjTab,
            kcapTab,
            zlccTab,
            xxTab,
            grzxTab
        )
    }
    // Built anew with each activity; because state is not restored, no older copies sit in the
    // fragment manager.
    private val fragments = arrayOf<BaseFragment>(
        HomeWdbj(),
        HomeKcap(),
        HomeZlcc(),
        HomeMessage(),
        HomeWd()
    )
    private var mCurrentFragment: BaseFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The tabs are made anew with the activity; restoring the old ones (and their child tabs)
        // would put them beside the new ones.
        super.onCreate(null)
        setContentView(R.layout.activity_teacher_main)
        initView()
        initIntent()
        MyApp.exitAllActivity(this)
        FaceSDKInitBiz.init(this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        initIntent()
    }

    private fun initView() {
        wdbjTab.text="我的班级"
        kcapTab.text="课程安排"
        zlccTab.text="指令抽查"
        xxTab.text="消息"
        grzxTab.text="个人中心"
        wdbjTab.setImage(R.drawable.sel_teacher_wdbj)
        kcapTab.setImage(R.drawable.sel_teacher_kcap)
        zlccTab.setImage(R.drawable.sel_teacher_zlcc)
        xxTab.setImage(R.drawable.sel_teacher_xx)
        grzxTab.setImage(R.drawable.sel_teacher_grzx)

        btnList.forEachIndexed { index, view ->
            view.setOnClickListener {
                btnList.forEach {
                    it.isSelected = false
                }
                view.isSelected=true
                // getOrNull skips a tab that has no fragment at its index instead of throwing.
                fragments.getOrNull(index)?.let {
                    gotoFragment(it)
                }
            }
        }
    }

    private fun initIntent() {
        // For example, INDEX 3 clicks xxTab and shows HomeMessage. An out-of-range value such as 7
        // falls back to the first tab, and a missing extra gives 0.
        val index = intent.getIntExtra("INDEX", 0)
        val btn = btnList.getOrNull(index) ?: btnList.firstOrNull()
        btn?.performClick()
    }

    fun gotoFragment(cFragment: BaseFragment) {
        val ft = supportFragmentManager.beginTransaction()
        // Clicking the tab already shown calls clickPage and returns without committing anything.
        if (mCurrentFragment === cFragment) {
            cFragment.clickPage()
            return
        }
        if (mCurrentFragment != null) {
            ft.hide(mCurrentFragment!!)
        }
        if (!cFragment.isAdded) {
            ft.add(R.id.fragment_container, cFragment, cFragment.getTAG()).commitAllowingStateLoss()
        } else {
            ft.show(cFragment).commitAllowingStateLoss()
        }
        mCurrentFragment = cFragment
    }

    // Runs on every return to the foreground, not just the first, so the service start and the
    // push reset repeat each time.
    override fun onStart() {
        startService(Intent(this, ZpServer::class.java))
        JPushBiz.resetPush()
        super.onStart()
    }
}
