/*
 * Loads remote pictures through Glide, resolving each URL with Global.getPicUrl first.
 * displayImage can crop the result to a circle or rounded corners, and it shows a placeholder with
 * the same shape straight away. loadingImage fetches a bitmap on a worker thread and hands the
 * result to the listener on the main thread. getBitmap downloads to a file synchronously.
 */
package com.elritia.jnds.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget
import java.io.File
import java.util.concurrent.ExecutionException
import kotlin.concurrent.thread
import kotlin.jvm.JvmStatic

object BitmapHelp {

    /**
     * Bound to the main looper, so the loadingImage listener callbacks run on the UI thread.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    // Named form used by HomeMessage: a round picture without placeholder.
    @JvmStatic
    fun displayImage(url: String?, imageView: ImageView?, isCircle: Boolean) = displayImage(url, imageView, null, isCircle)

    @JvmStatic
    fun displayImage(url: String?, imageView: ImageView?, placeholder: Int? = null, round: Boolean = false, cornerRadius: Int = 0) {
        if (null == imageView) {
            return
        }
        var options = RequestOptions()
        val res = imageView.resources
        if (placeholder != null) {
            if (round || cornerRadius > 0) {
                // The placeholder is decoded and wrapped only when shaping, so it appears with the
                // same circle or corners as the final picture before Glide starts.
                val bm = BitmapFactory.decodeResource(res, placeholder)
                val roundedDrawable = RoundedBitmapDrawableFactory.create(res, bm)
                if (round) {
                    roundedDrawable.isCircular = true
                } else {
                    roundedDrawable.cornerRadius = cornerRadius.toFloat()
                }
                imageView.setImageDrawable(roundedDrawable)
            } else {
                imageView.setImageResource(placeholder)
            }
            // The same resource also stays in the view if the load fails.
            options = options.placeholder(placeholder).error(placeholder)
        }

        // A null resolved URL stops here, leaving only the placeholder, if any, in the view.
        val picUrl = Global.getPicUrl(url) ?: return
        try {
            if (round || cornerRadius > 0) {
                // Loading as a bitmap into a custom target lets the result be wrapped in a rounded
                // drawable instead of being set directly; a null resource leaves the view
                // unchanged.
                Glide.with(imageView).asBitmap().apply(options).load(picUrl).into(object : BitmapImageViewTarget(imageView) {
                    override fun setResource(resource: Bitmap?) {
                        if (resource != null) {
                            val roundedDrawable = RoundedBitmapDrawableFactory.create(res, resource)
                            if (round) {
                                roundedDrawable.isCircular = true
                            } else {
                                roundedDrawable.cornerRadius = cornerRadius.toFloat()
                            }
                            view.setImageDrawable(roundedDrawable)
                        }
                    }
                })
            } else {
                Glide.with(imageView).load(picUrl).apply(options).into(imageView)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun loadingImage(context: Context, url: String, loadingListener: BitmapListener?) {
        val picUrl = Global.getPicUrl(url) ?: return
        // Glide's submit().get() blocks, so it runs on a new thread. A loading exception is
        // swallowed and then neither callback fires.
        thread {
            try {
                val bitmap = Glide.with(context).asBitmap().load(picUrl).submit().get()
                mHandler.post {
                    try {
                        if (bitmap != null) {
                            loadingListener?.onSuccess(picUrl, bitmap)
                        } else {
                            loadingListener?.onError(picUrl)
                        }
                    } catch (e: Exception) {
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Blocks the caller until the file is ready, so call it off the main thread; unlike the other
     * loaders it passes the URL to Glide unchanged.
     */
    @Throws(InterruptedException::class, ExecutionException::class)
    fun getBitmap(context: Context, url: String): File {
        return Glide.with(context)
                .asFile()
                .load(url)
                .submit().get()
    }

    fun cancel(imageView: ImageView) {
        Glide.with(imageView).clear(imageView)
    }
}

/** BitmapHelp.displayImage without a placeholder. */
fun displayImage(url: String?, view: ImageView?) = BitmapHelp.displayImage(url, view)
