/*
 * Builds the logged-in user's profile page. On view creation it wires row clicks: most rows first
 * check InfoBiz.isLogin() and send logged-out users to LoginActivity, otherwise they open a page
 * under Global.h5Host in WebActivity or a native screen. refreshInfos is the one refresh path,
 * called on creation, resume, unhide and clickPage; it fills the header from InfoBiz.user, then
 * loads class records and student info in the background into fields that the study and
 * verification handlers read later. Tapping the avatar starts the camera (request 77) or the
 * gallery picker (88), and onActivityResult compresses, uploads and saves the chosen image, then
 * refreshes.
 */
package com.elritia.jnds.fragments

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import com.elritia.jnds.R
import com.elritia.jnds.app.LoginActivity
import com.elritia.jnds.app.MainActivity
import com.elritia.jnds.app.MyClassActivity
import com.elritia.jnds.app.VerifiedActivity
import com.elritia.jnds.app.WebActivity
import com.elritia.jnds.base.BaseFragment
import com.elritia.jnds.base.Log
import com.elritia.jnds.base.createObservable
import com.elritia.jnds.base.setGone
import com.elritia.jnds.base.setVisible
import com.elritia.jnds.base.toJson
import com.elritia.jnds.beans.MyClassInfoBean
import com.elritia.jnds.beans.StudentInfoBean
import com.elritia.jnds.biz.InfoBiz
import com.elritia.jnds.biz.UserBiz
import com.elritia.jnds.dialog.PicSelectDialog
import com.elritia.jnds.utils.BitmapHelp
import com.elritia.jnds.utils.FileUploadBiz
import com.elritia.jnds.utils.Global
import com.elritia.jnds.utils.PermissionUtil
import com.elritia.jnds.utils.UriHelp
import com.elritia.jnds.views.RatioImageView
import java.io.File
import top.zibin.luban.Luban

/**
 * Three fields carry state between click handlers, refreshInfos and onActivityResult:
 * myClassRecords, studentInfo and picPath.
 */
