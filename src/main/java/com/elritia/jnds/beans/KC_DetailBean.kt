/*
 * Jackson-mapped course detail whose nested types, SysMasterUserBean and CircleCourseSections with
 * their Details, are all Serializable, so it serializes as one graph.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * 课程（专栏）详情
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class KC_DetailBean : Serializable {
    var id: Int = 0
    var circleCode: String? = null
    var courseName: String? = null
    var coursePoster: String? = null
    var introduce: String? = null
    var createTime: String? = null
    var userCode: String? = null

    //讲师和关注状态取自所属圈子
    var sysMasterUser: SysMasterUserBean? = null
    var follow: Boolean = false

    /**
     * Null when the key is absent, unlike each chapter's allChildren.
     */
    var courseSections: List<CircleCourseSections>? = null
}
