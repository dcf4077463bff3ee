/*
 * Reports an ItemPresenter outcome using the status given at construction. Kind 0 treats the value
 * as RequestParams, sets the status and calls onRefresh. Any other kind treats it as a Throwable
 * and shows the mapped message with that status.
 */
package app.loader

import io.reactivex.functions.Consumer as b_2
import com.telriro.teacher.base.bean.LoadStatus
import app.error.ErrorMapper
import app.data.RequestParams

class ItemStatusConsumer(private val owner: ItemPresenter, private val status: LoadStatus, private val kind: Int) : b_2<Any?> {
    override fun accept(it: Any?) {
        when (kind) {
            0 -> {
                val params = it as RequestParams
                owner.view?.apply {
                    setLoadStatus(status)
                    onRefresh(params)
                }
            }
            else -> {
                val err = it as Throwable
                owner.view?.apply {
                    setLoadStatus(status)
                    showMessage(ErrorMapper.map(err), ErrorMapper.code, status)
                }
            }
        }
    }
}
