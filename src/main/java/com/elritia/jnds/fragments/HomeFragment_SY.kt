/*
 * Shows the home tab: it wires up location picking, search, scanning and section links, then fills
 * a banner and three recommendation sections from the server. onViewCreated attaches all listeners
 * and calls refreshData once, and every pull-to-refresh calls it again. refreshData collects four
 * lists inside one observable and, once bound to this fragment, pushes each non-null list into its
 * view before ending the refresh. The scan button launches MXScanActivity with request code 0x88,
 * and onActivityResult handles only that code. onClick sends section clicks to MainActivity tabs
 * or to a live list that needs login.
 */
package com.elritia.jnds.fragments

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.fasterxml.jackson.databind.ObjectMapper
import com.elritia.jnds.R
import com.elritia.jnds.app.LoginActivity
import com.elritia.jnds.app.MainActivity
import com.elritia.jnds.app.SYLiveListActivity
import com.elritia.jnds.app.SearchActivity
import com.elritia.jnds.app.WebActivity
import com.elritia.jnds.base.BaseFragment
import com.elritia.jnds.base.createFutureTask
import com.elritia.jnds.base.createObservable
import com.elritia.jnds.beans.SYLiveRoomBean
import com.elritia.jnds.beans.SYRecommendBean
import com.elritia.jnds.biz.HomeBiz
import com.elritia.jnds.biz.InfoBiz
import com.elritia.jnds.biz.ZpBiz
import com.elritia.jnds.dialog.SelectAreaDialog
import com.elritia.jnds.views.ImagePagerView
import com.elritia.jnds.views.RatioImageView
import com.elritia.jnds.views.SYHyzjGroup
import com.elritia.jnds.views.SYJnpxGroup
import com.elritia.jnds.views.SYZbktGroup
import com.mx.scan.MXScanActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class HomeFragment_SY : BaseFragment(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home_sy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The area list is fetched once per view creation, and the location row gets its click
        // listener only after that list arrives, so taps before then do nothing. The chosen area's
        // name replaces the location label, and a null area sets the label text to null.
        createObservable { ZpBiz.areaList() }.bind(this, { result ->
            requireView().findViewById<LinearLayout>(R.id.locationLay).setOnClickListener {
                SelectAreaDialog(requireActivity(), result) { _, area ->
                    requireView().findViewById<TextView>(R.id.tv_location).text = area?.getAreaName()
                }.show()
            }
        })

        requireView().findViewById<ImageView>(R.id.iv_search).setOnClickListener {
            startActivity(Intent(activity, SearchActivity::class.java))
        }

        // Each "more" row is looked up inside its own group view; all six views share this
        // fragment's onClick.
        requireView().findViewById<SYJnpxGroup>(R.id.jnpxGroup).findViewById<LinearLayout>(R.id.jnpxMoreLay).setOnClickListener(this)
        requireView().findViewById<RatioImageView>(R.id.jnpxImg).setOnClickListener(this)
        requireView().findViewById<SYHyzjGroup>(R.id.hyzjGroup).findViewById<LinearLayout>(R.id.hyzjMoreLay).setOnClickListener(this)
        requireView().findViewById<RatioImageView>(R.id.jndsImg).setOnClickListener(this)
        requireView().findViewById<SYZbktGroup>(R.id.zbktGroup).findViewById<LinearLayout>(R.id.zbktMoreLay).setOnClickListener(this)
        requireView().findViewById<RatioImageView>(R.id.zbktImg).setOnClickListener(this)

        // The request code 0x88 must match the check in onActivityResult, or the scan result is
        // ignored.
        requireView().findViewById<ImageView>(R.id.scanBtn).setOnClickListener { startActivityForResult(Intent(activity, MXScanActivity::class.java), 0x88) }

        // Only pull-to-refresh is enabled; auto load-more is off. Each pull reruns refreshData,
        // which calls finishRefresh on success and on error to stop the spinner.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).run {
            setEnableAutoLoadMore(false)
            setEnableRefresh(true)
            setOnRefreshListener {
                refreshData()
            }
        }

        refreshData()
    }

    private fun refreshData() {
        // The observable body writes these locals and the onSuccess callback reads them. A list
        // that comes back null leaves its section showing whatever it had before.
        var bannerList: List<SYRecommendBean>? = null
        var jnpxList: List<SYRecommendBean>? = null
        var zbktList: List<SYLiveRoomBean>? = null
        var hyzjList: List<SYRecommendBean>? = null

        createObservable {
            // All four tasks are created before the first get() waits, and results are read in a
            // fixed order. Banner posters with a null URL become empty strings, so the pager still
            // gets one entry per banner.
            val bannerTask = createFutureTask { HomeBiz.resRecommendList("TYPE_HOME_BANNER", "10") }
            val jnpxTask = createFutureTask { HomeBiz.resRecommendList("TYPE_HOME_SKILL_CLASS", "4") }
            val zbktTask = createFutureTask { HomeBiz.liveRoomList("4") }
            val hyzjTask = createFutureTask { HomeBiz.resRecommendList("TYPE_HOME_INDUSTRY_EXPERT", "4") }

            bannerList = bannerTask.get()
            jnpxList = jnpxTask.get()
            zbktList = zbktTask.get()
            hyzjList = hyzjTask.get()
        }.bind(this, onSuccess = {

            bannerList?.let { list ->
                requireView().findViewById<ImagePagerView>(R.id.pagerView).setImgList(list.map { it.posterImgUrl ?: "" })
                // Auto-scroll is started again on every successful refresh.
                requireView().findViewById<ImagePagerView>(R.id.pagerView).startAutoScroll()
            }
            jnpxList?.let { list ->
                requireView().findViewById<SYJnpxGroup>(R.id.jnpxGroup).setData(list)
            }
            zbktList?.let { list ->
                requireView().findViewById<SYZbktGroup>(R.id.zbktGroup).setData(list)
            }
            hyzjList?.let { list ->
                requireView().findViewById<SYHyzjGroup>(R.id.hyzjGroup).setData(list)
            }

            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()

        }, onError = {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The scanner's text arrives in the "URL" extra. A cancelled scan, another request code or
        // a missing extra ends handling here.
        if (requestCode == 0x88 && resultCode == Activity.RESULT_OK && data != null) {
            val url = data.getStringExtra("URL")
            if (url != null) {
                // The "http" prefix also matches "https", so any web link opens in WebActivity.
                if (url.startsWith("http")) {
                    startActivity(Intent(activity, WebActivity::class.java).putExtra("URL", url))
                } else if (url.contains("courseCode")) {
                    // Any other text containing "courseCode" is parsed as JSON. If parsing fails,
                    // or the field is absent so that asText() is called on null, the exception is
                    // caught, code stays null, and the method returns.
                    var code: String? = null
                    try {
                        code = ObjectMapper().readTree(url)["courseCode"].asText()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    if (code == null) {
                        return
                    }
                    // With a course code but no known location, the user is asked to turn on
                    // location and try again.
                    if (InfoBiz.location == null) {
                        val builder = AlertDialog.Builder(activity)
                        builder.setTitle("提示")
                        builder.setMessage("请开启定位后再尝试一次！")
                        builder.setPositiveButton("确认", null)
                        builder.create().show()
                    }
                }
            }

        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The host activity is cast to MainActivity, so this fragment only works inside it; a
            // different host throws ClassCastException.
            R.id.jnpxMoreLay, R.id.jnpxImg -> {
                (activity as MainActivity).gotoTab(1)
            }
            R.id.hyzjMoreLay, R.id.jndsImg -> {
                (activity as MainActivity).gotoTab(2)
            }
            R.id.zbktMoreLay, R.id.zbktImg -> {
                // The live room list opens only for a logged-in user; otherwise the login screen
                // opens instead.
                if (InfoBiz.isLogin()) {
                    startActivity(Intent(activity, SYLiveListActivity::class.java))
                } else {
                    startActivity(Intent(activity, LoginActivity::class.java))
                }
            }
        }
    }

}
