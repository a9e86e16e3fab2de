/*
 * Shows a paged list of questions posted in a circle, binding each row's author, text, like count,
 * attached media, teacher reply and share action. The circle ID and DSQDetailBean come from
 * fragment arguments. loadList fetches a page through DSQBiz wrapped by createObservable and hands
 * the result to showList, while init installs the row binder the adapter uses. Row actions run
 * their own DSQBiz calls, then update dataList or the single record in place and refresh the
 * adapter. Each of these calls is bracketed by showProgress and dismissProgress on both the
 * success and error paths.
 */
package com.elritia.jnds.fragments

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.elritia.jnds.R
import com.elritia.jnds.adapts.BaseRecycleAdapt
import com.elritia.jnds.app.ImagePageActivity
import com.elritia.jnds.app.JBActivity
import com.elritia.jnds.app.VideoPlayerActivity
import com.elritia.jnds.base.BaseListFragment
import com.elritia.jnds.base.createObservable
import com.elritia.jnds.base.isPic
import com.elritia.jnds.base.isVideo
import com.elritia.jnds.beans.DSQDetailBean
import com.elritia.jnds.beans.DSQ_TWBean
import com.elritia.jnds.beans.ListBinder
import com.elritia.jnds.biz.DSQBiz
import com.elritia.jnds.dialog.XXDialog
import com.elritia.jnds.utils.BitmapHelp
import com.elritia.jnds.utils.Global
import com.elritia.jnds.utils.ShareBiz
import com.elritia.jnds.views.RatioImageView
import kotlin.math.max

class DSQ_TWFragment : BaseListFragment<DSQ_TWBean>() {
    /**
     * Read lazily on first use, so arguments must be set before loadList runs; loadList asserts it
     * is non-null with !!.
     */
    private val circleID by lazy { arguments?.getString("ID") }
    /**
     * Null when the argument is absent; only the share text reads it, and it does so through safe
     * calls.
     */
    private val detailBean by lazy { arguments?.getSerializable("DSQDetailBean") as DSQDetailBean? }

