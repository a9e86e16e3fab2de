/*
 * Shows each DSQBean as a row of a recycler list built on BaseRecycleAdapt. createItem inflates
 * the row layout, then bindView sizes the thumbnail from the screen width, loads it, and fills in
 * the circle name, the user's name and position, the follower count and an HTML intro.
 */
package com.elritia.jnds.adapts

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.elritia.jnds.R
import com.elritia.jnds.base.MyApp
import com.elritia.jnds.beans.DSQBean
import com.elritia.jnds.utils.BitmapHelp
import com.elritia.jnds.utils.Global
import com.elritia.jnds.views.RatioImageView

import kotlinx.android.extensions.LayoutContainer

class QZListAdapt(list: ArrayList<DSQBean>) : BaseRecycleAdapt<DSQBean>(list) {
    override fun createItem(parent: ViewGroup, viewType: Int): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.adapt_buy_list_item, parent, false)

    }

    // Thumbnail size scales with the screen width (40:55 aspect).
    private val imgWidth by lazy { MyApp.screenWidth * 40 / 188 }
    /**
     * Integer division truncates, so a 1080-pixel-wide screen gives 229 by 315 pixels.
     */
    private val imgHeight by lazy { MyApp.screenWidth * 55 / 188 }

    override fun bindView(position: Int, holder: LayoutContainer, record: DSQBean) {
        (holder.containerView?.findViewById<RatioImageView>(R.id.img)?.layoutParams as LinearLayout.LayoutParams).apply {
            width = imgWidth
            height = imgHeight
        }
        BitmapHelp.displayImage(record.thumbnail, holder.containerView?.findViewById(R.id.img), R.drawable.bg_place_holder, false, Global.radius)
        // A missing name or position becomes an empty string, so the separating space always
        // stays.
        holder.containerView?.findViewById<TextView>(R.id.subTitleTxv)?.text = "${record.sysMasterUser?.realName ?: ""} ${record.sysMasterUser?.position ?: ""}"
        holder.containerView?.findViewById<TextView>(R.id.titleTxv)?.text = record.circleName
        // A null count is shown as "0".
        holder.containerView?.findViewById<TextView>(R.id.sizeTxv)?.text = "${record.numberOfConcerns ?: "0"}人已关注"


        val userIntro = record.sysMasterUser?.userIntro
        holder.containerView?.findViewById<TextView>(R.id.infoTxv)?.apply {
            try {
                // If parsing throws, the text is left unchanged, so a reused row keeps its earlier
                // intro.
                text = Html.fromHtml(userIntro)
            } catch (e: Exception) {
            }
            // Only a null intro hides the view, so an empty string still leaves it visible.
            visibility = if (userIntro == null) View.GONE else View.VISIBLE
        }
    }
}
