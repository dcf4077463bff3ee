/*
 * Both kinds expect RequestParams from a PagePresenter stream and do nothing while view is null.
 * Kind 0 sets the LAYOUT status and calls onRetry. Any other kind calls setLoadStatus with no
 * argument, then onHide.
 */
package app.loader

import app.data.RequestParams
import io.reactivex.functions.Consumer as b_2
import com.telriro.teacher.base.bean.LoadStatus

class LayoutConsumer(private val owner: PagePresenter, private val kind: Int) : b_2<Any?> {
    override fun accept(it: Any?) {
        when (kind) {
            0 -> {
                val params = it as RequestParams
                owner.view?.apply {
                    setLoadStatus(LoadStatus.LAYOUT)
                    onRetry(params)
                }
            }
            else -> {
                val params = it as RequestParams
                owner.view?.apply {
                    setLoadStatus()
                    onHide(params)
                }
            }
        }
    }
}
