package com.telriro.teacher.utils.okhttp.callback

/** A download into a file: the same callback as [FileCallBack]. */
typealias MyFileCallBack = FileCallBack