    @SuppressLint("SetTextI18n")
    override fun init() {
        // The lambda runs on every row bind, and rows are reused between records, which is why the
        // media section hides both media layouts before showing one.
        adaptBinder = ListBinder(R.layout.adapt_dsq_tw_list_item) { position, row, record ->
            val holder = row as BaseRecycleAdapt.ViewHolder // the list's rows; its containerView is non-null
            holder.containerView.findViewById<TextView>(R.id.nameTxv).text = record.studentName
            holder.containerView.findViewById<TextView>(R.id.timeTxv).text = record.createTime
            holder.containerView.findViewById<TextView>(R.id.contentTxv).text = record.questionsContent
            // Sets the default head before the image load, so a reused row starts from the
            // placeholder rather than the previous student's picture.
            holder.containerView.findViewById<RatioImageView>(R.id.headImg).setImageResource(R.drawable.icon_wd_user_head)
            BitmapHelp.displayImage(record.studentIcon, holder.containerView.findViewById<RatioImageView>(R.id.headImg), R.drawable.icon_wd_user_head, true)

            //屏蔽、举报
            holder.containerView.findViewById<ImageView>(R.id.moreBtn).setOnClickListener {
                // XXDialog reports the picked option index: 0 hides the item, 1 opens the report
                // screen.
                XXDialog(activity!!, arrayOf("屏蔽该条内容", "举报")) {
                    when (it) {
                        0 -> {
                            showProgress()
                            // takeIf yields null instead of false when ShieldItem returns false;
                            // the second callback shows the failure toast.
                            createObservable { DSQBiz.ShieldItem("4", record.id.toString()).takeIf { it } }
                                .bind(this, {
                                    // Removes the record and rebinds every row with
                                    // notifyDataSetChanged, which also refreshes the positions
                                    // that the remaining rows' click handlers captured.
                                    dataList.remove(record)
                                    adapter.notifyDataSetChanged()
                                    showToast("屏蔽成功！")
                                    dismissProgress()
                                }, {
                                    showToast("屏蔽失败！")
                                    dismissProgress()
                                })
                        }
                        1 -> {
                            // Type "4" is the same code sent to ShieldItem; ID is the record id as
                            // a string.
                            startActivity(Intent(activity, JBActivity::class.java)
                                .putExtra("TYPE", "4")
                                .putExtra("ID", record.id.toString()))
                        }
                    }
                }.show()
            }

            //点赞
            if(record.praiseStatus == true.toString()){
                // praiseStatus is a string compared with "true", so any other value, including
                // null, shows the unliked icon.
                holder.containerView.findViewById<ImageView>(R.id.dzImg)?.setImageResource(R.drawable.icon_has_dz)
            }else{
                holder.containerView.findViewById<ImageView>(R.id.dzImg)?.setImageResource(R.drawable.icon_comment_logo)
            }
            holder.containerView.findViewById<LinearLayout>(R.id.dzLay).setOnClickListener {
                showProgress()
                // The status is read at click time, so the same area toggles: "0" cancels a like
                // and "1" adds one, both with type "8". A null bizCode is sent as an empty string.
                if(record.praiseStatus == true.toString()) {
                    createObservable { DSQBiz.praiseOperate(record.bizCode ?: "", "8", "0") }
                        .bind(this, {
                            if (it) {
                                // The local count and flag change only when the server returns
                                // true; notifyItemChanged rebinds just this row, using the
                                // position captured when it was bound.
                                record.praiseCount -= 1
                                record.praiseStatus = false.toString()
                                adapter.notifyItemChanged(position)
                                showToast("取消点赞成功！")
                            } else {
                                showToast("取消点赞失败..")
                            }
                            dismissProgress()
                        }, {
                            showToast("取消点赞失败..")
                            dismissProgress()
                        })
                }else{
                    createObservable { DSQBiz.praiseOperate(record.bizCode ?: "", "8", "1") }
                        .bind(this, {
                            if (it) {
                                record.praiseCount += 1
                                record.praiseStatus = true.toString()
                                adapter.notifyItemChanged(position)
                                showToast("点赞成功！")
                            } else {
                                showToast("点赞失败..")
                            }
                            dismissProgress()
                        }, {
                            showToast("点赞失败..")
                            dismissProgress()
                        })
                }
            }

            // Clamped at 0 so the count never shows negative; for example, a praiseCount of -1
            // displays "0".
            holder.containerView.findViewById<TextView>(R.id.dzTxv).text = max(record.praiseCount, 0).toString()

            //图片或视频
            holder.containerView.findViewById<LinearLayout>(R.id.imgLay).visibility = View.GONE
            holder.containerView.findViewById<RelativeLayout>(R.id.playLay).visibility = View.GONE
            // Only the first file's path picks the mode: a video shows one play thumbnail and a
            // picture shows the grid. Any other path, or a null one, leaves both layouts hidden.
            if (record.resStoreFiles != null && record.resStoreFiles!!.isNotEmpty()) {
                val filePath = record.resStoreFiles!!.first().fileStorePath
                if (filePath != null && isVideo(filePath)) {
                    holder.containerView.findViewById<RelativeLayout>(R.id.playLay).visibility = View.VISIBLE
                    BitmapHelp.displayImage(record.resStoreFiles!!.first().fileStorePath, holder.containerView.findViewById<RatioImageView>(R.id.playImg)
                        , R.drawable.bg_place_holder, false, Global.radius)
                    holder.containerView.findViewById<RelativeLayout>(R.id.playLay).setOnClickListener {
                        startActivity(Intent(activity, VideoPlayerActivity::class.java)
                            .putExtra("URL", filePath).putExtra("TITLE", record.questionsContent))
                    }
                } else if (filePath != null && isPic(filePath)) {
                    holder.containerView.findViewById<LinearLayout>(R.id.imgLay).visibility = View.VISIBLE
                    // Collects every non-null path, not only pictures; for example, files [a.jpg,
                    // null, b.jpg] give a list of 2.
                    val list = arrayListOf<String>().apply {
                        for(item in record.resStoreFiles!!){
                            item.fileStorePath?.let { add(it) }
                        }
                    }
                    val views = arrayOf<RatioImageView>(holder.containerView.findViewById(R.id.img01),
                        holder.containerView.findViewById(R.id.img02),
                        holder.containerView.findViewById(R.id.img03),
                        holder.containerView.findViewById(R.id.img04),
                        holder.containerView.findViewById(R.id.img05),
                        holder.containerView.findViewById(R.id.img06),
                        holder.containerView.findViewById(R.id.img07),
                        holder.containerView.findViewById(R.id.img08),
                        holder.containerView.findViewById(R.id.img09))
                    if(list.isNotEmpty()){
                        holder.containerView.findViewById<LinearLayout>(R.id.imgLay1).visibility = View.VISIBLE
                        // The grid has rows of three: 1–3 images use imgLay1 only, 4–6 add
                        // imgLay2, and 7 or more show all three rows. For example, 5 images show
                        // two rows.
                        if(list.size < 4){
                            holder.containerView.findViewById<LinearLayout>(R.id.imgLay2).visibility = View.GONE
                            holder.containerView.findViewById<LinearLayout>(R.id.imgLay3).visibility = View.GONE
                        }else if(list.size < 7){
                            holder.containerView.findViewById<LinearLayout>(R.id.imgLay2).visibility = View.VISIBLE
                            holder.containerView.findViewById<LinearLayout>(R.id.imgLay3).visibility = View.GONE
                        }else{
                            holder.containerView.findViewById<LinearLayout>(R.id.imgLay2).visibility = View.VISIBLE
                            holder.containerView.findViewById<LinearLayout>(R.id.imgLay3).visibility = View.VISIBLE
                        }
                        // All nine cells are cleared and set INVISIBLE rather than GONE, so unused
                        // cells keep their space in a partly filled row. Each cell opens the
                        // viewer with the full list, and views.indexOf finds the tapped cell's
                        // index.
                        for(index in 0 until 9){
                            views[index].setImageDrawable(ColorDrawable(Color.TRANSPARENT))
                            views[index].visibility = View.INVISIBLE
                            views[index].setOnClickListener { it.context.startActivity(
                                Intent(it.context, ImagePageActivity::class.java)
                                    .putExtra("LIST", list)
                                    .putExtra("INDEX", views.indexOf(it))
                            ) }
                        }
                        for((index, item) in list.withIndex()){
                            // Paths after the ninth are not drawn in the grid, but they stay in
                            // the list passed to the viewer.
                            if(index < 9) {
                                BitmapHelp.displayImage(item, views[index], R.drawable.bg_place_holder)
                                views[index].visibility = View.VISIBLE
                            }
                        }
                    }else{
                        holder.containerView.findViewById<LinearLayout>(R.id.imgLay1).visibility = View.GONE
                        holder.containerView.findViewById<LinearLayout>(R.id.imgLay2).visibility = View.GONE
                        holder.containerView.findViewById<LinearLayout>(R.id.imgLay3).visibility = View.GONE
                    }
                }
            }

            //回复
            if (record.bizCircleAnswers?.id ?: 0 > 0) {
                holder.containerView.findViewById<RelativeLayout>(R.id.replyLay).visibility = View.VISIBLE
                // The like area is shown only when a reply exists.
                holder.containerView.findViewById<LinearLayout>(R.id.dzLay).visibility = View.VISIBLE
                // answerType 0 shows text and 1 shows the voice layout; any other value leaves
                // both views as they were last bound.
                when (record.bizCircleAnswers!!.answerType) {
                    0 -> {
                        holder.containerView.findViewById<TextView>(R.id.replyMsgTxv).visibility = View.VISIBLE
                        holder.containerView.findViewById<RelativeLayout>(R.id.voiceLay).visibility = View.GONE
                        // Html.fromHtml renders the grey prefix colour; a null answerContent
                        // appends nothing.
                        holder.containerView.findViewById<TextView>(R.id.replyMsgTxv).text = Html.fromHtml("<font color=\"#a2a2a2\">老师回复：</font>${record.bizCircleAnswers!!.answerContent
                            ?: ""}")
                    }
                    1 -> {
                        holder.containerView.findViewById<TextView>(R.id.replyMsgTxv).visibility = View.GONE
                        holder.containerView.findViewById<RelativeLayout>(R.id.voiceLay).visibility = View.VISIBLE
                    }
                }
            } else {
                holder.containerView.findViewById<RelativeLayout>(R.id.replyLay).visibility = View.GONE
                holder.containerView.findViewById<LinearLayout>(R.id.dzLay).visibility = View.GONE
            }

            //分享
            holder.containerView.findViewById<LinearLayout>(R.id.fxLay).setOnClickListener {
                // The title falls back to a default text when questionsContent is null. The link
                // comes from Global.getTWShare using the record id and the circle bizCode, which
                // may be null.
                ShareBiz.share(
                    activity!!, "${record.questionsContent ?: "圈子提问"}",
                    "来自【${detailBean?.circleName}】${detailBean?.sysMasterUser?.realName ?: ""}大师圈的提问", Global.getTWShare(
                        record.id, detailBean?.bizCode), record.masterIcon
                )
            }
        }
    }

    /**
     * BaseListFragment calls this with the page number, which is sent as a string. On success the
     * page goes to showList; a failure only dismisses the progress, with no message.
     */
    override fun loadList(page: Int) {
        showProgress()
        createObservable { DSQBiz.getDSQ_TWList(circleID!!, "0", page.toString()) }.bind(this, { showList(it); dismissProgress() }, { dismissProgress() })
    }
}
