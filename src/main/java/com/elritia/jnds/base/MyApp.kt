/*
 * Application class whose companion holds app-wide state: the application context, the created
 * activities, a soft reference to the resumed activity, a SharedPreferences key/value store, a
 * shared pool of 6 threads and the screen size. onCreate sets appContext first. The preference
 * store and the screen sizes read appContext lazily, so they work only after onCreate. The
 * lifecycle callbacks registered in onCreate keep activityList and showingActivityRef current: an
 * activity is added on create, removed on destroy, recorded on resume and cleared on pause.
 */
package com.elritia.jnds.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.text.TextUtils

import androidx.multidex.MultiDex

import com.elritia.jnds.biz.InfoBiz
import com.elritia.jnds.utils.JPushBiz
import com.tencent.bugly.Bugly

import java.lang.ref.SoftReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.max
import kotlin.math.min

class MyApp : Application() {
    companion object {
        lateinit var appContext: Context
            private set
        /**
         * With a soft reference the garbage collector may clear it, so showingActivity can return
         * null even while an activity is on screen.
         */
        private var showingActivityRef: SoftReference<Activity>? = null
        /**
         * Holds each activity from onActivityCreated until onActivityDestroyed or exitAllActivity.
         */
        private val activityList = ArrayList<Activity>()
        val showingActivity: Activity?
            get() = showingActivityRef?.get()
        /**
         * Lazy so appContext is read on first use, after onCreate has set it.
         */
        private val sp by lazy {
            appContext.applicationContext.getSharedPreferences("com.androil_preferences", Context.MODE_PRIVATE)
        }
        val executorService: ExecutorService = Executors.newFixedThreadPool(6)
        /**
         * 关闭除入参外的所有Activity
         */
        fun exitAllActivity(activity:Activity? = null) = activityList.forEach {
            // With the default null argument, every tracked activity is finished.
            if (it != activity) { it.finish() }
        }.also {
            // Drops the finished activities from the list, leaving only the argument if it was
            // tracked.
            activityList.removeAll { it != activity }
        }
        fun getProp(key:String,def: String? = null):String?{
            // A blank key returns the default without reading preferences.
            if (key.isBlank()) { return def }
            // Any exception while reading also yields the default.
            return try { sp.getString(key, def) }catch (e: Exception) { e.printStackTrace(); def }
        }

        /**
         * @return  true 保存属性成功
         */
        fun setProp(key: String, value:String?):Boolean{
            if (TextUtils.isEmpty(key)) { return false }
            return try {
                val editor = sp.edit()
                // Keys are stored trimmed, so " a " is saved under "a". A null value is stored as
                // "", so a later getProp returns "" rather than its default.
                editor.putString(key.trim(), value ?: "")
                editor.commit()
                true
            } catch (e:Exception) {
                false
            }
        }
        fun clearProp() {
            sp.edit().clear().commit()
            // Re-writes this flag straight after clearing, so it is the only key left after
            // clearProp.
            setProp("RESOTRE_OLD_VERSION", "true")
        }

        /**
         * Takes the shorter side, so the result does not depend on orientation: 1080x2340 gives
         * width 1080 and height 2340. Both are computed once, on first read.
         */
        val screenWidth:Int by lazy {
            min(appContext.resources.displayMetrics.widthPixels, appContext.resources.displayMetrics.heightPixels)
        }
        val screenHeight:Int by lazy {
            max(appContext.resources.displayMetrics.widthPixels, appContext.resources.displayMetrics.heightPixels)
        }

        fun getDeviceUID(): String {
            // The first call stores the current time in milliseconds as the id; later calls return
            // the stored value until clearProp erases it.
            var uid = getProp("RUNTIME_UID", null)
            if (uid == null) {
                uid = System.currentTimeMillis().toString()
                setProp("RUNTIME_UID", uid)
            }
            return uid!!
        }


    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex is installed in attachBaseContext, which runs before onCreate.
        MultiDex.install(this)
    }
    override fun onCreate() {
        super.onCreate()
        // Set before anything else, since the lazy preference and screen values read it.
        appContext = this
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityPaused(activity: Activity?) {
                Log(this, "onActivityPaused ${activity?.getTAG()}")
                activity?.let {
                    // Clears only when the paused activity is the one recorded, so an activity
                    // that resumed earlier is not lost.
                    if (it == showingActivityRef?.get()) {
                        showingActivityRef?.clear()
                        showingActivityRef = null
                    }
                }
            }

            override fun onActivityResumed(activity: Activity?) {
                Log(this, "onActivityResumed ${activity?.getTAG()}")
                activity?.also {
                    showingActivityRef = SoftReference(it)
                }
            }

            override fun onActivityStarted(activity: Activity?) {
                Log(this, "onActivityStarted ${activity?.getTAG()}")
            }

            override fun onActivityDestroyed(activity: Activity?) {
                Log(this, "onActivityDestroyed ${activity?.getTAG()}")
                activity?.let {
                    activityList.remove(it)
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
                Log(this, "onActivitySaveInstanceState ${activity?.getTAG()}")
            }

            override fun onActivityStopped(activity: Activity?) {
                Log(this, "onActivityStopped ${activity?.getTAG()}")
            }

            override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
                Log(this, "onActivityCreated ${activity?.getTAG()}")
                activity?.let {
                    activityList.add(it)
                }
            }
        })

        Bugly.init(applicationContext, "YOUR_BUGLY_APP_ID", false)
        InfoBiz.setLocation(null)
        JPushBiz.init(this)
    }

}
