/*
 * Shows one detail record, whose id comes from the "ID" intent extra, in three tabbed pages: 提问,
 * 直播 and 专栏. Each onStart either sends a logged-out user to LoginActivity and closes, or reloads
 * the record through DSQBiz.getDSQDetail with a progress indicator shown. The first successful
 * load builds the pager adapter and passes the record to the fragments through their arguments.
 * Every load sets the header image, the share action and the visibility of the twLay question
 * button.
 */
package com.elritia.jnds.app

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.elritia.jnds.R
import com.elritia.jnds.base.BaseActivity
import com.elritia.jnds.base.createObservable
import com.elritia.jnds.adapts.FragmentAdapt
import com.elritia.jnds.biz.DSQBiz
import com.elritia.jnds.biz.InfoBiz
import com.elritia.jnds.fragments.DSQ_KCFragment
import com.elritia.jnds.fragments.DSQ_TWFragment
import com.elritia.jnds.fragments.DSQ_ZBFragment
import com.elritia.jnds.utils.BitmapHelp
import com.elritia.jnds.utils.Global
import com.elritia.jnds.utils.ShareBiz
import org.greenrobot.eventbus.EventBus

class DSQDetailActivity : BaseActivity() {

    /**
     * Read lazily on first use; initIntent applies !! to it, so starting this screen without an
     * "ID" extra throws there.
     */
    private val dsqId by lazy { intent.getStringExtra("ID") }
    /**
     * These three fragment instances live as long as the activity and are handed to the adapter in
     * the order tw, zb, kc, which differs from their declaration order.
     */
    val twFragment = DSQ_TWFragment()
    val kcFragment = DSQ_KCFragment()
    val zbFragment= DSQ_ZBFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dsq_detail)
        initView()
    }

    private fun initView() {
        findViewById<LinearLayout>(R.id.twLay).setOnClickListener {
            // Does nothing when the intent carries no "ID" extra.
            intent.getStringExtra("ID")?.let {
                startActivity(Intent(this, AddDSQTWActivity::class.java).putExtra("ID", it))
            }
        }
        findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Page 0 holds twFragment, the 提问 tab, so twLay is shown only there.
            override fun onPageSelected(position: Int) {
                if (position == 0){
                    findViewById<LinearLayout>(R.id.twLay).visibility = View.VISIBLE
                }else{
                    findViewById<LinearLayout>(R.id.twLay).visibility = View.GONE
                }
            }

        })
        findViewById<TabLayout>(R.id.tabLayout).tabMode = TabLayout.MODE_FIXED
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById(R.id.viewpager))
        findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = 1
    }

    private fun initIntent() {
        showProgress()
        createObservable {
            DSQBiz.getDSQDetail(dsqId!!)
        }.bind(this, { result ->
            BitmapHelp.displayImage(result.thumbnail, findViewById(R.id.dashImage), R.drawable.bg_place_holder)

            findViewById<ImageView>(R.id.shareBtn).setOnClickListener {
                ShareBiz.share(this@DSQDetailActivity, "【和我一起加入："+(result.circleName?:"大师圈分享")+"】",
                    "谁也阻挡不了我跟ta学习", Global.getDSQShareUrl(result.bizCode), result.thumbnail)
            }

            findViewById<ViewPager>(R.id.viewpager).apply {
                // initIntent runs on every onStart, so this check keeps the existing fragments.
                // Their arguments keep the values from the first successful load.
                if (adapter == null) {
                    adapter = FragmentAdapt(listOf(twFragment, zbFragment, kcFragment), {
                        // Titles are picked by position and match the list order: 0 is 提问, 1 is
                        // 直播, 2 is 专栏.
                        arrayOf("提问", "直播", "专栏")[it]
                    }, { f, position ->
                        f.arguments =Bundle().apply {
                            putSerializable("ID", result.bizCode)
                            putSerializable("MASTER_ID", result.sysMasterUser?.bizCode)
                            putSerializable("DSQDetailBean", result)
                        }
                    }, supportFragmentManager)
                }
                // A page the user has already moved to wins over the "INDEX" extra. With INDEX=2,
                // the first load opens 专栏. If the user then moves to page 1 and the screen
                // restarts, the pager stays on page 1.
                val currentIndex = if (currentItem > 0) {
                    currentItem
                } else {
                    intent.getIntExtra("INDEX", 0)
                }
                setCurrentItem(currentIndex, false)
                // Repeated here because setCurrentItem may not fire onPageSelected when the page
                // does not change.
                if (currentIndex == 0) {
                    this@DSQDetailActivity.findViewById<LinearLayout>(R.id.twLay).visibility = View.VISIBLE
                }else{
                    this@DSQDetailActivity.findViewById<LinearLayout>(R.id.twLay).visibility = View.GONE
                }
            }
            dismissProgress()
        }){
            showToast("获取详情失败！")
            dismissProgress()
        }
    }

    override fun onStart() {
        // The login check runs before super.onStart, and on failure the activity finishes, so no
        // detail request is made.
        if (InfoBiz.isLogin()) {
            initIntent()
        }else{
            showToast("请先登录！")
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
        super.onStart()
    }

    override fun onSaveInstanceState(outState: Bundle) {

    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
