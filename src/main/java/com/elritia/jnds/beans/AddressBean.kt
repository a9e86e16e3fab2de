/*
 * Models a region node read from JSON, skipping unknown keys, and sorts it into a level by the
 * zeros in its id, so children can be matched to parents by shared id prefix.
 */
package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class AddressBean {
    var id: String? = null//id
    var name: String? = null//名称
    var childList: ArrayList<AddressBean> = ArrayList()

    /**
     * For id 110105, level 1 gives 11, level 2 gives 1101, and any other level gives the whole id.
     */
    fun getLevelId(level: Int): String? {
        return when (level) {
            1 -> id?.substring(0, 2)
            2 -> id?.substring(0, 4)
            else -> id
        }
    }

    fun isLevel1() = id?.endsWith("0000") == true

    fun isLevel2() = id?.endsWith("0000") != true && id?.endsWith("00") == true

    fun isLevel3() = id?.contains("00") != true

    fun isChildOfV1(level1: AddressBean) = level1.getLevelId(1) == getLevelId(1)

    fun isChildOfV2(level1: AddressBean) = level1.getLevelId(2) == getLevelId(2)
}
