/*
 * A single View.OnClickListener shared by many screens, where the constructor overload fixes both
 * the target object and an integer index. onClick switches on that index, casts target back with
 * as? to the type the overload accepted, and runs that screen's action. Actions include a camera
 * permission prompt, hiding a large picture, switching and refreshing a report pager, opening
 * cached popups, toggling select-all, going back, dismissing dialogs and setting video speed. A
 * target that does not match its index's type makes the click do nothing.
 */
package app.helpers

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.lzy.imagepicker.adapter.ImageRecyclerAdapter
import com.lzy.imagepicker.ui.ImageBaseActivity
import com.telriro.teacher.R
import com.telriro.teacher.base.bean.SelectItemBean
import com.telriro.teacher.ui.classManager.activity.ClassPhotosMainActivity
import com.telriro.teacher.ui.classManager.activity.ClassStudyReportActivity
import com.telriro.teacher.ui.classManager.fragment.BaseStudyReportFragment
import com.telriro.teacher.ui.classManager.fragment.StudentStudyReportCustomFragment
import com.telriro.teacher.ui.eduResource.activity.EducationResourcesDescActivity
import com.telriro.teacher.view.customView.CustomViewPager
import com.telriro.teacher.view.customView.TitleBackView
import com.telriro.teacher.view.dialog.DoubleShowToastDialog
import com.telriro.teacher.view.dialog.UserAgreementTipsDialog
import com.xiao.nicevideoplayer.TxVideoPlayerController
import app.dialog3.DoubleChoiceDialog
import app.export.SelectModeBar
import app.filter.ListSelectPopup
import app.popup.StudyReportPopup
import app.popup.TimeRangePopup
import app.util2.getValueOrDefault
import app.util2.setVisible
import app.eduResource.ResourceFilterListener
import report.ui.ReportModuleListener

// One click listener shared by several screens; index selects the action for target.
class ClickDispatcher private constructor(@JvmField val target: Any?, @JvmField val index: Int) : View.OnClickListener {

    /**
     * Indexes do not follow constructor order: SelectModeBar gets 7 and TimeRangePopup, declared
     * last, gets 5.
     */
    constructor(target: SelectModeBar<*>) : this(target, 7)

    constructor(target: ImageRecyclerAdapter.CameraViewHolder) : this(target, 0)

    constructor(target: ClassPhotosMainActivity) : this(target, 1)

    constructor(target: ClassStudyReportActivity) : this(target, 2)

    constructor(target: BaseStudyReportFragment) : this(target, 3)

    constructor(target: StudentStudyReportCustomFragment) : this(target, 4)

    constructor(target: EducationResourcesDescActivity) : this(target, 6)

    constructor(target: TitleBackView) : this(target, 8)

    constructor(target: DoubleShowToastDialog) : this(target, 9)

    constructor(target: UserAgreementTipsDialog) : this(target, 10)

    constructor(target: TxVideoPlayerController) : this(target, 11)

    constructor(target: TimeRangePopup) : this(target, 5)

