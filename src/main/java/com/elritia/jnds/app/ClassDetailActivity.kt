/*
 * Shows one class's details in two panes that a radio group switches between. It reads a class id
 * from the launching intent, then loads the class record and, through that record's orgCode, its
 * organization record inside createObservable. The success callback then fills both panes. The
 * join button and the course button both reuse the same id. A missing id ends the screen before
 * loading, and a failed load ends it with a toast.
 */
package com.elritia.jnds.app

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import com.elritia.jnds.R
import com.elritia.jnds.base.BaseActivity
import com.elritia.jnds.base.color
import com.elritia.jnds.base.createObservable
import com.elritia.jnds.beans.ClassInfo
import com.elritia.jnds.beans.DepartInfo
import com.elritia.jnds.biz.ClassBiz
import com.elritia.jnds.utils.BitmapHelp
import com.elritia.jnds.utils.Global
import kotlinx.android.synthetic.main.activity_class_detail.*

/** 班级详情 */
class ClassDetailActivity : BaseActivity(Global.mainColor){
    /** 班级id */
    private val classID: String? by lazy { intent?.extras?.get("ID")?.toString() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_class_detail)
        // Without an "ID" extra, the activity closes before any view setup or loading.
        if(classID == null){
            showToast("参数错误！")
            finish()
            return
        }
        initView()
        initIntent()
    }

    private fun initView() {
        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == bjRB.id){
                bjInfoLay.visibility = View.VISIBLE
                jgInfoLay.visibility = View.GONE
            }else{
                bjInfoLay.visibility = View.GONE
                jgInfoLay.visibility = View.VISIBLE
            }
        }
        // Checking the class button at start runs the listener above, so the class pane is shown
        // and the organization pane is hidden.
        bjRB.performClick()

        sqjrBtn.setOnClickListener {
            startActivity(Intent(this, JoinClassActivity::class.java).putExtra("ID", classID))
        }

        kcBtn.setOnClickListener {
            startActivity(Intent(this, WebActivity::class.java).putExtra("URL", Global.h5Host + "study.html?id=${classID}"))
        }
    }

    private fun initIntent(){
        showProgress()

        // These are declared outside the load block so that the success callback can read what the
        // block stored.
        var classInfo: ClassInfo? = null
        var departInfo: DepartInfo? = null
        createObservable {
            // The !! turns a missing class or organization into an exception, so a null record
            // never reaches the display code.
            classInfo = ClassBiz.classInfo(classID!!)!!
            // The organization is found through the class's orgCode, so this lookup must come
            // after the class lookup.
            departInfo = ClassBiz.departDetails(classInfo?.orgCode!!)!!
        }.bind(this, {
            classInfo?.apply {
                BitmapHelp.displayImage(classPoster, img)
                // Html.fromHtml renders the colored label markup that color() returns, and the
                // value follows after a space.
                bjNameTxv.text = Html.fromHtml(color("班级名称：", "#027FDD") + " $className")
                bjIntroTxv.text = Html.fromHtml(color("简介：", "#027FDD") + " $classDesc")
                // Only joinStatus 3 enables applying; any other value shows the
                // closed-registration text and disables the button.
                if(joinStatus != 3) {
                    sqjrBtn.setText("截止报名")
                    sqjrBtn.setEnabled(false)
                }else {
                    sqjrBtn.setText("申请加入")
                    sqjrBtn.setEnabled(true)
                }

            }
            departInfo?.apply {
                jgNameTxv.text = Html.fromHtml(color("机构名称：", "#027FDD") + " $nickName")
                jgIntroTxv.text = Html.fromHtml(color("一句话介绍：", "#027FDD") + " $orgIntroduce")
                jgIntro2Txv.text = Html.fromHtml(color("简介：", "#027FDD") + " $bizDesc")
                jgSzrsTxv.text = Html.fromHtml(color("师资人数：", "#027FDD") + " $teachersNumber" + "人")
                jgCdmjTxv.text = Html.fromHtml(color("场地面积：", "#027FDD") + " $orgArea")
                jgSzsfTxv.text = Html.fromHtml(color("所在省份：", "#027FDD") + " ")
                jgJgdzTxv.text = Html.fromHtml(color("机构地址：", "#027FDD") + " $orgAddress")
                jgXkzbhTxv.text = Html.fromHtml(color("办学许可证编号：", "#027FDD") + " $schoolPermitCode")
                BitmapHelp.displayImage(businessLicenseUrl, yyzzImg, R.drawable.bg_place_holder)
                BitmapHelp.displayImage(orgLogoImgUrl, logoImg, R.drawable.bg_place_holder)
            }
            // The progress indicator is dismissed only on this path, because the failure path
            // closes the activity.
            dismissProgress()
        }, {
            showToast("获取详情失败！")
            finish()
        })
    }
}