class HomeFragment_WD : BaseFragment() {
    /**
     * The layout is inflated with attachToRoot false because the fragment manager adds the
     * returned view to the container itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        //绑定布局
        return inflater.inflate(
            R.layout.fragment_home_wd,
            container,
            false
        )
    }


    /**
     * Every listener is found through requireView(), which is safe here because onCreateView has
     * already returned the root view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The about page is the one row that opens without a login check.
        requireView().findViewById<LinearLayout>(R.id.ll_about).setOnClickListener {
            startActivity(
                Intent(
                    activity as Context,
                    WebActivity::class.java
                ).putExtra("URL", Global.h5Host + "about.html")
            );
        }

        requireView().findViewById<LinearLayout>(R.id.ll_application_status)
            .setOnClickListener {
                // Returning after starting LoginActivity keeps the archive page from opening
                // behind the login screen; each gated row below repeats this check-then-return
                // pattern.
                if (!InfoBiz.isLogin()) {
                    startActivity(
                        Intent(
                            activity as Context,
                            LoginActivity::class.java
                        )
                    );
                    return@setOnClickListener
                }
                // The page address is built by plain string concatenation onto Global.h5Host, with
                // no separator added.
                startActivity(
                    Intent(
                        activity as Context,
                        WebActivity::class.java
                    ).putExtra(
                        "URL",
                        Global.h5Host + "user-subsidy-archive.html"
                    )
                );
            }

        requireView().findViewById<LinearLayout>(R.id.ll_class_application)
            .setOnClickListener {
                if (!InfoBiz.isLogin()) {
                    startActivity(
                        Intent(
                            activity as Context,
                            LoginActivity::class.java
                        )
                    );
                    return@setOnClickListener
                }
                startActivity(
                    Intent(
                        activity as Context,
                        WebActivity::class.java
                    ).putExtra(
                        "URL",
                        Global.h5Host + "user-class-archive.html"
                    )
                );
            }

        requireView().findViewById<LinearLayout>(R.id.ll_opinion)
            .setOnClickListener {
                if (!InfoBiz.isLogin()) {
                    startActivity(
                        Intent(
                            activity as Context,
                            LoginActivity::class.java
                        )
                    );
                    return@setOnClickListener
                }
                startActivity(
                    Intent(
                        activity as Context,
                        WebActivity::class.java
                    ).putExtra("URL", Global.h5Host + "user-my-mews.html")
                );
            }

        requireView().findViewById<LinearLayout>(R.id.ll_setting).setOnClickListener {
            if (!InfoBiz.isLogin()) {
                startActivity(Intent(activity as Context, LoginActivity::class.java));
                return@setOnClickListener
            }
            startActivity(
                Intent(
                    activity as Context,
                    WebActivity::class.java
                ).putExtra("URL", Global.h5Host + "user-material-setting.html")
            );
        }

        // Unlike the web rows, this one opens a native activity.
        requireView().findViewById<LinearLayout>(R.id.myClassLay)
            .setOnClickListener {
                if (!InfoBiz.isLogin()) {
                    startActivity(
                        Intent(
                            activity as Context,
                            LoginActivity::class.java
                        )
                    );
                    return@setOnClickListener
                }
                startActivity(Intent(activity as Context, MyClassActivity::class.java))
            }

        // cancelAllTask runs before logout, and refreshInfos then takes its logged-out branch,
        // which hides the logout row and resets the avatar and label.
        requireView().findViewById<LinearLayout>(R.id.ll_login_out).setOnClickListener {
            cancelAllTask()
            InfoBiz.logout()
            refreshInfos()
        }

        // This row only acts when logged out; when logged in a tap does nothing, so no early
        // return is needed.
        requireView().findViewById<LinearLayout>(R.id.infoLay).setOnClickListener {
            if (!InfoBiz.isLogin()) {
                startActivity(
                    Intent(
                        activity as Context,
                        LoginActivity::class.java
                    )
                )
            }
        }
        // A logged-out tap shows a toast as well as opening login, unlike the other rows.
        requireView().findViewById<RatioImageView>(R.id.icon_head).setOnClickListener {
            if (!InfoBiz.isLogin()) {
                showToast("请先登录！")
                startActivity(
                    Intent(
                        this@HomeFragment_WD.activity as Context,
                        LoginActivity::class.java
                    )
                )
                return@setOnClickListener
            }
            // Clearing picPath means that if the gallery is chosen, or the camera is never
            // started, onActivityResult cannot pick up a file from an earlier capture.
            picPath = null
            //true 拍照, false 相册
            PicSelectDialog(activity!!) { takePhoto ->
                if (takePhoto) {
                    // Camera permission is requested at run time; on denial only a toast is shown
                    // and no capture is started.
                    PermissionUtil.requestPermission(
                        activity!!,
                        arrayOf("android.permission.CAMERA")
                    ) { granted ->
                        if (granted) {
                            val intent =
                                Intent("android.media.action.IMAGE_CAPTURE")
                            // The timestamp in the name gives each capture its own file in the app
                            // cache directory.
                            val file = File(
                                activity?.cacheDir,
                                "cache_" + System.currentTimeMillis() + ".jpg"
                            )
                            // "output" is the capture intent's output key; the FileProvider
                            // authority, package name plus ".fileProvider", must match the
                            // provider declared for the app, or getUriForFile throws.
                            intent.putExtra(
                                "output",
                                FileProvider.getUriForFile(
                                    activity!!,
                                    activity?.packageName + ".fileProvider",
                                    file
                                )
                            )
                            // The result arrives asynchronously, so setting picPath right after
                            // the launch still happens before onActivityResult reads it.
                            startActivityForResult(intent, 77)
                            picPath = file
                        } else {
                            showToast("获取权限失败")
                        }
                    }
                } else {
                    // The gallery path carries no output file; its result comes back through the
                    // intent's data under request 88.
                    startActivityForResult(
                        Intent("android.intent.action.PICK").setType("image/*"),
                        88
                    )
                }
            }.show()
        }

        requireView().findViewById<LinearLayout>(R.id.ll_my_study).setOnClickListener {
            if (!InfoBiz.isLogin()) {
                startActivity(
                    Intent(
                        activity as Context,
                        LoginActivity::class.java
                    )
                )
                return@setOnClickListener
            }
            // The study page needs at least one class record with auditStatus "TYPE_SUCCESS". If
            // myClassRecords is still null, because the background load has not finished, or no
            // record matches, bean is null and the dialog is shown instead.
            val bean = myClassRecords?.firstOrNull {
                it.auditStatus == "TYPE_SUCCESS"
            }
            if (bean != null) {
                startActivity(
                    Intent(
                        activity as Context,
                        WebActivity::class.java
                    ).putExtra("URL", Global.h5Host + "study.html?_type=1")
                )
            } else {
                // 暂未加入班级
                AlertDialog.Builder(activity as Context).apply {
                    setTitle("温馨提示")
                    setMessage("暂未加入班级,点击前往培训班列表")
                    // The positive button switches the host to tab index 1, which relies on the
                    // host activity being MainActivity.
                    setPositiveButton(
                        "前往培训班"
                    ) { _, _ ->
                        (activity as MainActivity).gotoTab(
                            1
                        )
                    }
                    setNegativeButton("取消", null)
                }.create().show()
            }
        }

        // Once logged in, this row is handed to MainActivity.gotoWDGZ instead of starting an
        // activity here.
        requireView().findViewById<LinearLayout>(R.id.ll_my_teacher).setOnClickListener {
            if (!InfoBiz.isLogin()) {
                startActivity(
                    Intent(
                        activity as Context,
                        LoginActivity::class.java
                    )
                )
                return@setOnClickListener
            }
            (activity as MainActivity).gotoWDGZ()
        }

        requireView().findViewById<LinearLayout>(R.id.ll_Verified).setOnClickListener {
            if (!InfoBiz.isLogin()) {
                startActivity(
                    Intent(
                        activity as Context,
                        LoginActivity::class.java
                    )
                )
                return@setOnClickListener
            }
            // A non-empty cardCode in the cached studentInfo counts as already verified. Before
            // the background load fills studentInfo, it is null, so the tap opens
            // VerifiedActivity.
            if (studentInfo?.cardCode?.isNotEmpty() == true) {
                showToast("当前已认证！")
                return@setOnClickListener
            }
            startActivity(
                Intent(
                    activity as Context,
                    VerifiedActivity::class.java
                )
            )
        }
        // The first fill runs once all listeners are in place.
        refreshInfos()
    }

    override fun onResume() {
        super.onResume()
        refreshInfos()
    }

    /**
     * Refreshing only when the fragment becomes visible avoids loads while it is hidden behind
     * another tab.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refreshInfos()
        }
    }

    override fun clickPage() {
        refreshInfos()
    }

    /**
     * Written from the background block in refreshInfos, so it may be null or stale until that
     * load completes.
     */
    var myClassRecords: List<MyClassInfoBean>? = null

