/*
 * Used as a lambda for the format filter: the chosen item's id becomes the resource screen's
 * search word.
 */
package app.eduResource

import com.telriro.teacher.base.bean.SelectItemBean
import com.telriro.teacher.ui.eduResource.activity.EducationResourcesDescActivity

/**
 * 资源包的文件格式筛选：按选中的格式重新查询当前文件夹（空格式为全部文件）
 */
class ResourceFilterListener(private val activity: EducationResourcesDescActivity) : (SelectItemBean) -> Unit {

    override fun invoke(item: SelectItemBean) {
        activity.updateSearchWord(item.id, false)
    }
}
