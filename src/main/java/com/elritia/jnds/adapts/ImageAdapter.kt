/*
 * Shows a list of image sources as rounded banner rows, each 220/455 of the screen width in
 * height.
 */
package com.elritia.jnds.adapts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.elritia.jnds.R
import com.elritia.jnds.base.MyApp
import com.elritia.jnds.utils.BitmapHelp
import com.elritia.jnds.utils.Global

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.adapt_img.*

class ImageAdapter(list: List<String>) :BaseRecycleAdapt<String>(list){

    // 多于一张时循环展示
    override fun getItemCount(): Int = if (list.size > 1) Int.MAX_VALUE else list.size

    // Wraps the position, so with 3 images position 7 shows index 1. Together with the
    // Int.MAX_VALUE count, this makes more than one image loop without end.
    override fun getItem(position: Int): String? = list.getOrNull(position % list.size)

    override fun createItem(parent: ViewGroup, viewType: Int): View =LayoutInflater.from(parent.context).inflate(R.layout.adapt_img,parent,false)


    override fun bindView(position: Int, holder: LayoutContainer, record: String) {
        holder.containerView?.layoutParams?.apply {
            // The product is taken before the integer division: a 1080-pixel width gives
            // 1080*220/455 = 522 pixels.
            height =  MyApp.screenWidth*220/455
        }
        BitmapHelp.displayImage(record,holder.img,R.drawable.bg_place_holder,cornerRadius = Global.radius)
    }
}
