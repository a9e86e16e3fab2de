/*
 * Writes a Bitmap to a file as JPEG at quality 100, creating missing parent directories first, and
 * returns true on success or false after printing any exception.
 */
package com.elritia.jnds.utils

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

object FileUtil {

    fun saveBitmap(bitmap: Bitmap, saveTo: File) : Boolean {
        try {
            if (!saveTo.parentFile.exists()) {
                saveTo.parentFile.mkdirs()
            }
            FileOutputStream(saveTo).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                out.flush()
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }
}
