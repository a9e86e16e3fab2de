/*
 * Base for the live-room tests. It launches ClassLiveActivity for room L002, logs in a teacher or
 * a student, and returns each screen only once it has joined. Peer objects are screenless
 * participants that join the same rooms and record what they receive as text events. Every
 * launched controller and every Peer's TEduBuild is kept in a list; after each test the
 * controllers are destroyed before the peers are released. Other helpers read the CLiveData view
 * model, the latest alert dialog, drawable resource ids, and L002's status in the mock server's
 * store.
 */
package com.elritia.jnds.live

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.elritia.jnds.AppTest
import com.elritia.jnds.app.ClassLiveActivity
import com.elritia.jnds.base.toJson
import com.elritia.jnds.beans.CLiveData
import com.elritia.jnds.beans.LiveChartBean
import com.elritia.jnds.biz.LiveRoomBiz
import com.tencent.tic.TEduBuild
import com.tencent.tic.TEduListener
import com.tencent.tic.demo.activities.TICVideoRootView
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog

/** Live-room tests: screens and screenless participants share the IM replacement in one process. */
abstract class LiveTest : AppTest() {
    /**
     * Holds controllers from launch; leaveRooms destroys them, except the one closeTeacher has
     * already removed and destroyed.
     */
    private val opened = ArrayList<ActivityController<out Activity>>()
    /**
     * Holds the Peer TEduBuild instances, released only after the screens are destroyed.
     */
    private val peers = ArrayList<TEduBuild>()

    @After
    fun leaveRooms() {
        opened.forEach { it.destroy() }
        peers.forEach { it.release() }
        waitUntil { true }
    }

    fun <T : Activity> launch(c: Class<T>, i: Intent): ActivityController<T> =
        Robolectric.buildActivity(c, i).setup().also { opened.add(it) }

    fun classLive(): ClassLiveActivity =
        launch(ClassLiveActivity::class.java, Intent().putExtra("ROOM_ID", "L002").putExtra("CLASS_ID", "C001")).get()

    /**
     * Reads the status field of the classLives row whose code is L002; first throws if the store
     * has no such row.
     */
    fun liveStatus() = server.store().table("classLives").first { it["code"].asText() == "L002" }["status"].asText()

    /** The teacher hosts live L002 of class C001; joined once it has reported the live as on. */
    fun teacher(): ClassLiveActivity {
        login("teacher01", "teach123", true)
        // Returns only after the server shows status 1 for L002, so the teacher has joined before
        // the test goes on.
        return classLive().also { waitUntil { liveStatus() == "1" } }
    }

    fun student(name: String = "zhangsan", pw: String = "123456"): ClassLiveActivity {
        login(name, pw)
        // A student counts as ready once its view model reports isLiving.
        return classLive().also { a -> waitUntil { data(a).isLiving } }
    }

    /** Leaving as teacher reports the live ended ("2"); the seed state ("0") is put back after. */
    fun closeTeacher(t: ClassLiveActivity) {
        login("teacher01", "teach123", true)
        // Removes the controller from opened before destroying it, so leaveRooms does not destroy
        // it a second time.
        opened.first { it.get() === t }.also { opened.remove(it) }.destroy()
        waitUntil { liveStatus() == "2" }
        // The reset is made while still logged in as the teacher, so the next test starts from the
        // seed status 0.
        LiveRoomBiz.updateLiveStatus("L002", "0", "0")
    }

    /**
     * ViewModelProvider on the activity returns the same CLiveData the screen uses, so tests read
     * the screen's live state.
     */
    fun data(a: Activity) = ViewModelProvider(a as FragmentActivity)[CLiveData::class.java]

    /**
     * Only the latest alert dialog is available; tests compare it by identity to tell a new dialog
     * from one already seen.
     */
    val dialog: AlertDialog? get() = ShadowAlertDialog.getLatestAlertDialog()
    fun message(d: AlertDialog?) = shadowOf(d).message.toString()
    fun click(d: AlertDialog?, which: Int) = d!!.getButton(which).performClick()
    /**
     * Requires an ImageView, and returns the resource id its drawable was created from, so icons
     * can be compared with R.drawable ids.
     */
    fun icon(v: View) = shadowOf((v as ImageView).drawable).createdFromResId

    /** Lays the screen out, so lists show their current rows. */
    fun Activity.layout() {
        // Measures exactly 1080 by 1920 and then lays out at that size, so lists bind the rows
        // that fit the screen.
        window.decorView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        window.decorView.layout(0, 0, 1080, 1920)
    }

    /**
     * Lays the whole window out before every lookup.
     */
    fun <V : View> Activity.v(id: Int): V = layout().let { findViewById(id) }

    /**
     * Uses the sender id as both id and name; time defaults to now, and age tests pass an earlier
     * value.
     */
    fun msg(type: Int, from: String, text: String? = null, time: Long = System.currentTimeMillis()) =
        toJson(LiveChartBean().apply { this.type = type; fromUserId = from; fromUserName = from; message = text; createTime = time })

    /** A participant without a screen (another device), whose events are noted in [events]. */
    inner class Peer(val id: String, room: Int, teacher: Boolean = false) : TEduListener {
        val events = ArrayList<String>()
        // The instance is registered in peers as soon as it is built, so it is released even if
        // joining fails.
        val edu = TEduBuild(this, teacher).also { peers.add(it) }

        init {
            edu.createRoomAndJoin(TICVideoRootView(RuntimeEnvironment.getApplication()), id, "sig", room)
            // The constructor waits for joinRoomSuccess, so a Peer can send as soon as it exists.
            waitUntil { "joined" in events }
        }

        override fun onError(message: String) { events.add("error") }
        override fun onInfo(info: String) {}
        override fun joinRoomSuccess() { events.add("joined") }
        override fun receiveToGroupMessage(fromUserId: String, message: String) {
            // Records group messages as "group <from> <type> <text>"; a null text prints as null,
            // which tests match. The !! throws on a body from() cannot parse.
            LiveChartBean.from(message)!!.let { events.add("group $fromUserId ${it.type} ${it.message}") }
        }
        override fun receiveToOneMessage(fromUserId: String, message: String) {
            // One-to-one messages record only the sender and the type, never the text.
            events.add("one $fromUserId ${LiveChartBean.from(message)!!.type}")
        }
        override fun onUserJoinAudio(userId: String) { events.add("mic on $userId") }
        override fun onUserLeaveAudio(userId: String) { events.add("mic off $userId") }
    }
}
