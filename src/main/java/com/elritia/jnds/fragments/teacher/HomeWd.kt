/*
 * Builds the teacher's "我的" page: the login label and avatar, a link to the about page, profile
 * editing, logout and avatar upload. refreshInfos redraws the page from InfoBiz, and it runs on
 * view creation, on resume, when the fragment is unhidden, on clickPage and after logout. Tapping
 * the avatar opens a picture dialog that starts the camera (request 77) or the gallery (request
 * 88). onActivityResult turns the result into a file path, uploads the image and stores the
 * returned file path through UserBiz. It then refreshes the page.
 */
package com.elritia.jnds.fragments.teacher

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.FileProvider

import com.elritia.jnds.R
import com.elritia.jnds.app.LoginActivity
import com.elritia.jnds.app.WebActivity
import com.elritia.jnds.app.teacher.TeacherChangeInfoActivity
import com.elritia.jnds.base.BaseFragment
import com.elritia.jnds.base.Log
import com.elritia.jnds.base.createObservable
import com.elritia.jnds.base.setGone
import com.elritia.jnds.base.setVisible
import com.elritia.jnds.base.toJson
import com.elritia.jnds.biz.InfoBiz
import com.elritia.jnds.biz.UserBiz
import com.elritia.jnds.utils.BitmapHelp
import com.elritia.jnds.utils.FileUploadBiz
import com.elritia.jnds.utils.Global
import com.elritia.jnds.utils.PermissionUtil
import com.elritia.jnds.utils.UriHelp
import com.elritia.jnds.views.RatioImageView
import com.elritia.jnds.dialog.PicSelectDialog

import java.io.File

import top.zibin.luban.Luban

/**
 * 我的  Content
 */
