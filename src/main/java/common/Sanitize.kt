package common

/**
 * 把地址等文本变成可作文件名的文本：字母、数字、点、下划线和减号以外的字符都换成下划线；null 为空文本。
 * 同一文本总得到同一文件名。
 */
fun String?.sanitize(): String = (this ?: "").replace(Regex("[^A-Za-z0-9._-]"), "_")