    /**
     * Logged in, it shows the cached user at once, then replaces the header with fresh student
     * info once the load returns.
     */
    private fun refreshInfos() { //复用刷新
        // When logged out, the logout row and the verified badge are hidden, the avatar and label
        // reset and the last user's records dropped, and no background load is started.
        if (!InfoBiz.isLogin()) {
            myClassRecords = null
            studentInfo = null
            setGone(requireView().findViewById(R.id.mine_rz))
            setGone(requireView().findViewById(R.id.ll_login_out))
            requireView().findViewById<RatioImageView>(R.id.icon_head)
                .setImageResource(R.drawable.icon_wd_user_head)
            requireView().findViewById<TextView>(R.id.tv_login).text =
                "登录/注册"
            return
        }
        // The logout row is shown only on the logged-in path; the logged-out branch hides it
        // again.
        setVisible(requireView().findViewById(R.id.ll_login_out))
        //用户信息
        val user = InfoBiz.user
        // The nickname falls back to the mobile number when nickName is null, for example a null
        // nickName with a mobile number gives the mobile number followed by the points line.
        if (user != null) {
            requireView().findViewById<TextView>(R.id.tv_login).text =
                "${user.nickName ?: user.userMobile}\r\n(学习积分:129)"
            BitmapHelp.displayImage(
                user.userPicUrl,
                requireView().findViewById<RatioImageView>(R.id.icon_head),
                R.drawable.icon_wd_user_head, true
            )
        }
        // The two calls run in order on the worker. Class records are stored straight into the
        // field, and only the student info is passed to the bind callback, which is tied to this
        // fragment.
        createObservable {
            //我的培训记录
            myClassRecords = UserBiz.joinClassHistoryRecord()
            //学生信息
            UserBiz.studentInfo
        }.bind(this, { result ->
            this.studentInfo = result
            // The header is overwritten with the freshly loaded data, and the avatar now uses
            // userIconUrl rather than the cached user's userPicUrl.
            requireView().findViewById<TextView>(R.id.tv_login).text =
                "${result.nickName ?: result.userMobile}\r\n(学习积分:129)"
            BitmapHelp.displayImage(
                result.userIconUrl,
                requireView().findViewById<RatioImageView>(R.id.icon_head),
                R.drawable.icon_wd_user_head, true
            )
            // The verified badge mine_rz follows the same non-empty cardCode rule used by the
            // verification row.
            if (result.cardCode?.isNotEmpty() == true) {
                setVisible(requireView().findViewById(R.id.mine_rz))
            } else {
                setGone(requireView().findViewById(R.id.mine_rz))
            }
        })
    }

