/*
 * Jackson-mapped organisation whose snake_case property names match the JSON keys directly.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 首页培训机构
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class SYOrginationBean {
    var org_logo_img_url: String? = null
    var nick_name: String? = null
    var biz_code: String? = null
}
