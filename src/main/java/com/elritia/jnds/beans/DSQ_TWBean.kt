/*
 * Jackson-mapped question with its attached files and the reply nested as CircleAnswer; PageDsqTw
 * pages these.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 圈子提问
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class DSQ_TWBean {
    var id: String? = null
    var bizCode: String? = null
    var studentName: String? = null
    var studentIcon: String? = null
    var masterIcon: String? = null
    var createTime: String? = null
    var questionsContent: String? = null

    //点赞状态 "true"/"false"
    var praiseStatus: String? = null
    /**
     * Defaults to 0 when the JSON omits the count.
     */
    var praiseCount: Int = 0

    /**
     * Stays null when the key is absent.
     */
    var resStoreFiles: List<ResStoreFile>? = null
    var bizCircleAnswers: CircleAnswer? = null

    /**
     * 提问附带的图片或视频
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ResStoreFile {
        var fileStorePath: String? = null
    }

    /**
     * 老师的回复，id 大于 0 表示已回复
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class CircleAnswer {
        /**
         * A missing id stays null, so it needs a null check before the greater-than-0 test.
         */
        var id: Int? = null

        //0 文字，1 语音
        var answerType: Int = 0
        var answerContent: String? = null
    }
}
