package screen

/** The same class as [com.blankj.utilcode.util.ScreenUtils]. */
typealias ScreenUtils = com.blankj.utilcode.util.ScreenUtils
