/*
 * Jackson-mapped attachment with code, display name and path; it is Serializable, so a RoomBean
 * holding a list of these can be serialized too.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * 直播间附件
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class Attachment : Serializable {
    var bizCode: String? = null
    var documentName: String? = null
    var documentPath: String? = null
}
