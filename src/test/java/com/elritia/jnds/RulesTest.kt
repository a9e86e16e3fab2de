/*
 * Checks shared rules under Robolectric: how picture paths join the API base address, how dp
 * converts to pixels at a fixed density, and how both chat stores trim their history.
 */
package com.elritia.jnds

import com.elritia.jnds.base.dp2px
import com.elritia.jnds.beans.CLiveData
import com.elritia.jnds.beans.IMData
import com.elritia.jnds.beans.LiveChartBean
import com.elritia.jnds.utils.Global
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config

/** Rules that many screens rest on: picture addresses, pixel sizes, the chat's length. */
class RulesTest : AppTest() {
    @Test
    fun relativePictureGoesUnderTheApiAddress() {
        // A leading slash is dropped, so both forms give the same address.
        assertEquals(Global.serverV1 + "img/a.png", Global.getPicUrl("/img/a.png"))
        assertEquals(Global.serverV1 + "img/a.png", Global.getPicUrl("img/a.png"))
    }

    @Test
    @Config(qualifiers = "420dpi")
    fun dpRoundsToTheNearestPixel() {
        assertEquals(5, dp2px(2)) // 2 x 2.625 = 5.25
        assertEquals(8, dp2px(3)) // 7.875
    }

    @Test
    fun chatKeepsTheNewest100PastTwoHundred() {
        val live = CLiveData()
        val online = IMData()
        for (i in 1..201) {
            live.pushMessage(LiveChartBean().apply { message = "m$i" })
            online.pushMessage(LiveChartBean().apply { message = "m$i" })
        }
        for (list in listOf(live.chartList, online.chartList)) {
            // Passing 200 messages trims each list to the newest 100, newest first, so only m201
            // down to m102 remain.
            assertEquals((201 downTo 102).map { "m$it" }, list.map { it.message })
        }
    }
}
