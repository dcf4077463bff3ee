package com.telriro.teacher.base.event

/**
 * 描述：下载事件
 */
data class DownloadEvent(
    var state: Int = 0,
    var fileType: String = "",
    var fileId: String = "",//文件id
    var progress: Float = 0f,//下载进度
    var filePath: String? = null
) : BaseEvent()
