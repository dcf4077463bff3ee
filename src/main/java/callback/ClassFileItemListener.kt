/*
 * Routes child-view clicks in the class file list to the owning screen, passing it the tapped view
 * and the row position.
 */
package callback

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.telriro.teacher.R
import com.telriro.teacher.ui.classManager.activity.BaseClassFileActivity

/**
 * 班级文件列表中的点击：点文件一行预览文件，点“更多”打开操作菜单
 */
class ClassFileItemListener(private val activity: BaseClassFileActivity) : OnItemChildClickListener {

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Clicks on any other child id fall through and are ignored.
        when (view.id) {
            R.id.llMainLayout -> activity.previewFile(view, position)
            R.id.vMoreTask -> activity.showFileActionMenu(view, position)
        }
    }
}
