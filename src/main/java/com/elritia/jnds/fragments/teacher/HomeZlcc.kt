/*
 * Lists a teacher's spot-check records, lets the teacher record a video for one and uploads it
 * against that record. loadList fetches a page through TeacherBiz and hands it to the list. The
 * row binder fills each row and maps schedule to a status label and colour. A row tap stores the
 * record in currentBean and opens the recorder. onActivityResult then uploads the returned file,
 * reports it with the stored record's bizCode, and refreshes the list on success.
 */
package com.elritia.jnds.fragments.teacher

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elritia.jnds.R
import com.elritia.jnds.app.teacher.ZlHistoryActivity
import com.elritia.jnds.base.BaseListFragment
import com.elritia.jnds.base.Log
import com.elritia.jnds.base.createObservable
import com.elritia.jnds.base.dp2px
import com.elritia.jnds.base.toDate
import com.elritia.jnds.beans.ListBinder
import com.elritia.jnds.beans.PageBase
import com.elritia.jnds.beans.ZlccBean
import com.elritia.jnds.biz.TeacherBiz
import com.elritia.jnds.utils.FileUploadBiz
import com.mx.camera.RecorderActivity
import com.mx.camera.config.CameraConfigBuild
import java.io.File

/**
 * The layout given to the base class also holds historyTxv, which init looks up to open
 * ZlHistoryActivity.
 */
class HomeZlcc : BaseListFragment<ZlccBean>(R.layout.fragment_teacher_zlcc) {

    /**
     * Record whose video is being taken. It is set on tap just before the recorder starts and read
     * only after the upload finishes, so a result arriving while it is null throws the
     * NullPointerException below and ends in the error callback.
     */
    private var currentBean: ZlccBean? = null

    override fun init() {
        recycleView.layoutManager = LinearLayoutManager(activity)
        recycleView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, itemPosition: Int, parent: RecyclerView) {
                // Adds 8dp of spacing below every row.
                outRect.bottom = dp2px(8)
            }
        })

        setAdaptBinder(ListBinder(R.layout.adapt_teacher_zlcc) { position, holder, record ->
            holder.containerView!!.findViewById<TextView>(R.id.tv_accomplish_time_limit).text =
                "完成时限：${record.timeLimit}分钟内"

            holder.containerView!!.findViewById<TextView>(R.id.tv_start_time_txv).text =
                "开始时间：${record.appointmentTime}"

            holder.containerView!!.findViewById<TextView>(R.id.tv_class_ranks).text =
                "班级名称：${record.className}"

            holder.containerView!!.findViewById<TextView>(R.id.tv_name_training_institution).text =
                "培训机构名称：${record.originalName ?: ""}"

            // Schedules 0 and 3 show red record text, and 1 and 2 blue. Any other value matches no
            // branch, so both labels keep whatever the recycled holder showed before.
            when {
                record.schedule == 0 -> {
                    //待响应
                    holder.containerView!!.findViewById<TextView>(R.id.completion_status).text =
                        "待响应"
                    holder.containerView!!.findViewById<TextView>(R.id.tv_record).text =
                        "待响应"
                    holder.containerView!!.findViewById<TextView>(R.id.tv_record)
                        .setTextColor(Color.RED)
                }
                record.schedule == 1 -> {
                    //审核通过
                    holder.containerView!!.findViewById<TextView>(R.id.completion_status).text =
                        "审核通过"
                    holder.containerView!!.findViewById<TextView>(R.id.tv_record).text =
                        "审核通过"

                    holder.containerView!!.findViewById<TextView>(R.id.tv_record)
                        .setTextColor(Color.parseColor("#429fe5"))
                }
                record.schedule == 2 -> {
                    //待审核
                    holder.containerView!!.findViewById<TextView>(R.id.completion_status).text =
                        "待审核"
                    holder.containerView!!.findViewById<TextView>(R.id.tv_record).text =
                        "待审核"
                    holder.containerView!!.findViewById<TextView>(R.id.tv_record)
                        .setTextColor(Color.parseColor("#429fe5"))
                }
                record.schedule == 3 -> {
                    //审核不通过
                    holder.containerView!!.findViewById<TextView>(R.id.completion_status).text =
                        "审核不通过"
                    holder.containerView!!.findViewById<TextView>(R.id.tv_record).text =
                        "审核不通过"

                    holder.containerView!!.findViewById<TextView>(R.id.tv_record)
                        .setTextColor(Color.RED)
                }
            }

        })

        setItemClick {
            // Only schedule 2 (awaiting review) is refused. Approved, rejected and pending records
            // may all record a video.
            if (it.schedule == 2) {
                showToast("当前状态无需上传视频")
            } else {
                // If appointmentTime or its toDate result is null, the time check is skipped.
                // Otherwise a start still ahead of now, e.g. one minute in the future, returns
                // before currentBean is touched.
                val startTime = it.appointmentTime?.toDate()
                if (startTime != null && startTime > System.currentTimeMillis()) {
                    showToast("还没到指令抽查的开始时间！")
                    return@setItemClick
                }
                currentBean = it
                val intent = Intent(activity, RecorderActivity::class.java)
                val config = CameraConfigBuild.createSimple3GPConfig(activity!!)
                //配置录制视频时长
                config.maxDuration = 60
                intent.putExtra("config_camera", config)
                // Request code 102; the recorder's reply arrives in onActivityResult, which reads
                // the recorded path from result_file.
                startActivityForResult(intent, 102)
                showToast("建议手机像素：500万以上，拍摄时需要将每个学员的人脸、课堂的教室整体情况清晰录入视频中。")
            }
        }

        requireView().findViewById<TextView>(R.id.historyTxv)
            .setOnClickListener {
                startActivity(Intent(activity, ZlHistoryActivity::class.java))
            }
    }

    /**
     * The page number is sent as a string, and both the success and error paths dismiss the
     * progress shown here.
     */
    override fun loadList(page: Int) {
        showProgress()
        createObservable {
            TeacherBiz.instructionsList(page.toString())
        }.bind(this, success = {
            showList(PageBase.singlePage(it))
            dismissProgress()
        }, error = {
            dismissProgress()
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Only an OK result that carries result_file starts an upload; a cancelled recording
            // or a missing path does nothing.
            data?.getStringExtra("result_file")?.let { file ->
                showProgress()
                createObservable {
                    // The upload runs inside the observable while the lambda logs progress
                    // percentages. If it returns a result, that result's filePath and fileSize are
                    // sent with currentBean's bizCode. A null bizCode or filePath throws and lands
                    // in the error callback.
                    FileUploadBiz.upload(
                        File(file)
                    ) { Log(this@HomeZlcc, "进度：$it %") }?.run {
                        TeacherBiz.updateInstructions(
                            this@HomeZlcc.currentBean?.bizCode
                                ?: throw NullPointerException(), filePath
                                ?: throw NullPointerException(), fileSize.toString()
                        )
                    }
                }.bind(this, success = {
                    dismissProgress()
                    if (it.success()) {
                        showToast("上传成功！")
                        // Reloads the list once the server accepts the update.
                        refreshList()
                    } else {
                        // Prefers the server's returnMsg and falls back to a generic failure text.
                        showToast(it.returnMsg ?: "上传失败！")
                    }
                }, error = {
                    showToast("上传失败！")
                    dismissProgress()
                })
            }
        }
    }
}
