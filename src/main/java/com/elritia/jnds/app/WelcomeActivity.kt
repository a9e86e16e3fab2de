/*
 * Shows a first-run tour of four drawables in a PagerView and records the WELCOME_PAGE property as
 * "1". An inline adapter turns each drawable id into a full-size image page, and a page listener
 * reveals the go-home button only on the last page. That button sets the property again and closes
 * the screen.
 */
package com.elritia.jnds.app

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.elritia.jnds.R
import com.elritia.jnds.adapts.BaseRecycleAdapt
import com.elritia.jnds.base.BaseActivity
import com.elritia.jnds.base.MyApp
import com.elritia.jnds.views.PagerView

import kotlinx.android.extensions.LayoutContainer

class WelcomeActivity() : BaseActivity() {

    private val imgList = ArrayList<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)

        val data = arrayOf(R.drawable.welcome_1,
            R.drawable.welcome_2,
            R.drawable.welcome_3,
            R.drawable.welcome_4)
        // Set as soon as the tour opens, so leaving it early still records it.
        MyApp.setProp("WELCOME_PAGE", "1")
        imgList.addAll(data.asIterable())

        val adapt = object : BaseRecycleAdapt<Int>(imgList) {
            override fun createItem(parent: ViewGroup, viewType: Int): View {
                // Each page is a bare ImageView stretched with FIT_XY to fill the pager.
                return ImageView(this@WelcomeActivity).apply {
                    scaleType = ImageView.ScaleType.FIT_XY
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                }
            }

            // The cast relies on the container view being the ImageView made by createItem; record
            // is the drawable id.
            override fun bindView(index: Int, container: LayoutContainer, record: Int) {
                (container.containerView as ImageView).setImageResource(record)
            }

        }

        findViewById<PagerView>(R.id.pagerView).setAdapter(adapt, false)
        // With four images the button shows only at position 3, the list size minus one.
        findViewById<PagerView>(R.id.pagerView).addOnPageChangeListener { position ->
            findViewById<TextView>(R.id.goHomeBtn).visibility = if (position == imgList.size - 1) View.VISIBLE else View.GONE
        }
        findViewById<TextView>(R.id.goHomeBtn).setOnClickListener {
            MyApp.setProp("WELCOME_PAGE", "1")
            finish()
        }
        findViewById<PagerView>(R.id.pagerView).setCurrentItem(0, false)
    }
}
