/*
 * Listens to the study report popup for the module selector. Clicking a different module stores it
 * on the fragment, refreshes the labels and reloads data. onSelectAllChanged reshapes the
 * rtv_module background's corners.
 */
package report.ui

import app.popup.StudyReportPopup
import app.util2.getDimenPixelSize
import com.telriro.teacher.R
import com.telriro.teacher.ui.classManager.fragment.BaseStudyReportFragment
import com.telriro.teacher.view.customView.RTextView

class ReportModuleListener(val fragment: BaseStudyReportFragment) : StudyReportPopup.ReportActionListener {
    override fun onModuleClicked(module: Map<String, Any>, position: Int) {
        // Maps compare by content, so picking a module equal to the current one skips the label
        // update and reload.
        if (fragment.selectedModule != module) {
            fragment.selectedModule = module
            fragment.updateTypeAndModuleLabels()
            fragment.refreshData()
        }
    }

    override fun onSelectAllChanged(isSelected: Boolean) {
        // Returns early when the fragment has no context, leaving the view untouched.
        val context = fragment.getContext() ?: return
        val dim = getDimenPixelSize(context, R.dimen.dp_16)
        val rtvModule = fragment.findCachedView(R.id.rtv_module) as RTextView?
        rtvModule?.let {
            // Left corners always get dp_16; the right ones get 0 when selected, e.g. 16 left and
            // 0 right, and dp_16 otherwise.
            val topEnd = if (isSelected) 0f else dim
            val bottomEnd = if (isSelected) 0f else dim
            it.radius = -1.0f
            it.topLeftRadius = dim
            it.bottomLeftRadius = dim
            it.topRightRadius = topEnd
            it.bottomRightRadius = bottomEnd
            it.updateBackground()
        }
    }
}
