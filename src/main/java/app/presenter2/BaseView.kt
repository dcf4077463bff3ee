package app.presenter2

import com.telriro.teacher.base.bean.LoadStatus

/**
 * Each status parameter defaults to LoadStatus.OPERATE. Passing null explicitly overrides that
 * default.
 */
interface BaseView {
    /**
     * 显示通用加载提示，比如 Toast 或者 ProgressBar 等
     */
    fun showMessage(
        msg: String,
        clear: Int,
        loadStatus: LoadStatus? = LoadStatus.OPERATE
    )

    /**
     * 显示提示
     *
     * @param msg           提示文字
     * @param loadingStatus 加载状态
     */
    fun showLoading(
        msg: String? = null,
        loadingStatus: LoadStatus? = LoadStatus.OPERATE
    )

    /**
     * 设置当前的加载状态
     */
    fun setLoadStatus(
        loadingStatus: LoadStatus? = LoadStatus.OPERATE
    )
}