class HomeWd : BaseFragment() {
    /**
     * Holds the cache file the camera was told to write to. It is cleared on every avatar tap, so
     * a capture from an earlier tap is not picked up by onActivityResult.
     */
    private var picPath: File? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_teacher_home_wd, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The URL is Global.h5Host joined directly to "about.html", so h5Host must already end
        // with a path separator.
        requireView().findViewById<LinearLayout>(R.id.ll_about).setOnClickListener {
            startActivity(
                Intent(
                    requireActivity(),
                    WebActivity::class.java
                ).putExtra("URL", "${Global.h5Host}about.html")
            )
        }
        //修改资料
        requireView().findViewById<LinearLayout>(R.id.tv_change_info).setOnClickListener {
            if (!InfoBiz.isLogin()) {
                startActivity(Intent(requireActivity(), LoginActivity::class.java))
            } else
                startActivity(
                    Intent(
                        requireActivity(),
                        TeacherChangeInfoActivity::class.java
                    )
                )
        }
        //退出登录
        requireView().findViewById<LinearLayout>(R.id.ll_login_out).setOnClickListener {
            // Pending tasks are cancelled before logging out. refreshInfos then takes the
            // logged-out branch: it hides the logout row and resets the avatar and label.
            cancelAllTask()
            InfoBiz.logout()
            refreshInfos()
        }
        //打开登录界面
        requireView().findViewById<LinearLayout>(R.id.infoLay).setOnClickListener {
            if (!InfoBiz.isLogin())
                startActivity(Intent(requireActivity(), LoginActivity::class.java))
        }
        //头像上传
        requireView().findViewById<RatioImageView>(R.id.icon_head).setOnClickListener {
            // Upload is refused without a login, because the uploaded path is written back using
            // InfoBiz.user's bizCode and userMobile.
            if (!InfoBiz.isLogin()) {
                showToast("请先登录！")
                startActivity(Intent(requireActivity(), LoginActivity::class.java))
                return@setOnClickListener
            }
            picPath = null
            PicSelectDialog(requireActivity()) {
                // The dialog passes true for the camera choice and false for the gallery choice.
                if (it) {
                    PermissionUtil.requestPermission(
                        requireActivity(),
                        arrayOf(Manifest.permission.CAMERA)
                    ) { granted ->
                        if (granted) {
                            // The camera writes the full image to a timestamped cache_<millis>.jpg
                            // under the cache dir. The file is shared through FileProvider with
                            // the authority "<packageName>.fileProvider", which has to match a
                            // provider the app declares.
                            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            val imagePath =
                                File(
                                    activity?.cacheDir,
                                    "cache_" + System.currentTimeMillis() + ".jpg"
                                )
                            cameraIntent.putExtra(
                                MediaStore.EXTRA_OUTPUT,
                                FileProvider.getUriForFile(
                                    requireActivity(),
                                    "${activity?.packageName}.fileProvider",
                                    imagePath
                                )
                            )
                            startActivityForResult(cameraIntent, 77)
                            // The result arrives only after this callback returns, so picPath is
                            // set before onActivityResult reads it.
                            picPath = imagePath
                        } else {
                            showToast("获取权限失败")
                        }
                    }
                } else {
                    val galleryIntent = Intent(Intent.ACTION_PICK).setType("image/*")
                    startActivityForResult(galleryIntent, 88)
                }
            }.show()
        }
        refreshInfos()
    }

    override fun onResume() {
        super.onResume()
        refreshInfos()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) refreshInfos()
    }

    override fun clickPage() {
        refreshInfos()
    }

    /**
     * When logged out, the method resets the views and returns without loading anything. When
     * logged in, it first fills the label and avatar from the cached InfoBiz.user, then loads the
     * teacher info asynchronously and overwrites both with the fresh values.
     */
    private fun refreshInfos() {
        if (!InfoBiz.isLogin()) {
            requireView().findViewById<LinearLayout>(R.id.ll_login_out).setGone()
            requireView().findViewById<RatioImageView>(R.id.icon_head)
                .setImageResource(R.drawable.icon_wd_user_head)
            requireView().findViewById<TextView>(R.id.tv_login).let { tv ->
                tv.text = "登录/注册"
            }
            return
        }

        requireView().findViewById<LinearLayout>(R.id.ll_login_out).setVisible()

        InfoBiz.user?.let {
            requireView().findViewById<TextView>(R.id.tv_login).let { tv ->
                tv.text = (it.nickName ?: it.userMobile).toString()
            }
            BitmapHelp.displayImage(
                it.userPicUrl,
                requireView().findViewById<RatioImageView>(R.id.icon_head),
                R.drawable.icon_wd_user_head, true
            )
        }
        // The teacher info is loaded inside createObservable and delivered to the lambda through
        // bind(this, …). That lambda replaces what the cached user showed just above.
        createObservable { InfoBiz.loadTeacherInfo() }.bind(this, { info ->
            requireView().findViewById<TextView>(R.id.tv_login).let { tv ->
                tv.text = info.sysUser?.nickName ?: info.realName ?: info.sysUser?.nickName
            }
            BitmapHelp.displayImage(
                info.sysUser?.userPicUrl,
                requireView().findViewById<RatioImageView>(R.id.icon_head),
                R.drawable.icon_wd_user_head, true
            )
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log(this, "onActivityResult  ${data.toJson()}")
        // Only requests 77 and 88 produce a path. Any other request code gives null, and nothing
        // is uploaded.
        val path = when (requestCode) {
            88 -> UriHelp.getPathFromIntent(requireActivity(), data)
            77 -> {
                // The captured file is preferred when it exists on disk. Otherwise the path is
                // read from the returned intent; if that yields null too, the upload step is
                // skipped.
                if (picPath?.exists() == true) picPath?.absolutePath else
                    UriHelp.getPathFromIntent(requireActivity(), data)
            }
            else -> null
        }
        if (path != null) {
            showProgress("图片上传中...")
            createObservable {
                // Luban turns the picked path into the file that is logged and uploaded. The user
                // record is updated only when the upload returns a non-null filePath.
                val file = Luban.with(requireActivity()).get(path)
                Log(this, "文件大小:${file.length() / 1024f} Kb")
                FileUploadBiz.upload(file) {
                    Log(this, "进度：$it %")
                }?.filePath?.let {
                    val user = InfoBiz.user
                    UserBiz.updateStudentInfo(
                        user?.bizCode,
                        user?.userMobile,
                        it
                    )
                }
            }.bind(this, {
                // Both outcomes end by dismissing the progress shown above. Only the completed
                // branch refreshes the page, which reloads the new avatar.
                if (it.success()) {
                    showToast("上传成功！")
                } else
                    showToast("上传失败！")
                refreshInfos()
                dismissProgress()
            }, {
                // This second lambda handles a failure inside the block (compression, upload or
                // update). It shows the failure toast and hides the progress without refreshing.
                showToast("上传失败！")
                dismissProgress()
            })
        }
    }

}
