package com.elritia.jnds.teacher

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.elritia.jnds.AppTest
import com.elritia.jnds.R
import com.elritia.jnds.app.teacher.TeacherHomeActivity
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Helpers of the teacher-side tests: a logged-in teacher, the home's tabs, clicks, files. */
abstract class TeacherTestBase : AppTest() {
    /** Opens the teacher home on tab [index] (its INDEX), as the app does; returns the tab F it shows. */
    inline fun <reified F : Fragment> tab(index: Int): F = shown(open(TeacherHomeActivity::class.java, Intent().putExtra("INDEX", index)))

    /** The fragment F shown in [a], tabs within tabs included. */
    inline fun <reified F : Fragment> shown(a: FragmentActivity): F {
        var f: F? = null
        waitUntil {
            f = a.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }.filterIsInstance<F>().firstOrNull { it.isVisible }
            f != null
        }
        return f!!
    }

    fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    fun list(v: Activity): RecyclerView = v.findViewById(R.id.recycleView)

    fun click(v: View, id: Int) = v.findViewById<View>(id).performClick()

    fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    /** Like waitUntil, but lets the main looper's clock run on (delayed posts). */
    fun waitRunning(done: () -> Boolean) = waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); done() }

    /** A seeded file of the file server, as a local file. */
    fun cosFile(key: String): File = File.createTempFile("cos", ".png").apply { writeBytes(server.store().cosObject("jnds-files/$key")) }
}
