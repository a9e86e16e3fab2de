/*
 * Two callbacks, failure or a LocationBean, that ZpServer implements.
 */
package com.elritia.jnds.utils.baidu

/**
 * 定位结果回调
 */
interface ILocationCall {
    fun onFailed()

    fun onReceiveLocation(bean: LocationBean)
}
