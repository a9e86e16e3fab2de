/*
 * Top-level helpers shared across the app: view visibility, regex input checks, keyboard control,
 * dialing, JSON through Jackson, date and duration formatting, hashing, and two ways to run work
 * off the main thread. Each Kotlin extension has a top-level twin marked @JvmName, so Java code
 * can call it as a plain static method. Most helpers that can fail catch the exception and return
 * "", null or false instead of throwing.
 */
package com.elritia.jnds.base

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.File
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.FutureTask
import java.util.regex.Pattern
import kotlin.math.roundToInt

/**
 * The receiver is nullable, so calling this on a missing view does nothing.
 */
fun View?.setVisible(){
	this?.visibility = View.VISIBLE
}

fun View?.setGone(){
	this?.visibility = View.GONE
}

fun View?.setInVisible(){
	this?.visibility = View.INVISIBLE
}

@JvmName("setVisibleOf") fun setVisible(view: View?) = view.setVisible()

@JvmName("setGoneOf") fun setGone(view: View?) = view.setGone()

fun Any.getTAG(): String {
	return this.javaClass.simpleName
}

fun String?.isEmail(): Boolean {
	println(this)
	val regex = ".*@[a-zA-Z0-9-]+([.][a-zA-Z0-9-]+)+"
	return Pattern.compile(regex).matcher(this).matches()
}

fun String?.color(color: String): String =
	if (this != null) "<font color=\"$color\">" + this + "</font>" else ""

/**
 * Accepts any of five alternative plate layouts, and the input is upper-cased first, so lowercase
 * letters also pass.
 */
fun String?.isCarNo(): Boolean {
	println(this)
	val regex =
		"(^[\\u4e00-\\u9fa5]{1}[A-Z0-9]{6}$)|(^[A-Z]{2}[A-Z0-9]{2}[A-Z0-9\\u4e00-\\u9fa5]{1}[A-Z0-9]{4}$)|(^[\\u4e00-\\u9fa5]{1}[A-Z0-9]{5}[挂学警军港澳]{1}$)|(^[A-Z]{2}[0-9]{5}$)|(^(08|38){1}[A-Z0-9]{4}[A-Z0-9挂学警军港澳]{1}$)"
	return Pattern.compile(regex).matcher(this?.toUpperCase(Locale.ENGLISH)).matches()
}

/**
 * Only the text after the last dot is compared, lower-cased, so "clip.MP4" counts as a video and a
 * path with no dot never does.
 */
val String.isVideo: Boolean get() = arrayOf("mp4", "avi", "mov").contains(File(this).extension.toLowerCase())

val String.isPic: Boolean get() = arrayOf("png", "jpg").contains(File(this).extension.toLowerCase())

fun String?.isPhone(): Boolean {
	val regex = "^((13[0-9])|(14[0-9])|(15[0-9])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$";
	return Pattern.compile(regex).matcher(this).matches()
}

fun Context.hideSoftKeyboard(view: TextView) {
	val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
	inputMethodManager?.hideSoftInputFromWindow(view.windowToken, 0)
}

@JvmName("hideSoftKeyboardOf") fun hideSoftKeyboard(context: Context, view: TextView) = context.hideSoftKeyboard(view)

@JvmName("showSoftKeyboardOf") fun showSoftKeyboard(context: Context, view: TextView) = context.showSoftKeyboard(view)

fun Context.showSoftKeyboard(view: TextView) {
	val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
	inputMethodManager?.showSoftInput(view, InputMethodManager.SHOW_FORCED)
}

/**
 * ACTION_DIAL opens the dialer with the number filled in but does not place the call; the result
 * is false for a null number or when starting the activity throws.
 */
fun Context.openPhone(phoneNum: String?): Boolean {
	try {
		if (phoneNum !== null) {
			val intent = Intent(Intent.ACTION_DIAL)
			val data = Uri.parse("tel:$phoneNum")
			intent.data = data
			startActivity(intent)
			return true
		}
	} catch (e: Exception) {
		e.printStackTrace()
	}
	return false
}

// Validates an 18-character ID number by its weighted checksum digit
fun String?.isIDCard(): Boolean {
	if (this == null || this.length != 18 || !"\\d{17}".toRegex().matches(this.substring(0, 17)))
		return false

	val weight = arrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
	val validate = arrayOf("1", "0", "X", "9", "8", "7", "6", "5", "4", "3", "2")
	// Each of the first 17 digits is multiplied by its weight and summed; the sum mod 11 picks the
	// expected last character, so remainder 2 requires "X".
	val sum = weight.indices.sumOf { Character.digit(this[it], 10) * weight[it] }
	return validate[sum % 11] == this.substring(this.length - 1)
}

