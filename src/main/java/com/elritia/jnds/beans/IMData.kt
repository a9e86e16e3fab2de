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
     * Newest first. Past 200 entries it removes everything from index 100 on, so 201 entries
     * become the newest 100.
     */
    fun pushMessage(bean: LiveChartBean) {
        chartList.add(0, bean)
        if (chartList.size > 200) {
            synchronized(chartList) {
                chartList.subList(100, chartList.size).clear()
            }
        }
    }
}