    /**
     * Read by the verification row; it is set only in the refresh callback and cleared on the
     * logged-out path.
     */
    private var studentInfo: StudentInfoBean? = null


    //------------------------------------ 选择照片 - 开始 ------------------------------------

    private var picPath: File? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log(this, "onActivityResult  " + toJson(data))
        // A cancelled camera or picker uploads nothing, even if the camera left a file behind.
        if (resultCode != Activity.RESULT_OK) return
        // For the camera, the file written to picPath is preferred when it exists; otherwise the
        // path is taken from the returned intent. Any request code other than 77 or 88 yields
        // null.
        val filePath = when (requestCode) {
            77 -> {//拍照
                if (picPath?.exists() == true) {
                    picPath?.absolutePath
                } else {
                    UriHelp.getPathFromIntent(
                        activity as Context, data
                    )
                }
            }
            88 -> UriHelp.getPathFromIntent(
                activity as Context, data
            )
            else -> null
        }
        // With no resolvable path, neither the progress dialog nor an upload is started.
        if (filePath != null) {
            showProgress("图片上传中...")
            createObservable {
                // Luban compresses the image before upload and returns the compressed file, whose
                // size in KB is logged next.
                val file = Luban.with(this@HomeFragment_WD.activity!!)
                    .get(filePath)
                Log(this, "文件大小:" + (file.length() / 1024f) + " Kb")
                // Upload progress is only logged; the progress dialog text does not change.
                val upload = FileUploadBiz.upload(file) { Log(this, "进度：$it %") }
                val uploadedPath = upload?.filePath
                // The student record is updated with the uploaded path, together with the current
                // user's bizCode and mobile.
                if (uploadedPath != null) {//更新学生信息
                    val user = InfoBiz.user
                    UserBiz.updateStudentInfo(
                        user?.bizCode,
                        user?.userMobile,
                        uploadedPath
                    )
                } else {
                    null
                }
            }.bind(this, {
                // Whatever the outcome, the page is refreshed so a successful upload shows the new
                // avatar.
                if (it.success()) {
                    showToast("上传成功！")
                } else {
                    showToast("上传失败！")
                }
                refreshInfos()
                dismissProgress()
            }, {
                showToast("上传失败！")
                dismissProgress()
            })
        }
    }

    //------------------------------------ 选择照片 - 结束 ------------------------------------
}
