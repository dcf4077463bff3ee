package action

/** 一段延后执行的刷新，即 [Runnable]。 */
typealias DataCallback = Runnable
