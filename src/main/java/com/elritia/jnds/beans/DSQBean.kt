/*
 * Jackson-mapped list entry, paged by PageDsq, with the lecturer nested as SysMasterUserBean; the
 * follower count arrives as a string.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 大师圈列表项
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class DSQBean {
    var bizCode: String? = null
    var thumbnail: String? = null
    var circleName: String? = null
    var numberOfConcerns: String? = null
    var sysMasterUser: SysMasterUserBean? = null
}
