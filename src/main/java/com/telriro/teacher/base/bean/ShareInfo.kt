package com.telriro.teacher.base.bean

/**
 * 统一分享信息
 */
data class ShareInfo(var title: String, var link: String, var text: String, var imageUrl: String)
