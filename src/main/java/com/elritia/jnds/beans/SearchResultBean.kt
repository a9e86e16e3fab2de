/*
 * Jackson-mapped search hit; typeId stays a string, so compare it with string literals.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 搜索结果项，typeId 为 "1".."5"
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class SearchResultBean {
    var typeId: String? = null
    var bizCode: String? = null
    var name: String? = null
    var postImg: String? = null
}