/**
 * A null receiver and a failed serialization both give "", so callers cannot tell them apart.
 */
fun Any?.toJson(): String {
	if (this == null)
		return ""
	return try {
		ObjectMapper().writeValueAsString(this)
	} catch (e: Exception) {
		e.printStackTrace()
		""
	}
}

@JvmName("toJsonOf") fun toJson(any: Any?): String = any.toJson()

@JvmName("fromJsonOf") fun <T> fromJson(json: String?, clazz: Class<T>): T? = json.fromJson(clazz)

fun <T> String?.fromJson(clazz: Class<T>): T? {
	if (this == null)
		return null
	return try {
		ObjectMapper().readValue(this, clazz)
	} catch (e: Exception) {
		e.printStackTrace()
		null
	}
}

/**
 * Index 0 is Sunday, and out-of-range values fall back to it, so 3 gives "周三" and 9 gives "周日".
 */
fun Int.toWeekStr(prefix: String = "周"): String {
	val weeks = arrayOf("日", "一", "二", "三", "四", "五", "六")
	return prefix + (weeks.getOrNull(this) ?: weeks[0])
}

fun dp2px(dp: Int): Int {
	val scale: Float = MyApp.appContext.resources.displayMetrics.density
	// Rounded to the nearest pixel; for example, dp 10 at density 2.75 gives 27.5, which becomes 28.
	return (dp * scale).roundToInt()
}

fun Long.toTime(fmt: String = "yyyy-MM-dd HH:mm:ss"): String {
	return SimpleDateFormat(fmt,Locale.ENGLISH).format(Date(this))
}

/**
 * Text that does not match the pattern gives null instead of an exception.
 */
fun String.toDate(fmt: String = "yyyy-MM-dd HH:mm:ss"): Long? {
	return try {
		SimpleDateFormat(fmt,Locale.ENGLISH).parse(this)?.time
	} catch (e: Exception) {
		null
	}
}

/**
 * Each call starts a new thread; get() on the result blocks until the lambda finishes and rethrows
 * its failure wrapped in ExecutionException.
 */
fun <T> createFutureTask(call: () -> T): FutureTask<T> {
	val task = FutureTask(call)
	Thread(task).start()
	return task
}

fun Any.Log(log: Any) {
}

fun Any.Log(tag: Any, log: Any) {
}

/**
 * Minutes are not folded into hours: 125000 ms gives 125 seconds, then minute 2 and second 5, so
 * "02:05", and one hour gives "60:00".
 */
fun Long.toPlayTime(): String {
	var second = this / 1000
	val minute = second / 60
	second %= 60

	return "%02d:%02d".format(Locale.ENGLISH, minute, second)
}

fun Float.toShowString(): String {
	return toString()
}

fun String.md5(): String {
	return try {
		val md = MessageDigest.getInstance("MD5")
		val bytes = md.digest(this.toByteArray(Charsets.UTF_8))
		val sb = StringBuffer()
		// Masking with 0xff maps a negative byte into 0..255, and a single hex digit gets a
		// leading zero (byte 10 gives "0a"), so a successful hash is 32 hex characters.
		for (byte in bytes) {
			var str = Integer.toHexString(byte.toInt() and 0xff)
			if (str.length < 2)
				str = "0$str"
			sb.append(str)
		}
		sb.toString()
	} catch (e: Exception) {
		e.printStackTrace()
		""
	}
}

/**
 * Nothing runs until bind is called on the returned task.
 */
fun <T> createObservable(run: () -> T?): AnyTask<T> = AnyTask { run() }

@JvmName("dp2pxOf") fun Int.dp2px(): Int = dp2px(this)

@JvmName("getTAGOf") fun getTAG(any: Any): String = any.getTAG()

@JvmName("colorOf") fun color(text: String?, color: String) = text.color(color)

@JvmName("isPicOf") fun isPic(path: String) = path.isPic

@JvmName("isVideoOf") fun isVideo(path: String) = path.isVideo

@JvmName("isPicFun") fun String.isPic() = isPic

@JvmName("toTimeOf") fun toTime(time: Long, fmt: String) = time.toTime(fmt)
