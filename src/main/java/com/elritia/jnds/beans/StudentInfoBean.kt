/*
 * Holds a student's profile as read from JSON: identity document, contact, personal, regional and
 * certificate fields. Each one is a nullable string that stays null when absent, and unknown JSON
 * fields are ignored.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 学生信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class StudentInfoBean {
    var cardCode: String? = null
    var certificatesCode: String? = null
    var certificatesType: String? = null
    /**
     * Each image field here has a separate Url field, and nothing in the class fills one from the
     * other.
     */
    var backCardPoster: String? = null
    var backCardPosterUrl: String? = null
    var frontCardPoster: String? = null
    var frontCardPosterUrl: String? = null
    var studentCode: String? = null
    var userCode: String? = null
    var auditStatus: String? = null

    var userMobile: String? = null
    var userName: String? = null
    var userEmail: String? = null
    var userAddress: String? = null
    var userPhone: String? = null
    var userSex: String? = null

    var nickName: String? = null

    //民族
    var userNation: String? = null
    /**
     * The birth date is a plain string; no format is parsed or checked here.
     */
    var userBirth: String? = null
    var userIcon: String? = null
    var userIconUrl: String? = null
    var userDegree: String? = null
    var jiguan: String? = null
    var politicalAppearance: String? = null
    var locationRegistration: String? = null
    var personnelType: String? = null
    var majorStudy: String? = null

    //学生编号
    var studentNumber: String? = null

    //省
    var province: String? = null

    /**
     * The code field and the name field are set separately, so neither is derived from the other.
     */
    var provinceName: String? = null

    //市
    var city: String? = null

    //城市
    var cityName: String? = null

    //区域
    var district: String? = null
    var districtName: String? = null

    /**
     * Flags such as this one and auditStatus are strings, so checks must compare text.
     */
    var isCertification: String? = null
    var ercunPhotos: String? = null
    var ercunPhotosUrl: String? = null

    /**
     * These names are separate from the province, city and district names above, so the two sets
     * can differ.
     */
    var addrProvinceName: String? = null
    var addrCityName: String? = null
    var addrDistrictName: String? = null
    var vocationalAbility: String? = null
    var vocationalAbilityUrl: String? = null
    var archivesCardholders: String? = null
    var archivesCardholdersImg: String? = null
    var archivesCardholdersImgUrl: String? = null
    var employmentStatus: String? = null

    //创业项目url
    var entrepreneurshipImgUrl: String? = null
}
