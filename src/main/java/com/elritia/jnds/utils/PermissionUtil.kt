/*
 * Checks runtime permissions and requests any missing ones through RxPermissions, passing the
 * outcome to a callback.
 */
package com.elritia.jnds.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer

object PermissionUtil {

    fun requestPermission(
        activity: Activity, array: Array<String>, showTip: Boolean = true, call: (granted: Boolean) -> Unit
    ) {
        // When every permission is already held, the callback runs at once with true and no dialog
        // appears.
        if (hasPermission(activity, array)) {
            call.invoke(true)
            return
        }
        // The request emits one Boolean that is true only if every listed permission was granted,
        // so a single denial gives false.
        RxPermissions(activity).request(*array).subscribe(Consumer { granted ->
            if (granted) {
                call.invoke(true)
            } else {
                call.invoke(false)
            }
        })
    }

    data class NotifySet(
        val permission: String,
        val name: String,
        val desc: String
    )

    private fun hasPermission(context: Context, array: Array<String>): Boolean {
        /**
         * Before Android 6.0 (API 23) permissions are granted at install time, so all of them
         * count as held.
         */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        }
        val checkList = arrayListOf<String>()
        array.forEach {
            if (ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED) {
                checkList.add(it)
            }
        }
        /**
         * True only when none of the permissions is missing; an empty array gives true.
         */
        return checkList.isEmpty()
    }

}
