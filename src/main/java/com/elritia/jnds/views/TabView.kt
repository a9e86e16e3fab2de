/*
 * A RelativeLayout that inflates tab_view and holds an icon (img) and a label (txv). Each setter
 * looks up its child by id on every call and does nothing if the child is missing. Selection state
 * goes to both children rather than to the layout itself.
 */
package com.elritia.jnds.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.elritia.jnds.R

class TabView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr) {
    init {
        LayoutInflater.from(context).inflate(R.layout.tab_view, this, true)
        gravity = Gravity.CENTER
        clipChildren = false
    }

    fun setImage(@DrawableRes res: Int) {
        findViewById<ImageView>(R.id.img)?.apply {
            setImageResource(res)
        }
    }

    // Property form of setText(String), as TeacherHomeActivity writes it.
    var text: String
        /**
         * Gives an empty string when the label view is missing.
         */
        @JvmName("text") get() = findViewById<TextView>(R.id.txv)?.text?.toString() ?: ""
        @JvmName("text") set(value) = setText(value)

    fun setText(text: String) {
        findViewById<TextView>(R.id.txv)?.apply {
            setText(text)
        }
    }

    fun setText(@StringRes res: Int) {
        findViewById<TextView>(R.id.txv)?.apply {
            setText(res)
        }
    }

    /**
     * super is not called, so only the icon and label change their selected state, for use by
     * their selector drawables.
     */
    override fun setSelected(selected: Boolean) {
        findViewById<ImageView>(R.id.img)?.isSelected = selected
        findViewById<TextView>(R.id.txv)?.isSelected = selected
    }
}
