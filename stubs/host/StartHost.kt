/*
 * The host side of a start, standing in for the phone: Robolectric runs the app from its launcher
 * as a device would (granting the permissions it asks for), against the backend replacement, and
 * this prints what each screen shows and writes a PNG screenshot of it to target/start/. It holds
 * no app logic. Run: mvn -o -q test -Dtest=StartHost (see README).
 */
package host

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartHost {
    private val app get() = RuntimeEnvironment.getApplication()
    private val out = File("target/start").apply { mkdirs() }

    @Test
    fun start() {
        val server = BackendServer.start(Integer.getInteger("port", 0))
        System.setProperty("jnds.server", server.baseUrl())
        println("backend replacement at ${server.baseUrl()}")
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION)
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val load = show(launcher)
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?)?.let { dialog ->
            shot("agreement", dialog.window!!.decorView)
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        check(load.isFinishing)
        // Each screen the app starts is brought up in turn, as the system would.
        var next = shadowOf(app).nextStartedActivity
        val started = mutableListOf<Intent>()
        while (next != null) {
            started.add(next)
            next = shadowOf(app).nextStartedActivity
        }
        started.forEach { intent ->
            show(intent)
            generateSequence { shadowOf(app).nextStartedActivity }.forEach { show(it) }
        }
        server.stop()
    }

    private fun show(intent: Intent): Activity {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        shot(cls.simpleName, activity.window.decorView)
        return activity
    }

    private fun shot(name: String, view: View) {
        val root = view.rootView
        println("== $name")
        texts(root).forEach { println("   $it") }
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(out, "$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   screenshot: ${file.path}")
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
