/*
 * Shows a popup list of modules in a RecyclerView and reports picks through a nested listener
 * interface. Construction triggers the base popup setup, and the overridden hooks look up the list
 * view, set width, animation and dismiss handling, and bind the module list. Calling initData
 * again reuses the existing adapter and only swaps in the current modules, so reassigning modules
 * and then calling initData refreshes the list.
 */
package app.popup

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.classmanager.callback.ViewEventListener
import app.filter.BasePopup
import app.util2.getDimenPixelSize
import com.telriro.teacher.R
import com.telriro.teacher.ui.classManager.adapter.StudyReportModuleAdapter

class StudyReportPopup(context: Context,
                       var modules: ArrayList<Map<String, Any>>?,
                       var listener: ReportActionListener?
) : BasePopup(context) {

    interface ReportActionListener {
        fun onSelectAllChanged(selected: Boolean)
        fun onModuleClicked(module: Map<String, Any>, position: Int)
    }

    var adapter: StudyReportModuleAdapter? = null
    var recyclerView: RecyclerView? = null

    init {
        initPopup()
    }

    override fun onPostInit() {
        width = context.getDimenPixelSize(R.dimen.dp_85)
        setAnimationStyle(R.style.search_popup_anim)
        setOnDismissListener(TimeRangeDismissHandler(this))
    }

    override fun getLayoutId(): Int = R.layout.item_import_time_header
    override fun initListeners() = Unit

    override fun initViews(view: View?) {
        recyclerView = view?.findViewById(R.id.rv)
    }

    /**
     * Only the first call builds the adapter, wires item clicks and attaches the layout manager.
     * Later calls push modules into that same adapter, so the RecyclerView is not set up twice.
     */
    override fun initData() {
        if (adapter == null) {
            adapter = StudyReportModuleAdapter(modules).apply {
                setOnItemClickListener(ViewEventListener(this@StudyReportPopup))
            }
            recyclerView?.layoutManager = LinearLayoutManager(context)
            recyclerView?.adapter = adapter
        } else adapter?.setList(modules)
    }

    companion object {
        const val NONE = 0
    }
}
