/*
 * Builds a question with text and up to nine uploaded attachments, then sends it through
 * DSQBiz.questionCommit. Each captured or picked file is uploaded as soon as it comes back in
 * onActivityResult. On success, a thumbnail is added to imgLay with the UploadResult stored as a
 * view tag. getPicList reads the attachment list back from those tags, so imgLay's children are
 * the only record of what will be submitted. Deleting a thumbnail through its dialog therefore
 * drops that attachment from the submission.
 */
package com.elritia.jnds.app

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.children
import com.elritia.jnds.R
import com.elritia.jnds.base.BaseActivity
import com.elritia.jnds.base.Log
import com.elritia.jnds.base.createObservable
import com.elritia.jnds.base.dp2px
import com.elritia.jnds.base.hideSoftKeyboard
import com.elritia.jnds.base.isPic
import com.elritia.jnds.beans.UploadResult
import com.elritia.jnds.biz.DSQBiz
import com.elritia.jnds.utils.BitmapHelp
import com.elritia.jnds.utils.FileUploadBiz
import com.elritia.jnds.utils.UriHelp
import com.elritia.jnds.views.RatioImageView
import com.mx.camera.RecorderActivity
import com.mx.camera.config.CameraConfigBuild
import kotlinx.android.synthetic.main.activity_add_dsq_tw.*
import top.zibin.luban.Luban
import java.io.File
import java.util.Locale

class AddDSQTWActivity : BaseActivity() {

    /**
     * Read lazily from the "ID" extra, so it is null when the starting Intent lacks it; it is
     * passed as is to questionCommit.
     */
    private val circleID: String? by lazy {
        intent.getStringExtra("ID")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_dsq_tw)
        initView()
    }

    private fun initView() {
        okBtn.setOnClickListener {
            hideSoftKeyboard(contentTxv)
            // The keyboard is hidden first, and the content is trimmed, so text made only of
            // spaces is sent as an empty string.
            val content = contentTxv.text.toString().trim()
            val list = getPicList()
            showProgress()
            createObservable {
                // The first argument flags whether attachments exist: "1" with any attachment, "0"
                // with none. takeIf turns a false result into null.
                DSQBiz.questionCommit(if (list.isNotEmpty())"1" else "0",list,content,circleID).takeIf { it }
            }.bind(this@AddDSQTWActivity,{
                showToast("您咨询的问题已经提交成功，待审核！")
                finish()
            },{
                showToast("提交失败！")
                dismissProgress()
            })
        }
        // The attachment count is taken from imgLay's tagged children each time, so a deleted
        // thumbnail frees a slot.
        addBtn.setOnClickListener {
            val size = getPicList().size
            // With nine or more attachments, no menu is shown. With none, video options are
            // offered too. Otherwise only the two picture options appear; for example, with three
            // attachments the user can only add photos.
            val options = if (size>=9) {
                showToast("支持一次最多上传9张图片！")
                return@setOnClickListener
            } else if(size==0){
                arrayOf("拍摄图片","拍摄视频","从手机相册选择图片","从手机相册选择视频")
            } else {
                arrayOf("拍摄图片","从手机相册选择图片")
            }
            val builder = AlertDialog.Builder(this)
            builder.setItems(options) { dialog, item ->
                when (options[item]) {
                    "拍摄视频" -> {
                        // Both camera choices use request code 77 and both gallery choices use 66.
                        // onActivityResult ignores the code and treats all four the same way.
                        startActivityForResult(Intent(this, RecorderActivity::class.java)
                            .putExtra("config_camera",
                                CameraConfigBuild.createSimple3GPConfig(
                                    this
                                )
                            ), 77)
                    }
                    "拍摄图片" -> {
                        startActivityForResult(Intent(this, RecorderActivity::class.java)
                            .putExtra("config_camera",
                                CameraConfigBuild.createSimplePicConfig(
                                    this
                                )
                            ), 77)
                    }
                    "从手机相册选择视频" -> {
                        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT)
                            .setType("video/*")
                            .addCategory(Intent.CATEGORY_OPENABLE), 66)
                    }
                    "从手机相册选择图片" -> {
                        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT)
                            .setType("image/*")
                            .addCategory(Intent.CATEGORY_OPENABLE), 66)
                    }
                }
            }
            builder.setNegativeButton("取消", null)
            builder.create().show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // The camera returns a path in the "result_file" extra. For a gallery pick that extra
            // is absent, so the path is resolved from the Intent's data through UriHelp. A null
            // path skips everything.
            val filePath = data?.getStringExtra("result_file") ?: UriHelp.getPathFromIntent(this@AddDSQTWActivity, data)
            filePath?.let {
                val suffixes = arrayOf("3GP", "MP4", "MOV", "PNG", "GIF", "JPG", "JPEG")
                // The extension is uppercased with Locale.ENGLISH so that "photo.jpg" becomes
                // "JPG" whatever the device locale. A file without an extension yields an empty
                // string and is rejected.
                if (!suffixes.contains(File(filePath).extension.toUpperCase(Locale.ENGLISH))) {
                    showToast("只支持视频和音频格式")
                    return
                }
                showProgress("上传中...")
                createObservable {
                    // Pictures go through Luban first and the resulting file is uploaded. Other
                    // files are uploaded unchanged.
                    val file = if (filePath.isPic()) {
                        Luban.with(this).get(filePath)
                    } else {
                        File(filePath)
                    }
                    // Multiplying by 1f forces float division, so 2048 bytes logs as 2.0 Kb.
                    Log("文件大小:" + 1f * file.length() / 1024 + " Kb")
                    FileUploadBiz.upload(file) { progress ->
                        Log("进度：$progress %")
                    }
                }.bind(this, {
                    showToast("上传成功！")
                    val imgView = RatioImageView(this)
                    imgView.setRatio(1f)
                    imgView.setBackgroundColor(Color.parseColor("#F3F5F8"))
                    imgView.scaleType = ImageView.ScaleType.CENTER_CROP
                    imgView.setPadding(5.dp2px(), 5.dp2px(), 5.dp2px(), 5.dp2px())
                    // Tapping a thumbnail asks for confirmation before removing it. Removal
                    // discards the view together with its tag, so no other list needs updating.
                    imgView.setOnClickListener {
                        val builder = AlertDialog.Builder(this)
                        builder.setTitle("删除")
                        builder.setMessage("删除这个文件？")
                        builder.setPositiveButton("删除") { _, _ ->
                            imgLay.removeView(imgView)
                        }
                        builder.setNegativeButton("取消", null)
                        builder.create().show()
                    }
                    imgLay.addView(imgView,100.dp2px(), LinearLayout.LayoutParams.WRAP_CONTENT)
                    BitmapHelp.displayImage(it.filePath,imgView,R.drawable.bg_place_holder)
                    // the upload result is kept on the view so getPicList can collect it
                    imgView.setTag(R.id.tag_id,it)
                    dismissProgress()
                },{
                    showToast("上传失败！")
                    dismissProgress()
                })
            }
        }
    }

    /**
     * Only children whose tag_id tag is an UploadResult are returned, in layout order. Any other
     * child of imgLay is skipped.
     */
    private fun getPicList(): List<UploadResult> {
        return imgLay.children
            .filter { it.getTag(R.id.tag_id) != null }
            .filter { it.getTag(R.id.tag_id) is UploadResult }
            .map { it.getTag(R.id.tag_id) as UploadResult }
            .toList()
    }
}
