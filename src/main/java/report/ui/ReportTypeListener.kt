/*
 * Listens to the study report popup for the type selector. Choosing a different type stores it,
 * and its "models" list supplies the new module. The labels are then updated and the data
 * reloaded. onSelectAllChanged reshapes the rtv_type background's corners.
 */
package report.ui

import app.popup.StudyReportPopup
import app.util2.getDimenPixelSize
import com.telriro.teacher.R
import com.telriro.teacher.ui.classManager.fragment.BaseStudyReportFragment
import com.telriro.teacher.view.customView.RTextView

class ReportTypeListener(val fragment: BaseStudyReportFragment) : StudyReportPopup.ReportActionListener {
    override fun onModuleClicked(module: Map<String, Any>, position: Int) {
        // Maps compare by content, so an equal type changes nothing and triggers no reload.
        if (fragment.selectedType != module) {
            fragment.selectedType = module
            val list = module["models"]
            // Only a non-empty list resets the module to its first entry; a missing, non-list or
            // empty "models" leaves selectedModule as it was.
            if (list is List<*>) {
                if (list.isNotEmpty()) {
                    fragment.selectedModule = list[0] as Map<String, Any>
                }
            }
            // Runs after both selections are set so the labels show the new type and module
            // together.
            fragment.updateTypeAndModuleLabels()
            fragment.refreshData()
        }
    }

    override fun onSelectAllChanged(isSelected: Boolean) {
        val context = fragment.getContext() ?: return
        val dim = getDimenPixelSize(context, R.dimen.dp_16)
        val rtvType = fragment.findCachedView(R.id.rtv_type) as RTextView?
        rtvType?.let {
            // When selected, the right corners go square (0) while the left keep dp_16; otherwise
            // all four use dp_16.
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
