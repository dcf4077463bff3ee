package util

/** The same class as [com.blankj.utilcode.util.FragmentUtils]. */
typealias FragmentUtils = com.blankj.utilcode.util.FragmentUtils
