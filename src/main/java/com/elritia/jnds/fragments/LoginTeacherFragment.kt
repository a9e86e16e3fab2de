/*
 * Signs a teacher in with name and password. It checks both fields, shows progress, wraps
 * UserBiz.loginTeacher in createObservable and binds the result to this fragment with a success
 * and a failure callback. On success it stores the user as a teacher, closes the existing
 * activities and opens TeacherHomeActivity. On failure it only reports.
 */
package com.elritia.jnds.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.elritia.jnds.R
import com.elritia.jnds.app.teacher.TeacherHomeActivity
import com.elritia.jnds.base.BaseFragment
import com.elritia.jnds.base.MyApp
import com.elritia.jnds.base.createObservable
import com.elritia.jnds.base.setGone
import com.elritia.jnds.biz.InfoBiz
import com.elritia.jnds.biz.UserBiz

/**
 * 教师登录：只有账号密码登录（沿用学员登录的布局，隐藏短信登录入口）
 */
class LoginTeacherFragment: BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login_student, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.yzmType).setGone()

        requireView().findViewById<Button>(R.id.loginBtn).setOnClickListener {
            // Both inputs are trimmed, so a value of only spaces counts as empty, and the values
            // sent carry no edge whitespace.
            val userName = requireView().findViewById<EditText>(R.id.nameEdt).text.toString().trim()
            val password = requireView().findViewById<EditText>(R.id.pwdEdt).text.toString().trim()

            // The checks run in order, so when both fields are empty only the name message shows.
            when {
                userName.isEmpty() -> showToast("请输入正确的用户名")
                password.isEmpty() -> showToast("请输入正确的密码")
                else -> {
                    // Progress stays up until one of the two callbacks below closes it; both end
                    // with dismissProgress.
                    showProgress()
                    (createObservable { UserBiz.loginTeacher(userName, password) }).bind(this@LoginTeacherFragment,
                            {
                                // The user is saved before the activities are cleared and the home
                                // screen is started.
                                InfoBiz.saveUser(it, InfoBiz.TYPE_TEACHER)
                                showToast("登录成功！")
                                MyApp.exitAllActivity()
                                startActivity(Intent(activity, TeacherHomeActivity::class.java))
                                dismissProgress()
                            },
                            {
                                // The cause is not shown; every failure gives this same message.
                                showToast("登录失败!")
                                dismissProgress()
                            })
                }
            }
        }
    }
}
