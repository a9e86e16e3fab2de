package com.elritia.jnds.utils

import android.content.Context
import android.content.Intent
import android.provider.OpenableColumns
import java.io.File

/**
 * 选择文件的返回结果转成本地文件路径
 */
object UriHelp {
    /**
     * A file:// result gives its path; a content:// result is copied into the cache dir under its
     * display name, so the extension is kept. Null when there is nothing to read.
     */
    fun getPathFromIntent(ctx: Context, data: Intent?): String? {
        val uri = data?.data ?: return null
        if (uri.scheme == "file") return uri.path
        return try {
            val name = ctx.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(0) else null
            } ?: uri.lastPathSegment ?: "file"
            val file = File(ctx.cacheDir, "pick_${System.currentTimeMillis()}_$name")
            val input = ctx.contentResolver.openInputStream(uri) ?: return null
            input.use { file.outputStream().use { out -> it.copyTo(out) } }
            file.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
