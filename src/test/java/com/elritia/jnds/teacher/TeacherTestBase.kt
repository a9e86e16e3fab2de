package com.elritia.jnds.teacher

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.elritia.jnds.AppTest
import com.elritia.jnds.R
import com.elritia.jnds.biz.InfoBiz
import com.elritia.jnds.biz.UserBiz
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Helpers of the teacher-side tests: a logged-in teacher, list rows, texts, toasts. */
abstract class TeacherTestBase : AppTest() {
    fun loginTeacher() = InfoBiz.saveUser(UserBiz.loginTeacher("teacher01", "teach123")!!, InfoBiz.TYPE_TEACHER)

    fun <F : Fragment> host(f: F): F {
        val a = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        a.supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
        return f
    }

    /** Lays the list out tall enough for all its rows and returns them. */
    fun rows(rv: RecyclerView): List<View> {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 20000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    fun texts(v: View): List<String> = when (v) {
        is RecyclerView -> rows(v).flatMap { texts(it) }
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        is TextView -> listOf(v.text.toString())
        else -> emptyList()
    }

    fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    fun <A : Activity> open(c: Class<A>, i: Intent = Intent()): A = Robolectric.buildActivity(c, i).setup().get()

    fun list(v: Activity): RecyclerView = v.findViewById(R.id.recycleView)

    fun txt(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    fun txt(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    fun click(v: View, id: Int) = v.findViewById<View>(id).performClick()

    fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    fun row(rv: RecyclerView, text: String) = rows(rv).first { texts(it).contains(text) }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun started() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** Like waitUntil, but lets the main looper's clock run on (delayed posts). */
    fun waitRunning(done: () -> Boolean) = waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); done() }

    /** A seeded file of the file server, as a local file. */
    fun cosFile(key: String): File = File.createTempFile("cos", ".png").apply { writeBytes(server.store().cosObject("jnds-files/$key")) }
}
