package com.elritia.jnds.classes

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.elritia.jnds.biz.InfoBiz
import com.elritia.jnds.biz.UserBiz

/** Logs in through the app's own calls. */
fun login(account: String = "zhangsan", password: String = "123456", teacher: Boolean = false) {
    val user = if (teacher) UserBiz.loginTeacher(account, password) else UserBiz.loginStudent(account, password)
    InfoBiz.saveUser(user!!, if (teacher) InfoBiz.TYPE_TEACHER else InfoBiz.TYPE_STUDENT)
}

/** Lays the list out and returns the view of row [i]. */
fun RecyclerView.row(i: Int): View {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 4000)
    return findViewHolderForAdapterPosition(i)!!.itemView
}
