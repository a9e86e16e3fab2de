/*
 * Jackson-mapped lecturer; it is Serializable, which lets DSQDetailBean, KC_DetailBean and
 * LiveReviewGroupBean, all of which hold it, serialize too.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * 讲师（大师）信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class SysMasterUserBean : Serializable {
    var bizCode: String? = null
    var realName: String? = null
    var position: String? = null
    var userIntro: String? = null
    var userExpertPicUrl: String? = null
}
