/*
 * Plain Jackson-mapped result; numbers default to 0 and strings to null, so an unset reading has
 * coordinates 0,0. Unknown keys are ignored when the JSON is read back.
 */
package com.elritia.jnds.utils.baidu

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 一次定位结果（由 BDPosition 填写，InfoBiz 以 JSON 保存）
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class LocationBean {
    //运营商
    var carrier: Int = 0
    var locationType: Int = 0
    var networkLocationType: String? = null
    var coordinateType: String? = null
    var longitude: Double = 0.0
    var latitude: Double = 0.0

    var country: String? = null
    var address: String? = null
    var streetNumber: String? = null
    var streetName: String? = null

    //精度，米
    var accuracy: Float = 0f

    //定位时间，秒
    var detectedTime: Long = 0
}
