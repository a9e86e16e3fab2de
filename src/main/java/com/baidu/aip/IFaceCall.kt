/*
 * Declares the callbacks a face-handling client receives: init failure, a found face, and text
 * messages.
 */
package com.baidu.aip

interface IFaceCall {

    fun onInitError()
    fun onFaceFind()
    fun log(info: String)
    fun onInfo(info: String)
    fun onError(msg: String)
}
