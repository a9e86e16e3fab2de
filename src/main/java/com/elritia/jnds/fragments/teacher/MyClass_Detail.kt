/*
 * Shows one class's details, passed in the fragment arguments under the key ClassInfo, as a
 * multi-line text summary plus its poster image. The layout is inflated in onCreateView and filled
 * in onViewCreated once the view exists.
 */
package com.elritia.jnds.fragments.teacher

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elritia.jnds.R
import com.elritia.jnds.base.BaseFragment
import com.elritia.jnds.beans.ClassInfo
import com.elritia.jnds.utils.BitmapHelp
import com.elritia.jnds.utils.Global
import com.elritia.jnds.views.RatioImageView

class MyClass_Detail : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_teacher_my_class_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this argument nothing is filled and the layout keeps its defaults. The value is
        // cast to ClassInfo, so any other Serializable under that key throws ClassCastException.
        arguments?.getSerializable("ClassInfo")?.let {
            it as ClassInfo
            // trimMargin drops everything up to each '|', so later lines keep a leading space.
            // Null staff count, area, hours and start day print as 0.
            requireView().findViewById<TextView>(R.id.infoTxv).text = """
            |培训名称：${it.className}
            |
            | 培训地点：${it.classAddress}
            | 
            | 培训机构：${it.orgName}
            | 
            | 所在省份：${it.province}
            | 
            | 师资人数：${it.actualNumber?:0}
            | 
            | 场地面积：${it.sitArea?:0}
            | 
            | 培训课时：${it.classHour?:0}
            | 
            | 开课时间：${it.classStartDay?:0}
            | 
            | 班级人数：${it.studyNum}人 
        """.trimMargin()

            // Loads classPoster into the ratio image with a placeholder and the shared corner
            // radius from Global.
            BitmapHelp.displayImage(
                it.classPoster,
                requireView().findViewById<RatioImageView>(R.id.img),
                R.drawable.bg_place_holder,
                cornerRadius = Global.radius
            )

        }
    }
}
