/*
 * Shows the image strings passed in the LIST extra as full-screen zoomable pages in a list, one
 * PhotoView per item, then scrolls to the INDEX extra. A missing or empty list closes the screen
 * with a toast before any adapter is set, and tapping any image closes it too.
 */
package com.elritia.jnds.app

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.github.chrisbanes.photoview.OnViewTapListener
import com.github.chrisbanes.photoview.PhotoView
import com.elritia.jnds.R
import com.elritia.jnds.adapts.BaseRecycleAdapt
import com.elritia.jnds.base.BaseActivity
import com.elritia.jnds.utils.BitmapHelp

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.activity_image_page.*

class ImagePageActivity : BaseActivity() {

    // Filled once in onCreate, before the adapter is built on it.
    private val imgList = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_page)
        val images = intent.getStringArrayListExtra("LIST")
        if (images != null && !images.isEmpty()) {
            imgList.addAll(images)
        } else {
            finish()
            showToast("数据错误！")
            // Returning here keeps the adapter from being set up after finish.
            return
        }

        recycleView.adapter = object : BaseRecycleAdapt<String>(imgList) {
            override fun createItem(parent: ViewGroup, viewType: Int): View {
                val photoView = PhotoView(this@ImagePageActivity).apply {
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                    // Each page fills the list.
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    // A tap on the image closes the viewer
                    setOnViewTapListener(object : OnViewTapListener {
                        override fun onViewTap(view: View?, x: Float, y: Float) {
                            finish()
                        }
                    })
                }
                return photoView
            }

            override fun bindView(position: Int, holder: LayoutContainer, record: String) {
                // The cast holds because createItem makes the PhotoView itself the item's root
                // view.
                val photoView = holder.containerView as PhotoView
                BitmapHelp.displayImage(record, photoView, R.drawable.bg_place_holder)
            }
        }
        // INDEX defaults to 0; for INDEX 2 the list animates to the third image.
        recycleView.smoothScrollToPosition(intent?.getIntExtra("INDEX", 0) ?: 0)
    }

}
