package app.presenter2

/**
 * [BaseView] calls with their default load status (LoadStatus.OPERATE), for callers that pass
 * the view.
 */
object ViewDefaults {

    /** Ends the operation loading state. */
    @JvmStatic
    fun hideLoading(view: BaseView) = view.setLoadStatus()

    /** Shows the operation loading state with msg. */
    @JvmStatic
    fun showLoading(view: BaseView, msg: String?) = view.showLoading(msg)
}
