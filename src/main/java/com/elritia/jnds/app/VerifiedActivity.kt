/*
 * Lets the user photograph or pick the front and back of an ID card, uploads each image, then
 * submits both uploaded paths with the typed ID number and real name for verification. Tapping
 * either card image opens a picker dialog, which starts the camera or the gallery with a request
 * code naming the side. onActivityResult turns the result into a local path, compresses and
 * uploads it, and stores the returned server path in cardA or cardB. The submit button reads those
 * two fields, so both uploads must finish before it can pass. picPath is shared by both camera
 * launches, and only the most recent one is kept.
 */
package com.elritia.jnds.app

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import com.elritia.jnds.R
import com.elritia.jnds.base.BaseActivity
import com.elritia.jnds.base.Log
import com.elritia.jnds.base.createObservable
import com.elritia.jnds.base.isIDCard
import com.elritia.jnds.base.toJson
import com.elritia.jnds.biz.UserBiz
import com.elritia.jnds.dialog.PicSelectDialog
import com.elritia.jnds.utils.BitmapHelp
import com.elritia.jnds.utils.FileUploadBiz
import com.elritia.jnds.utils.Global
import com.elritia.jnds.utils.PermissionUtil
import com.elritia.jnds.utils.UriHelp
import java.io.File
import top.zibin.luban.Luban

class VerifiedActivity : BaseActivity(Global.mainColor) {
    /**
     * The file the camera is told to write into. It is set when a capture is launched and read
     * back in onActivityResult for codes 11 and 33, because with EXTRA_OUTPUT the result intent
     * may carry no image data.
     */
    private var picPath: File? = null
    /**
     * Server paths returned by the upload for the front (cardA) and back (cardB). Each stays null
     * until that side has uploaded, which blocks submission.
     */
    private var cardA: String? = null
    private var cardB: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verified_sfz)
        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.userCardImage1).setOnClickListener {
            // The dialog callback's flag picks the source: true asks for camera permission and
            // captures a photo with code 11, false opens the gallery with code 22.
            PicSelectDialog(this, {
                if (it) {
                    PermissionUtil.requestPermission(
                        this, arrayOf(
                            Manifest.permission.CAMERA
                        )
                    ) {
                        if (it) {
                            startActivityForResult(
                                Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                                    // A timestamped name gives each capture its own file in
                                    // cacheDir. The FileProvider authority must match the one
                                    // declared for this app, or getUriForFile throws.
                                    val file = File(cacheDir, "cache_${System.currentTimeMillis()}.jpg")
                                    putExtra(
                                        MediaStore.EXTRA_OUTPUT,
                                        FileProvider.getUriForFile(
                                            this@VerifiedActivity,
                                            packageName + ".fileProvider",
                                            file
                                        )
                                    )
                                    picPath = file
                                }, 11
                            )
                        } else {
                            showToast("获取权限失败")
                        }
                    }
                } else {
                    startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), 22)
                }
            }).show()
        }
        findViewById<ImageView>(R.id.userCardImage2).setOnClickListener {
            // Same flow as the front image, but with codes 33 (camera) and 44 (gallery), so the
            // result is stored as the back side.
            PicSelectDialog(this, {
                if (it) {
                    PermissionUtil.requestPermission(
                        this, arrayOf(
                            Manifest.permission.CAMERA
                        )
                    ) {
                        if (it) {
                            startActivityForResult(
                                Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                                    val file = File(cacheDir, "cache_${System.currentTimeMillis()}.jpg")
                                    putExtra(
                                        MediaStore.EXTRA_OUTPUT,
                                        FileProvider.getUriForFile(
                                            this@VerifiedActivity,
                                            packageName + ".fileProvider",
                                            file
                                        )
                                    )
                                    picPath = file
                                }, 33
                            )
                        } else {
                            showToast("获取权限失败")
                        }
                    }
                } else {
                    startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), 44)
                }
            }).show()
        }

        findViewById<TextView>(R.id.tv_next_face).setOnClickListener {
            // These are copied into locals so Kotlin can smart-cast them to non-null after the
            // isNullOrEmpty checks, since mutable properties cannot be smart-cast.
            val cardA = cardA
            val cardB = cardB
            val cardId = findViewById<EditText>(R.id.userEditCardId).text.toString().trim()
            val realName = findViewById<EditText>(R.id.userEditRealName).text.toString().trim()
            // The checks run in order and stop at the first failure, so each tap shows at most one
            // toast.
            if (cardA.isNullOrEmpty()) {
                showToast("请上传身份证正面")
                return@setOnClickListener
            }
            if (cardB.isNullOrEmpty()) {
                showToast("请上传身份证反面")
                return@setOnClickListener
            }
            if (!cardId.isIDCard()) {
                showToast("请输入正确的身份证号")
                return@setOnClickListener
            }
            if (realName.isBlank()) {
                showToast("请输入真实姓名")
                return@setOnClickListener
            }
            showProgress()
            createObservable {
                UserBiz.updateStudentSfz(cardA, cardB, cardId, realName)
            }.bind(this, {
                // On success the activity finishes. On failure the server's returnMsg is shown,
                // falling back to a fixed message when it is null.
                if (it.success()) {
                    showToast("认证成功")
                    finish()
                } else {
                    dismissProgress()
                    showToast(it.returnMsg ?: "提交认证失败！")
                }
            }, {
                dismissProgress()
                showToast("提交认证失败！")
            })
        }
    }

    // 11/33: camera, 22/44: gallery; 11/22 front side, 33/44 back side
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log(this, "onActivityResult  " + data.toJson())
        // Example: code 33 with the capture file present yields that file's absolute path. If the
        // file is missing, the path is read from the intent instead. An unknown code gives null,
        // and nothing is uploaded.
        val path: String? = when (requestCode) {
            11, 33 -> picPath?.takeIf { it.exists() }?.absolutePath ?: UriHelp.getPathFromIntent(this, data)
            22 -> UriHelp.getPathFromIntent(this, data)
            44 -> UriHelp.getPathFromIntent(this, data)
            else -> null
        }
        if (path != null) {
            showProgress("图片上传中...")
            createObservable {
                // Luban compresses the image before upload, and the upload's filePath, which may
                // be null, becomes the value passed to the success callback.
                val newFile = Luban.with(this).get(path)
                Log(this, "文件大小:${newFile.length() / 1024f} Kb")
                val upload = FileUploadBiz.upload(newFile) { p ->
                    Log(this, "进度：$p %")
                }
                upload?.filePath
            }.bind(
                this,
                {
                    // The request code captured from the outer call decides the side: 11 or 22
                    // fill cardA and the first image view, and any other code fills cardB and the
                    // second.
                    if (listOf(11, 22).contains(requestCode)) {
                        cardA = it
                        BitmapHelp.displayImage(it, findViewById(R.id.userCardImage1))
                    } else {
                        cardB = it
                        BitmapHelp.displayImage(it, findViewById(R.id.userCardImage2))
                    }
                    dismissProgress()
                },
                {
                    showToast("上传失败！")
                    dismissProgress()
                }
            )

        }
    }
}
