/*
 * Shows a promo code card, captures it as an image file, and lets the user share or save that
 * image. initViews fills in the card, and initData posts TaskRunnable on the card view so the
 * capture runs after layout. adapter can be set later to fill the three-column channel grid.
 * openLesson copies the stored image into the album on an io thread, and its subscription is kept
 * in disposable.
 */
package app.lesson

import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.consumer.SwitchConsumer
import app.dialog.ClickListener
import app.export.StoragePaths
import app.filter.BasePopup
import app.helpers.SchedulerUtil
import app.popup.LessonDismissHandler
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import com.telriro.teacher.ui.promoCode.adapter.SharePromoCodeAdapter
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import util.task.TaskRunnable

/**
 * 推广优惠码的分享弹窗：先显示优惠码卡片（规则标题、规则内容、有效期、优惠码），
 * 布局完成后由 TaskRunnable 把卡片截成图片存到 StoragePaths.sharePromoCodePath，
 * ShareResultConsumer 再显示这张图片和分享渠道列表（[adapter]）。
 * 渠道中的“保存到手机”把图片存入相册（[openLesson]）。
 */
class LessonPopup(
    activity: Activity,
    private val ruleTitle: String,
    private val ruleContent: String,
    private val validPeriod: String,
    private val promoCode: String
) : BasePopup(activity) {

    /** 弹窗视图的 holder，initViews 之后可用 */
    var viewHolder: BaseViewHolder? = null

    /** 截图与保存相册的订阅，弹窗关闭时取消 */
    var disposable: Disposable? = null

    /** 分享渠道列表的 adapter；赋值时挂到渠道列表上 */
    var adapter: SharePromoCodeAdapter? = null
        set(value) {
            // When the views already exist, the grid is bound at once. If set before initViews,
            // the value is only stored and the grid is not configured.
            field = value
            viewHolder?.getViewOrNull<RecyclerView>(R.id.rcv_share)?.let {
                it.layoutManager = GridLayoutManager(context, 3)
                it.adapter = value
            }
        }

    /**
     * Runs after the fields above are initialized. So initViews sees the rule texts, and the
     * viewHolder it stores is not reset to null by a later field initializer.
     */
    init {
        initPopup()
    }

    override fun getLayoutId(): Int = R.layout.popup_share_promo_code

    override fun initViews(rootView: View?) {
        // A null root leaves viewHolder unset, and every later lookup in this class then does
        // nothing.
        if (rootView != null) {
            viewHolder = BaseViewHolder(rootView)
        }
        viewHolder?.run {
            getViewOrNull<TextView>(R.id.tv_share_rule_title)?.text = ruleTitle
            getViewOrNull<TextView>(R.id.tv_share_rule_content)?.text = ruleContent
            getViewOrNull<TextView>(R.id.tv_share_valid_period)?.text = validPeriod
            getViewOrNull<TextView>(R.id.tv_share_promo_code)?.text = promoCode
        }
    }

    /** 铺满整个窗口 */
    override fun onPostInit() {
        height = ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun initListeners() {
        viewHolder?.getViewOrNull<View>(R.id.shareActionClickCloseTv)?.setOnClickListener(ClickListener(this))
        setOnDismissListener(LessonDismissHandler(this))
    }

    /** 卡片布局完成后再截图 */
    override fun initData() {
        viewHolder?.getViewOrNull<View>(R.id.shareLayout)?.post(TaskRunnable(this))
    }

    /** 点击关闭 */
    fun onCancelClick() {
        dismiss()
    }

    /**
     * 把已保存的优惠码图片存入相册：成功后由 SwitchConsumer 提示并关闭弹窗，失败时提示。
     */
    fun openLesson() {
        // A missing file makes decodeFile return null, and the non-null Bitmap declaration turns
        // that into an exception inside the callable. A null from save2Album becomes an error too,
        // so both failures reach the toast instead of SwitchConsumer.
        disposable = Observable.fromCallable {
            val bitmap: Bitmap = BitmapFactory.decodeFile(StoragePaths.sharePromoCodePath)
            ImageUtils.save2Album(bitmap, Bitmap.CompressFormat.PNG) ?: throw IllegalStateException("save2Album")
        }
            .compose(SchedulerUtil.ioToMain())
            .subscribe(SwitchConsumer(this)) { ToastUtils.showShort("保存失败!") }
    }
}
