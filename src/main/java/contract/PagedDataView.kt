package contract

import app.presenter2.BaseView
import com.telriro.teacher.base.bean.LoadStatus
import request.RequestParams

/**
 * 教学资源界面的视图：请求结果交给 [submit] 或 [submitPage]（由发出请求的界面决定）
 */
interface PagedDataView : BaseView {

    /** 请求结果 */
    fun submit(data: RequestParams)

    /** 分页（类型列表）的请求结果 */
    fun submitPage(data: RequestParams)

    /**
     * 请求失败：结束布局的加载状态，随后由 presenter 显示错误
     */
    fun showErrorLayout() {
        setLoadStatus(LoadStatus.LAYOUT)
    }
}
