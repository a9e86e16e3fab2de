/*
 * Jackson-mapped upload reply; fileSize is a Long and is 0 when absent.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 文件上传结果
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class UploadResult {
    var filePath: String? = null
    var fileSize: Long = 0
}
