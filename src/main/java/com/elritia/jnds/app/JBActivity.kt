/*
 * Lets the user pick a report reason and submit it for the item named by the TYPE and ID intent
 * extras. The reasons are loaded in the background with createObservable and bind, and each one
 * becomes a radio button in reasonLay. The "其他" entry is always placed last, and checking it shows
 * otherEdt for free text. okBtn then sends the chosen reason's tripsType and that text through
 * DSQBiz.userTrips.
 */
package com.elritia.jnds.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import com.elritia.jnds.R
import com.elritia.jnds.base.BaseActivity
import com.elritia.jnds.base.createObservable
import com.elritia.jnds.beans.TripsBean
import com.elritia.jnds.biz.DSQBiz
import kotlinx.android.synthetic.main.activity_jb.*

class JBActivity : BaseActivity() {
    /**
     * 绑定布局
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_jb)
        // Both extras are required and are passed unchanged to userTrips as the report's type and
        // target id.
        val typeStr = intent.getStringExtra("TYPE")
        val id = intent.getStringExtra("ID")
        if (typeStr != null && id != null) {
            showProgress()
            createObservable {
                DSQBiz.tripsList()
            }.bind(this, {
                // Only the first item whose text is "其他" is held back here, so it can be appended
                // after every other reason.
                var tripsBean: TripsBean? = null
                for (item in it) {
                    if (item.tripsText == "其他") {
                        tripsBean = item
                        break
                    }
                }
                // "其他" is always added last
                for (item in it) {
                    if (item != tripsBean) {
                        val radio = LayoutInflater.from(this)
                                .inflate(R.layout.layout_jb_item, reasonLay, false) as RadioButton
                        radio.text = item.tripsText
                        radio.tag = item
                        // Each added button raises childCount by one, so ids run 10000, 10001,
                        // 10002 for three reasons; the listener and okBtn look buttons up by these
                        // ids.
                        radio.id = 10000 + reasonLay.childCount
                        reasonLay.addView(radio, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                        // The params exist only after addView has created them, which is why the
                        // margin is set after adding.
                        val param = radio.layoutParams as RadioGroup.LayoutParams
                        param.bottomMargin = resources.getDimensionPixelOffset(R.dimen.dp_5)
                    }
                }
                // The "其他" button, added last, gets no bottom margin.
                if (tripsBean != null) {
                    val radio = LayoutInflater.from(this)
                            .inflate(R.layout.layout_jb_item, reasonLay, false) as RadioButton
                    radio.text = tripsBean.tripsText
                    radio.tag = tripsBean
                    radio.id = 10000 + reasonLay.childCount
                    reasonLay.addView(radio, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                }
                // Checking "其他" reveals otherEdt, and choosing any other reason hides it again.
                reasonLay.setOnCheckedChangeListener { _, checkedId ->
                    val radio = reasonLay.findViewById<RadioButton>(checkedId)
                    if (radio != null) {
                        val tripsBean: TripsBean? = radio.tag as TripsBean?
                        if (tripsBean != null) {
                            if (tripsBean.tripsText == "其他") {
                                otherEdt.visibility = View.VISIBLE
                            } else {
                                otherEdt.visibility = View.GONE
                            }
                        }
                    }
                }
                dismissProgress()
            }, {
                // If the reasons fail to load, the screen closes.
                showToast("获取失败！")
                finish()
            })
            okBtn.setOnClickListener {
                // With nothing checked, checkedRadioButtonId is -1, no view is found, and the
                // click does nothing.
                val radio = reasonLay.findViewById<RadioButton>(reasonLay.checkedRadioButtonId)
                if (radio != null) {
                    val tripsBean: TripsBean? = radio.tag as TripsBean?
                    if (tripsBean != null) {
                        // The reason text is sent only for "其他", trimmed and possibly empty; every
                        // other choice sends an empty string.
                        var reason = ""
                        if (tripsBean.tripsText == "其他") {
                            reason = otherEdt.text.toString().trim()
                        }
                        showProgress()
                        createObservable {
                            // takeIf turns a false result into null.
                            DSQBiz.userTrips(typeStr, id, tripsBean.tripsType, reason).takeIf { it }
                        }.bind(this, {
                            showToast("举报成功！")
                            finish()
                        }, {
                            showToast("举报失败！")
                            // After a failed submit the screen stays open so the user can try
                            // again.
                            dismissProgress()
                        })
                    }
                }
            }
        } else {
            // Reached when either extra is missing.
            showToast("数据错误！")
            finish()
        }
    }
}