    /**
     * Indexes 0 to 10 have their own branches, so index 11 (TxVideoPlayerController) is only
     * reached through else.
     */
    override fun onClick(view: View) {
        when (index) {
      0 -> {
        (target as? ImageRecyclerAdapter.CameraViewHolder)?.let {
            // Ask before requesting the camera permission; take a picture once it is granted
            if (!(it.adapter.mActivity as ImageBaseActivity).checkPermission(Manifest.permission.CAMERA)) {
                // Without the camera permission, a two-button dialog built around the holder is
                // shown, and no picture is taken on this click.
                DoubleChoiceDialog.showDoubleChoice(
                    it.adapter.mActivity,
                    "权限申请告知",
                    "申请相机权限，用于拍照获取图片完成对应功能!",
                    "不同意",
                    "同意",
                    ActionClickListener(it),
                    DispatchClickListener(it),
                    false
                )
            } else {
                val adapter = it.adapter
                // 1001 is the request code handed to takePicture, so the code that handles the
                // capture result must check for the same value.
                adapter.imagePicker.takePicture(
                    adapter.mActivity,
                    1001
                )
            }
        }
    }
      1 -> {
        (target as? ClassPhotosMainActivity)?.let {
            // 隐藏大图
            setVisible(it.findCachedViewById(R.id.fl_big_pic) as FrameLayout, false)
        }
    }
      2 -> {
        (target as? ClassStudyReportActivity)?.let {
            // Both branches end with refreshCurrentReport, so the report on page 2 is refreshed
            // whether the pager was already on page 2 or was just moved there.
            if ((it.findCachedViewById(R.id.vp) as CustomViewPager).currentItem == 2) {
                // 刷新
                it.refreshCurrentReport()
            } else {
                (it.findCachedViewById(R.id.vp) as CustomViewPager).currentItem = 2
                it.refreshCurrentReport()
            }
        }
    }
      3 -> {
        (target as? BaseStudyReportFragment)?.let {
            // The entry "models" in selectedType must be a List, and context must be present, or
            // the click is ignored.
            if (it.context != null
                && it.selectedType != null
                && it.selectedType?.get("models") is List<*>
            ) {
                if (it.reportRequest == null) {
                    // The popup is built on the first click and kept in reportRequest, so later
                    // clicks reuse it.
                    it.reportRequest = StudyReportPopup(
                        it.requireContext(),
                        it.selectedType?.get("models") as ArrayList<Map<String, Any>>,
                        ReportModuleListener(it)
                    )
                } else {
                    // != compares list contents through equals, so the modules are replaced and
                    // the adapter notified only when the contents differ.
                    if (it.selectedType?.get("models") as ArrayList<Map<String, Any>> != it.reportRequest!!.modules) {
                        it.reportRequest!!.modules =
                            it.selectedType?.get("models") as ArrayList<Map<String, Any>>
                        it.reportRequest!!.adapter?.notifyDataSetChanged()
                    }
                }
                // A popup that is already showing is dismissed first, so showAsDropDown can anchor
                // it again under the clicked view.
                if (it.reportRequest!!.isShowing) {
                    it.reportRequest?.dismiss()
                }
                it.reportRequest?.showAsDropDown(view)
                // onSelectAllChanged(true) runs on every opening, after the popup is shown.
                it.reportRequest?.listener?.onSelectAllChanged(true)
            }
        }
    }
      4 -> {
        (target as? StudentStudyReportCustomFragment)?.let {
            it.showDatePicker()
        }
    }
      5 -> {
        (target as? TimeRangePopup)?.let {
          // Clicking an already selected view does nothing; otherwise this view takes the
          // selection from startTimeView, selectingStart turns false and the wheels are refilled.
          if (!view.isSelected) {
            view.isSelected = true
            it.startTimeView?.isSelected = false
            it.selectingStart = false
            it.populateWheels()
          }
        }
    }
      6 -> {
        (target as? EducationResourcesDescActivity)?.let {

                // The format list of seven entries, the last with an empty value, is built only
                // once, together with the popup.
                if (it.popupWindow==null){
                    val selectList= mutableListOf(
                        SelectItemBean("word文件","word"),
                        SelectItemBean("excel文件","excel"),
                        SelectItemBean("ppt文件","ppt"),
                        SelectItemBean("音频文件","mp3"),
                        SelectItemBean("视频文件","mp4"),
                        SelectItemBean("压缩包文件","zip"),
                        SelectItemBean("全部文件",""),
                    )
                    it.popupWindow = ListSelectPopup(
                        it,
                        "请选择文件格式",
                        selectList,
                        ResourceFilterListener(
                            it
                        )
                    )
                }
                // The popup is shown at the bottom of ll_fragment_parent only when it is not
                // already on screen, so repeated clicks do not stack it.
                if (it.popupWindow != null && !it.popupWindow!!.isShowing) {
                    it.popupWindow!!.showAtBottom(it.findCachedViewById(R.id.ll_fragment_parent) as FrameLayout)
                }

        }
    }
      // Items are maps: the check reads "isCheck" with a default of false, and the writes below
      // require HashMap.
      7 -> {
        (target as? SelectModeBar<*>)?.let {
            // 判断一下如果当前是全选，就执行取消全选
            val isSelectAll = it.adapter!!.data.all {
                (it as Map<String, Any>).getValueOrDefault("isCheck", false)
            }
            // all() is true for an empty list, so empty data takes the clearing branch, which
            // changes no item but still notifies and updates.
            if (isSelectAll) {
                // 取消全选
                it.adapter!!.data.forEach {
                    (it as HashMap<String, Any>)["isCheck"] = false
                }
                // A range from 0 to itemCount redraws every row, so each checkbox shows the new
                // state.
                it.adapter!!.notifyItemRangeChanged(0, it.adapter!!.itemCount)
            } else {
                // 全选
                it.adapter!!.data.forEach {
                    (it as HashMap<String, Any>)["isCheck"] = true
                }
                it.adapter!!.notifyItemRangeChanged(0, it.adapter!!.itemCount)
            }
            // The save state is recalculated after either branch, because the checked items have
            // just changed.
            it.updateSaveEnabled()
        }
    }
      // The view's context must be an Activity for this cast to succeed.
      8 -> {
        (target as? TitleBackView)?.let {
            (it.context as Activity).onBackPressed()
        }
    }
      9 -> {
          (target as? DoubleShowToastDialog)?.let {
              // The dialog is dismissed before cancelCallback runs, and the callback is skipped
              // when it is null.
              it.dismiss()
              it.cancelCallback?.invoke()
          }
      }
      10 -> {
        (target as? UserAgreementTipsDialog)?.let {
          it.dismiss()
          // Runs after dismissal and only if a listener is set.
          it.listener?.onClick("")

        }
      }
      else -> {
        (target as? TxVideoPlayerController)?.let {
          // The speed is always 1.75, and the clicked view must be a TextView because its text is
          // passed along with the speed.
          it.setSpeed(1.75f,(view as TextView).text.toString())
        }
        }
    }
  }
}
