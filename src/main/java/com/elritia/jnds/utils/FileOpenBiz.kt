/*
 * Opens a local file in another app: it wraps the file in a FileProvider content URI, picks a MIME
 * type from the extension and grants the viewer read access.
 */
package com.elritia.jnds.utils

import android.content.Context
import android.content.Intent
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import java.io.File

/**
 * 用系统中能打开该类型的应用查看本地文件
 */
object FileOpenBiz {
    fun openFile(ctx: Context, file: File) {
        // The authority must match the provider declared for this package; this call sits outside
        // the try, so its exceptions reach the caller.
        val uri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileProvider", file)
        // An unknown extension lets the system offer every viewer.
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.toLowerCase()) ?: "*/*"
        try {
            ctx.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, type).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
        } catch (e: Exception) {
            // When no app can open the file, the failure is only logged.
            e.printStackTrace()
        }
    }
}
