/*
 * A titled popup that lists SelectItemBean entries in a RecyclerView. Item clicks go to a
 * MultiClickListener built with this popup, and the close button dismisses it.
 */
package app.filter

import android.content.Context
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.popup.PickerDismissHandler
import app.ui.listener.MultiClickListener
import com.telriro.teacher.R
import com.telriro.teacher.base.adapter.PopupWindListItemSelectAdapter
import com.telriro.teacher.base.bean.SelectItemBean

class ListSelectPopup(
    context: Context,
    val title: String,
    var dataList: MutableList<SelectItemBean>,
    val onSelected: (SelectItemBean) -> Unit,
) : BasePopup(context) {
    /**
     * These are declared above the init block, so their null initializers run before initPopup
     * fills them; if they were moved below it, the initializers would wipe the values.
     */
    var recyclerView: RecyclerView? = null
    var adapter: PopupWindListItemSelectAdapter? = null

    init {
        initPopup()
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun getLayoutId(): Int = R.layout.popuwind_common_list_select

    override fun initViews(rootView: View?) {
        recyclerView = rootView?.findViewById(R.id.rcv)
        popupView?.findViewById<TextView>(com.tencent.qcloud.tuikit.tuichat.R.id.tv_title)?.text = title
    }

    override fun initData() {
        // The first run builds the adapter and binds it to the list; any later call only swaps in
        // the current dataList.
        if (adapter == null) {
            adapter = PopupWindListItemSelectAdapter(dataList).apply {
                setOnItemClickListener(MultiClickListener(this@ListSelectPopup))
            }

            recyclerView?.layoutManager = LinearLayoutManager(context)
            recyclerView?.setHasFixedSize(true)
            recyclerView?.adapter = adapter
        } else {
            adapter!!.setList(dataList)
        }
    }

    override fun initListeners() {
        setOnDismissListener(PickerDismissHandler(this))
        // PopupWindow::dismiss matches the PopupWindow.() -> Unit block that setClickListener
        // expects.
        setClickListener(R.id.tv_close, PopupWindow::dismiss)
    }
}
