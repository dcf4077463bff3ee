package titlebar

import android.view.View
import app.helpers.SchedulerUtil
import app.rx.ApiServiceHolder
import app.util2.buildSignedForm
import app.util2.getMapList
import app.util2.getValueOrDefault
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.ui.eduResource.activity.EducationResourcesDescActivity
import com.tencent.mmkv.MMKV
import popup.CustomPopupWindow
import request.RequestParams

/**
 * 资源包标题栏右侧的筛选按钮：弹出资源类型列表（第一行为全部类型），
 * 选中后按该类型重新查询当前文件夹。类型列表在第一次点击时请求。
 */
class TitleRightClickListener(val activity: EducationResourcesDescActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        val popup = activity.popupWindow
        if (popup != null) {
            popup.showAsDropDown(v)
            return
        }
        val params = RequestParams(null).apply {
            put("token", MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", ""))
        }
        ApiServiceHolder.service.getTypeList(params.buildSignedForm())
            .compose(SchedulerUtil.ioToMain())
            .subscribe({ result ->
                if (result.code != "0000") {
                    ToastUtils.showShort(result.message)
                    return@subscribe
                }
                // 空类型表示全部类型
                val types = result.getMapList()
                val ids = listOf("") + types.map { it.getValueOrDefault("id", "") }
                val names = listOf("全部") + types.map { it.getValueOrDefault("name", "") }
                if (activity.isFinishing) return@subscribe
                activity.popupWindow = CustomPopupWindow(activity, names) { index ->
                    activity.updateSearchWord(ids[index], false)
                }.also { it.showAsDropDown(v) }
            }, {
                ToastUtils.showShort("获取资源类型失败!")
            })
    }
}
