/*
 * Jackson-mapped pair of a RoomBean and its lecturer; both are Serializable, so this class is too.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * 圈子直播详情
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class LiveReviewGroupBean : Serializable {
    var data: RoomBean? = null
    var sysMasterUser: SysMasterUserBean? = null
}
