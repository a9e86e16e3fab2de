/*
 * Shows a course's introduction from a KC_DetailBean passed in the fragment arguments under the
 * key "KC_DetailBean". The bean is read lazily in onViewCreated, so the arguments must be set
 * before the view is created. Its fields fill the title, expert avatar, author and date line,
 * circle name, follow button and HTML intro. Tapping the circle row opens DSQInfoActivity for the
 * bean's circleCode.
 */
package com.elritia.jnds.fragments

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.elritia.jnds.R
import com.elritia.jnds.app.DSQInfoActivity
import com.elritia.jnds.base.BaseFragment
import com.elritia.jnds.beans.KC_DetailBean
import com.elritia.jnds.utils.BitmapHelp
import com.elritia.jnds.views.GZTextView
import com.elritia.jnds.views.RatioImageView

class KC_JSFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_kc_js, container, false)
    }

    /**
     * The non-null cast means the argument must be present, and a missing one throws on first
     * access.
     */
    private val detailBean by lazy { (arguments?.getSerializable("KC_DetailBean")) as KC_DetailBean }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (detailBean != null) {
            requireView().findViewById<TextView>(R.id.titleTxv).text = detailBean.courseName
            val expert = detailBean.sysMasterUser
            // The expert may be null, in which case a null URL is passed with the default head
            // icon as placeholder.
            BitmapHelp.displayImage(
                expert?.userExpertPicUrl,
                requireView().findViewById<RatioImageView>(R.id.headImg),
                R.drawable.icon_wd_user_head, true
            )
            // The safe call inside a string template prints the literal text null when
            // sysMasterUser is absent.
            requireView().findViewById<TextView>(R.id.infoTxv).text =
                "${detailBean.sysMasterUser?.realName} · ${detailBean.createTime} "
            requireView().findViewById<TextView>(R.id.circleNameTxv).text =
                "${detailBean.sysMasterUser?.realName}的圈子"
            requireView().findViewById<GZTextView>(R.id.gzBtn).setInfo(circleId = detailBean.circleCode,userCode = detailBean.userCode,hasGz = detailBean.follow)
            requireView().findViewById<LinearLayout>(R.id.qzInfoLay).setOnClickListener {
                startActivity(
                    Intent(
                        activity,
                        DSQInfoActivity::class.java
                    ).putExtra("ID", detailBean.circleCode)
                )
            }
            // Any exception from converting the HTML is caught, leaving the intro text unchanged
            // instead of ending onViewCreated early.
            try {
                requireView().findViewById<TextView>(R.id.introTxv).text =
                    Html.fromHtml(detailBean.introduce)
            } catch (e: Exception) {

            }
        }

    }
}
