/*
 * A tappable row shows one attachment's title and download state, and either opens the locally
 * cached copy or downloads it first. setAttachment stores the attachment and refreshes the labels.
 * The click handler and the labels both take the local file from getFile, so an attachment counts
 * as downloaded once a file exists under its bizCode-based name in the cache directory. Downloads
 * write to a ".cache" sibling and are renamed to the target name only on success, so an
 * interrupted download does not leave a file at the target path.
 */
package com.elritia.jnds.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.elritia.jnds.R
import com.elritia.jnds.base.AnyTask
import com.elritia.jnds.base.Log
import com.elritia.jnds.base.createObservable
import com.elritia.jnds.beans.Attachment
import com.elritia.jnds.utils.DownloadBiz
import com.elritia.jnds.utils.FileOpenBiz
import com.elritia.jnds.utils.Global
import java.io.File

/** 房间的附件 */
class RoomAttachmentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Cache root under which every attachment file is placed, read once when the view is
     * constructed.
     */
    private val rootDir = Global.cacheDir

    /**
     * Null until setAttachment is called; while it is null a click does nothing.
     */
    private var attachment: Attachment? = null

    /**
     * Holds the current download so a second click does not start another one and setAttachment
     * can cancel it.
     */
    private var downloadTask: AnyTask<*>? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_room_attachment, this, true)

        // The click does nothing if the attachment, its documentPath or the derived file is null.
        setOnClickListener {
            // 点击 后，如果未下载，则下载；下载后，直接显示；
            attachment?.let { att ->
                att.documentPath?.let { documentPath ->
                    getFile()?.let { targetFile ->
                        if (targetFile.exists()) {
                            FileOpenBiz.openFile(context, targetFile)
                        } else {
                            // A download starts only when there is no task yet or the previous one
                            // is no longer running.
                            if (downloadTask?.isTaskRunning() != true) {
                                // Example: target cache/A1.pdf is downloaded into
                                // cache/A1.pdf.cache first.
                                val tempFile: File = File(targetFile.absolutePath + ".cache")

                                val pv = findViewById<TextView>(R.id.progressTxv)
                                pv.setText("0%")

                                downloadTask = createObservable {
                                    DownloadBiz.download(documentPath, tempFile.absolutePath, object : DownloadBiz.OnDownloadListener {
                                        override fun onDownloadSuccess() {
                                            // Renaming to the target name is what makes the next
                                            // click open the file and the next setAttachment show
                                            // the downloaded label.
                                            tempFile.renameTo(targetFile)
                                        }

                                        override fun onDownloading(progress: Int) {
                                            // Progress callbacks are posted to the view's UI
                                            // thread before they touch the label.
                                            this@RoomAttachmentView.post {
                                                findViewById<TextView>(R.id.progressTxv).text = "${progress}%"
                                            }
                                        }

                                        override fun onDownloadFailed() {
                                        }
                                    })
                                }.bind({
                                    // The first callback given to bind marks completion; the
                                    // second shows the failure text and a toast.
                                    findViewById<TextView>(R.id.progressTxv).text = "100%"
                                }, {
                                    findViewById<TextView>(R.id.progressTxv).text = "下载失败"
                                    showToast("下载失败！")
                                })
                            }
                        }
                    }
                }
            }
        }
    }

    fun setAttachment(attach: Attachment) {
        // Cancels any download of the previous attachment before the view is reused for a new one.
        downloadTask?.cancel(true)
        this.attachment = attach

        val tv = findViewById<TextView>(R.id.titleTxv)
        tv.setText(attach.documentName)

        // The label shows the downloaded text if the file is present; otherwise it is cleared.
        getFile()?.let { targetFile ->
            val pv = findViewById<TextView>(R.id.progressTxv)
            if (targetFile.exists()) {
                pv.setText("已下载")
            } else {
                pv.setText("")
            }
        }
    }

    /** 根据 文件路径 和 附件ID， 生成文件名称*/
    private fun getFile(): File? {
        attachment?.let { att ->
            att.documentPath?.let { documentPath ->
                val fileExt = File(documentPath).extension
                // Example: bizCode A1 with documentPath /docs/report.pdf gives the name A1.pdf.
                val fileName = att.bizCode + "." + fileExt

                val file = File(rootDir, fileName)

                // Makes sure the cache directory exists before a download writes into it.
                file.parentFile?.mkdirs()

                Log("path = ${file.absolutePath}")

                return file
            }
        }

        return null
    }

    private fun showToast(msg: String) {
        // Skips the toast when the view is not shown on screen, for example after it has left the
        // window.
        if (!isShown) return
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
