package n1

/** The same class as [com.blankj.utilcode.util.FileUtils]. */
typealias FileUtils = com.blankj.utilcode.util.FileUtils
