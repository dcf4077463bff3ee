package app.export

/** The time of the last tap, shared by every screen's 800 ms guard against repeated taps. */
object ClickGuard {
    @JvmField
    var lastClickTime: Long = 0
}
