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
            val out = FileOutputStream(saveTo)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.flush()
            out.close()
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }
}
