package util

/** The same class as [com.blankj.utilcode.util.ClipboardUtils]. */
typealias ClipboardUtils = com.blankj.utilcode.util.ClipboardUtils
