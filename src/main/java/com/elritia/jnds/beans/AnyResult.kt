package com.elritia.jnds.beans

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 只关心成败和提示信息的返回结果
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class AnyResult : BaseResult<Any>()
