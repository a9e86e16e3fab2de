package com.elritia.jnds.classes

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elritia.jnds.biz.InfoBiz
import com.elritia.jnds.biz.UserBiz
import org.robolectric.Robolectric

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

fun View.txt(id: Int) = findViewById<TextView>(id).text.toString()

fun Activity.txt(id: Int) = findViewById<TextView>(id).text.toString()

/** Starts [cls] as its callers do, with the extra ID. */
fun <T : Activity> open(cls: Class<T>, id: String? = null): T = Robolectric.buildActivity(cls, Intent().putExtra("ID", id)).setup().get()
