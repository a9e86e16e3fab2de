package com.elritia.jnds.beans

import androidx.lifecycle.ViewModel

import com.tencent.tic.IMBuild

class IMData : ViewModel() {
    val chartList = ArrayList<LiveChartBean>()
    lateinit var roomId: String
    lateinit var userId: String
    var imBuild: IMBuild? = null
    var joinRoomSuccess: Boolean = false
    var liveItem: SYLiveRoomBean? = null

    /**
     * Newest first. Past 200 entries it removes index 100 through one before the last, so 201
     * entries become 101.
     */
    fun pushMessage(bean: LiveChartBean) {
        chartList.add(0, bean)
        if (chartList.size > 200) {
            synchronized(chartList) {
                val list = chartList.subList(100, chartList.size - 1)
                chartList.removeAll(list)
            }
        }
    }
}
