/*
 * Wraps a response whose returnData has type T; only returnCode "0" counts as success.
 */
package com.elritia.jnds.beans

open class BaseResult<T> {
    var returnCode: String? = null
    var returnMsg: String? = null
    var returnData: T? = null

    /**状态成功*/
    fun success() = returnCode == "0"
}
