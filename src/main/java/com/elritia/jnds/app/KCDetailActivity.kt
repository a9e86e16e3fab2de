/*
 * Shows a course detail screen whose pager holds an introduction tab and a catalogue tab. onCreate
 * reads the requested starting tab and links the tab bar to the pager. Each onStart reloads the
 * course in the background and merges in the master user and follow status of the course's circle.
 * On success the result is stored in the shared view model and in detailBean, the share button is
 * wired and the pager adapter is built. On failure a toast is shown and the screen closes.
 */
package com.elritia.jnds.app

import android.os.Bundle
import android.view.WindowManager
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.tabs.TabLayout
import com.elritia.jnds.R
import com.elritia.jnds.adapts.FragmentAdapt
import com.elritia.jnds.base.BaseActivity
import com.elritia.jnds.base.createObservable
import com.elritia.jnds.beans.KCModel
import com.elritia.jnds.beans.KC_DetailBean
import com.elritia.jnds.biz.DSQBiz
import com.elritia.jnds.biz.KCBiz
import com.elritia.jnds.fragments.KC_JSFragment
import com.elritia.jnds.fragments.KC_MLFragment
import com.elritia.jnds.utils.BitmapHelp
import com.elritia.jnds.utils.Global
import com.elritia.jnds.utils.ShareBiz
import kotlinx.android.synthetic.main.activity_kc_detail.*

class KCDetailActivity : BaseActivity() {
    // Read once from the "ID" extra; initIntent forces it with !!, so a missing extra throws
    // inside the background block.
    private val kcID : String? by lazy { intent?.getStringExtra("ID")}
    private val kcMod : KCModel by lazy { ViewModelProviders.of(this).get(KCModel::class.java)}

    // Pager page to open after the first load; it is set to -1 once applied, so later reloads
    // leave the user's page alone.
    private var selectTab = 0
    var detailBean: KC_DetailBean? = null

    val jsFragment = KC_JSFragment()
    val mlFragment = KC_MLFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kc_detail)
        selectTab = intent?.getIntExtra("TAB", 0) ?: 0
        initView()
    }


    private fun initView() {
        tabLayout.tabMode = TabLayout.MODE_FIXED
        tabLayout.setupWithViewPager(viewpager)
        viewpager.offscreenPageLimit = 1
    }

    override fun onStart() {
        super.onStart()
        initIntent()
    }

    private fun initIntent() {
        showProgress()
        createObservable {
            // Two requests run in sequence: the course is loaded first because its circleCode
            // picks the circle whose details are then fetched.
            val bean = KCBiz.getKCDetail(kcID!!)!!
            val cDetail = DSQBiz.getDSQDetail(bean.circleCode!!)!!
            bean.sysMasterUser = cDetail.sysMasterUser
            bean.follow = cDetail.follow
            return@createObservable bean
        }.bind(this, {
            kcMod.detailBean = it
            BitmapHelp.displayImage(it.coursePoster, dashImage, R.drawable.bg_place_holder, cornerRadius = Global.radius)
            detailBean = it
            // When the catalogue page is showing, the adapter below is kept rather than rebuilt,
            // so that page is refreshed directly.
            if (viewpager.currentItem == 1) {
                mlFragment.refreshList()
            }
            shareBtn.setOnClickListener { _ ->
                ShareBiz.share(this@KCDetailActivity, it.courseName ?: "课程分享", it.introduce ?: "", Global.getKCShareUrl(it.id, kcMod.detailBean.circleCode), it.coursePoster)
            }
            // The adapter is replaced only while the first page is current, so a reload on the
            // catalogue page does not reset it; each fragment gets the ID and the latest
            // detailBean as its arguments.
            if (viewpager.currentItem <= 0)
                viewpager.adapter = FragmentAdapt(
                    listOf(jsFragment, mlFragment),
                    {
                        // Position 0 gets the title "介绍" and position 1 gets "目录".
                        arrayOf("介绍", "目录")[it]
                    },
                    { fragment, position ->
                        val bundle = Bundle()
                        bundle.putSerializable("ID", kcID)
                        bundle.putSerializable("KC_DetailBean", detailBean)
                        fragment.arguments = bundle
                    }
                    , supportFragmentManager
                )
            // With TAB=1 the pager jumps to the catalogue without animation after the first load.
            // The value then becomes -1, so the next onStart skips this step.
            if(selectTab > 0){
                viewpager.setCurrentItem(selectTab, false)
                selectTab = -1
            }
            dismissProgress()
        }, {
            showToast("请求详情数据失败！")
            finish()
        })

    }
}
