/*
 * Extends BaseView with a RequestParams handler and one receiving a map of lists.
 */
package app.base.listener

import app.presenter2.BaseView
import model.RequestParams

interface StatsCallback : BaseView {

    fun onPrepare(params: RequestParams)

    fun onSync(data: HashMap<String, List<Any>>)
}
