package com.elritia.jnds.beans

/**
 * 工种分页
 */
class PageWorkTypeBean : PageBase<WorkType2Bean>()
