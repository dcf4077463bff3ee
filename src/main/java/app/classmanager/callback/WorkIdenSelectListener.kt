/*
 * Stores the picked option as "workIden" on the adapter item at position, as one less than the
 * picked index, so index 0 becomes -1. It then refreshes that row and rechecks whether submitting
 * is allowed.
 */
package app.classmanager.callback

import app.callback.OnStringIntListener
import com.telriro.teacher.ui.classManager.activity.AddAbsenceMakeUpRecordActivity2

class WorkIdenSelectListener(
    private val activity: AddAbsenceMakeUpRecordActivity2,
    private val position: Int
) : OnStringIntListener {

    override fun onResult(label: String?, i: Int) {
        val adapter = activity.adapter
        val dataMap = adapter?.getItem(position) as HashMap<String, Any>?
        if (dataMap != null) {
            dataMap.put("workIden", i - 1)
        }
        if (adapter != null) {
            // The refresh index counts a header row, so with a header the item at position 2 is
            // refreshed as adapter row 3.
            adapter.notifyItemChanged((if (adapter.hasHeaderLayout()) 1 else 0) + position)
        }
        activity.updateSubmitEnabled()
    }
}
