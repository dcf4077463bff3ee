/*
 * Turns one result value into view updates for whichever presenter built this consumer, so a
 * single ActionConsumer class serves many screens. Each secondary constructor pins a fixed kind
 * number to its presenter. accept switches on that kind, casts target back to the matching type,
 * and casts the incoming value to what that kind expects: a Throwable for the error kinds, a List
 * for kind 26, and nothing for kind 27. Kind 27 is the only kind without a when branch, so it
 * alone reaches the share popup setup after the when. The consumer's two fields never change; the
 * only state it writes elsewhere is the adapter that kind 27 stores on its LessonPopup.
 */
package app.consumer

import android.graphics.Color
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import chat.ChatPresenter
import com.bumptech.glide.Glide
import com.telriro.teacher.R
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.bean.ShareItemInfo
import com.telriro.teacher.ui.promoCode.adapter.SharePromoCodeAdapter
import com.telriro.teacher.view.customView.RTextView
import app.dialog.ViewEventListener
import errors.ErrorMapper
import functions.ActionConsumer
import group.ChangeLordViewModel
import group.ContentEditPresenter
import group.ContentPresenter
import group.GroupAddPresenter
import group.GroupListPresenter
import app.loader.ClassPresenter
import app.loader.CoursePresenter
import app.loader.DataPresenter2
import app.loader.DetailPresenter
import app.loader.ExamPresenter
import app.loader.ExtraPresenter
import app.loader.HistoryPresenter
import app.loader.ItemPresenter
import app.loader.PagePresenter
import app.loader.ReviewPresenter
import app.loader.SubmitPresenter
import app.presenter.ConfigPresenter as MainItemsPresenter
import com.telriro.teacher.mvp.user.model.bean.MainItemInfo
import app.lesson.LessonPopup
import app.quiz.bank.QuestionPresenter
import presenter.ConfigPresenter
import presenter.ListPresenter
import presenter.StatsPresenter
import app.request.load.LoadPresenter
import request.RequestPresenter
import app.presenter.ServicePresenter
import app.export.StoragePaths
import app.util2.setVisible
import app.holder2.BasePresent
import com.bumptech.glide.load.engine.DiskCacheStrategy

/**
 * Consumer shared by many presenters: most kinds report a request error to the presenter's view,
 * kind 26 delivers a list of main items and the last kind fills the promo code share popup.
 */
class ShareResultConsumer private constructor(
    @JvmField val kind: Int,
    @JvmField val target: Any
) : ActionConsumer {
    /**
     * Kotlin picks one of these overloads by the compile-time type of the argument, so the kind is
     * fixed when the consumer is built, and accept later relies on it to cast target back safely.
     * The numbers follow no order here, but each value from 0 through 28 is taken by exactly one
     * constructor, so no two presenter types share a branch.
     */
    constructor(presenter: ExamPresenter) : this(11, presenter)
    constructor(presenter: ReviewPresenter) : this(6, presenter)
    constructor(presenter: ChangeLordViewModel) : this(22, presenter)
    constructor(presenter: ContentPresenter) : this(23, presenter)
    constructor(presenter: ClassPresenter) : this(10, presenter)
    constructor(presenter: ReportPresenter) : this(1, presenter)
    constructor(presenter: ContentEditPresenter) : this(25, presenter)
    constructor(presenter: StudyPresenter) : this(0, presenter)
    constructor(presenter: CoursePresenter) : this(5, presenter)
    constructor(presenter: RequestPresenter) : this(20, presenter)
    constructor(presenter: HistoryPresenter) : this(9, presenter)
    constructor(presenter: DetailPresenter) : this(7, presenter)
    constructor(presenter: SubmitPresenter) : this(8, presenter)
    constructor(presenter: GroupAddPresenter) : this(21, presenter)
    constructor(presenter: QuestionPresenter) : this(14, presenter)
    constructor(presenter: StatsPresenter) : this(15, presenter)
    constructor(presenter: DataPresenter2) : this(4, presenter)
    constructor(presenter: ItemPresenter) : this(2, presenter)
    constructor(presenter: GroupListPresenter) : this(24, presenter)
    constructor(presenter: ListPresenter) : this(16, presenter)
    constructor(presenter: ServicePresenter) : this(13, presenter)
    constructor(presenter: PagePresenter) : this(3, presenter)
    constructor(presenter: ConfigPresenter) : this(17, presenter)
    /**
     * Kind 27 has no branch in accept, so a consumer built from a LessonPopup ignores the value it
     * receives and runs the popup setup that follows the when.
     */
    constructor(presenter: LessonPopup) : this(27, presenter)
    constructor(presenter: ExtraPresenter) : this(12, presenter)
    /**
     * MainItemsPresenter is the import alias of app.presenter.ConfigPresenter, which keeps it
     * apart from presenter.ConfigPresenter at kind 17; these two overloads differ only by package.
     */
    constructor(presenter: MainItemsPresenter) : this(26, presenter)
    constructor(presenter: ChatPresenter) : this(18, presenter)
    constructor(presenter: LoadPresenter) : this(19, presenter)
    /** 课程列表：请求失败 */
    constructor(presenter: BasePresent<*, *>) : this(28, presenter)

    /**
     * The caller must pass a Throwable for every error kind and a List for kind 26, or the cast
     * throws ClassCastException. Every branch does nothing when presenter.view is null, so a
     * result that arrives with no view attached is dropped silently.
     */
    override fun accept(value: Any) {
        // The error branches take three shapes. Kinds 0, 3, 6, 12, 14, 15, 18, 19, 20, 21 and 28
        // set LoadStatus.LAYOUT and also pass LAYOUT to showMessage. Kinds 1 and 8 set
        // LoadStatus.OPERATE and call the two-argument showMessage. The rest call setLoadStatus
        // with no argument. For example, a Throwable reaching a SubmitPresenter consumer (kind 8)
        // marks OPERATE, then shows the mapped message with DEFAULT_CODE.
        when (kind) {
            0 -> {
                val presenter = target as StudyPresenter
                val cause = value as Throwable
                // The load status is set before the message is shown, and every error branch keeps
                // this order.
                presenter.view?.let { view ->
                    view.setLoadStatus(LoadStatus.LAYOUT)
                    view.showMessage(ErrorMapper.map(cause), ErrorMapper.DEFAULT_CODE, LoadStatus.LAYOUT)
                }
                // Each branch must return here. A Kotlin when does not fall through between
                // branches, but after it ends control continues below and would cast target to
                // LessonPopup, which throws for any other presenter type.
                return
            }
            1 -> {
                // Unlike kind 0, this branch reports OPERATE rather than LAYOUT and gives
                // showMessage no load status.
                val presenter = target as ReportPresenter
                val cause = value as Throwable
                presenter.view?.let { view ->
                    view.setLoadStatus(LoadStatus.OPERATE)
                    view.showMessage(ErrorMapper.map(cause), ErrorMapper.DEFAULT_CODE)
                }
                return
            }
            2 -> {
                val presenter = target as ItemPresenter
                val cause = value as Throwable
                presenter.view?.let { view ->
                    view.setLoadStatus()
                    view.showMessage(ErrorMapper.map(cause), ErrorMapper.DEFAULT_CODE)
                }
                return
            }
            3 -> {
                val presenter = target as PagePresenter
                val cause = value as Throwable
                presenter.view?.let { view ->
                    view.setLoadStatus(LoadStatus.LAYOUT)
                    view.showMessage(ErrorMapper.map(cause), ErrorMapper.DEFAULT_CODE, LoadStatus.LAYOUT)
                }
                return
            }
            4 -> {
                val presenter = target as DataPresenter2
                val cause = value as Throwable
                presenter.view?.let { view ->
                    view.setLoadStatus()
                    view.showMessage(ErrorMapper.map(cause), ErrorMapper.DEFAULT_CODE)
                }
                return
            }
            5 -> {
                val presenter = target as CoursePresenter
                val cause = value as Throwable
                presenter.view?.let { view ->
                    view.setLoadStatus()
                    view.showMessage(ErrorMapper.map(cause), ErrorMapper.DEFAULT_CODE)
                }
                return
            }
            6 -> {
                val presenter = target as ReviewPresenter
                val cause = value as Throwable
                presenter.view?.let { view ->
                    view.setLoadStatus(LoadStatus.LAYOUT)
                    view.showMessage(ErrorMapper.map(cause), ErrorMapper.DEFAULT_CODE, LoadStatus.LAYOUT)
                }
                return
            }
            7 -> {
                val presenter = target as DetailPresenter
                val cause = value as Throwable
                presenter.view?.let { view ->
                    view.setLoadStatus()
                    view.showMessage(ErrorMapper.map(cause), ErrorMapper.DEFAULT_CODE)
                }
                return
            }
            8 -> {
                val presenter = target as SubmitPresenter
                val cause = value as Throwable
                presenter.view?.let { view ->
                    view.setLoadStatus(LoadStatus.OPERATE)
                    view.showMessage(ErrorMapper.map(cause), ErrorMapper.DEFAULT_CODE)
                }
                return
            }
            9 -> {
                val presenter = target as HistoryPresenter
                val cause = value as Throwable
                presenter.view?.let { view ->
                    view.setLoadStatus()
                    view.showMessage(ErrorMapper.map(cause), ErrorMapper.DEFAULT_CODE)
                }
                return
            }
            10 -> {
                val presenter = target as ClassPresenter
                val cause = value as Throwable
                presenter.view?.let { view ->
                    view.setLoadStatus()
                    view.showMessage(ErrorMapper.map(cause), ErrorMapper.DEFAULT_CODE)
                }
                return
            }
            11 -> {
                val presenter = target as ExamPresenter
                val cause = value as Throwable
                presenter.view?.let { view ->
                    view.setLoadStatus()
                    view.showMessage(ErrorMapper.map(cause), ErrorMapper.DEFAULT_CODE)
                }
                return
            }
            12 -> {
                val presenter = target as ExtraPresenter
                val cause = value as Throwable
                presenter.view?.let { view ->
                    view.setLoadStatus(LoadStatus.LAYOUT)
                    view.showMessage(ErrorMapper.map(cause), ErrorMapper.DEFAULT_CODE, LoadStatus.LAYOUT)
                }
                return
            }
            13 -> {
                val presenter = target as ServicePresenter
                val cause = value as Throwable
                presenter.view?.let { view ->
                    view.setLoadStatus()
                    view.showMessage(ErrorMapper.map(cause), ErrorMapper.DEFAULT_CODE)
                }
                return
            }
            14 -> {
                val presenter = target as QuestionPresenter
                val cause = value as Throwable
                presenter.view?.let { view ->
                    view.setLoadStatus(LoadStatus.LAYOUT)
                    view.showMessage(ErrorMapper.map(cause), ErrorMapper.DEFAULT_CODE, LoadStatus.LAYOUT)
                }
                return
            }
            15 -> {
                val presenter = target as StatsPresenter
                val cause = value as Throwable
                presenter.view?.let { view ->
                    view.setLoadStatus(LoadStatus.LAYOUT)
                    view.showMessage(ErrorMapper.map(cause), ErrorMapper.DEFAULT_CODE, LoadStatus.LAYOUT)
                }
                return
            }
            16 -> {
                val presenter = target as ListPresenter
                val cause = value as Throwable
                presenter.view?.let { view ->
                    view.setLoadStatus()
                    view.showMessage(ErrorMapper.map(cause), ErrorMapper.DEFAULT_CODE)
                }
                return
            }
            17 -> {
                val presenter = target as ConfigPresenter
                val cause = value as Throwable
                presenter.view?.let { view ->
                    view.setLoadStatus()
                    view.showMessage(ErrorMapper.map(cause), ErrorMapper.DEFAULT_CODE)
                }
                return
            }
            18 -> {
                val presenter = target as ChatPresenter
                val cause = value as Throwable
                presenter.view?.let { view ->
                    view.setLoadStatus(LoadStatus.LAYOUT)
                    view.showMessage(ErrorMapper.map(cause), ErrorMapper.DEFAULT_CODE, LoadStatus.LAYOUT)
                }
                return
            }
            19 -> {
                val presenter = target as LoadPresenter
                val cause = value as Throwable
                presenter.view?.let { view ->
                    view.setLoadStatus(LoadStatus.LAYOUT)
                    view.showMessage(ErrorMapper.map(cause), ErrorMapper.DEFAULT_CODE, LoadStatus.LAYOUT)
                }
                return
            }
            20 -> {
                val presenter = target as RequestPresenter
                val cause = value as Throwable
                presenter.view?.let { view ->
                    view.setLoadStatus(LoadStatus.LAYOUT)
                    view.showMessage(ErrorMapper.map(cause), ErrorMapper.DEFAULT_CODE, LoadStatus.LAYOUT)
                }
                return
            }
            21 -> {
                val presenter = target as GroupAddPresenter
                val cause = value as Throwable
                presenter.view?.let { view ->
                    view.setLoadStatus(LoadStatus.LAYOUT)
                    view.showMessage(ErrorMapper.map(cause), ErrorMapper.DEFAULT_CODE, LoadStatus.LAYOUT)
                }
                return
            }
            22 -> {
                val presenter = target as ChangeLordViewModel
                val cause = value as Throwable
                presenter.view?.let { view ->
                    view.setLoadStatus()
                    view.showMessage(ErrorMapper.map(cause), ErrorMapper.DEFAULT_CODE)
                }
                return
            }
            23 -> {
                val presenter = target as ContentPresenter
                val cause = value as Throwable
                presenter.view?.let { view ->
                    view.setLoadStatus()
                    view.showMessage(ErrorMapper.map(cause), ErrorMapper.DEFAULT_CODE)
                }
                return
            }
            24 -> {
                val presenter = target as GroupListPresenter
                val cause = value as Throwable
                presenter.view?.let { view ->
                    view.setLoadStatus()
                    view.showMessage(ErrorMapper.map(cause), ErrorMapper.DEFAULT_CODE)
                }
                return
            }
            25 -> {
                val presenter = target as ContentEditPresenter
                val cause = value as Throwable
                presenter.view?.let { view ->
                    view.setLoadStatus()
                    view.showMessage(ErrorMapper.map(cause), ErrorMapper.DEFAULT_CODE)
                }
                return
            }
            // This is the only error branch that passes ErrorMapper.code instead of
            // ErrorMapper.DEFAULT_CODE. Its place before kind 26 has no effect, since the branches
            // match distinct constants.
            28 -> {
                val presenter = target as BasePresent<*, *>
                val cause = value as Throwable
                presenter.view?.let { view ->
                    view.setLoadStatus(LoadStatus.LAYOUT)
                    view.showMessage(ErrorMapper.map(cause), ErrorMapper.code, LoadStatus.LAYOUT)
                }
                return
            }
            26 -> {
                val presenter = target as MainItemsPresenter
                // The cast to List<MainItemInfo> is unchecked at runtime because of type erasure.
                // Any List passes, and a wrong element type only fails where an item is read. An
                // empty list is handed to showMainItems as it is.
                val items = value as List<MainItemInfo>
                presenter.view?.let { view ->
                    view.setLoadStatus(LoadStatus.LAYOUT)
                    view.showMainItems(items)
                }
                return
            }
        }
        // Only kind 27 reaches this point, because every other kind returns inside the when; the
        // value argument is not read from here on.
        val presenter = target as LessonPopup
        val context = presenter.context
        // sharePath may be null. In that case the image is not loaded, but the item list, the
        // adapter and the view changes below are still applied.
        val sharePath = StoragePaths.sharePromoCodePath
        val holder = presenter.viewHolder
        val promoCodeImage = holder?.getViewOrNull<ImageView>(R.id.shareActionShareItemShareImg)
        // The context, the image view and the path must all be non-null before Glide is asked to
        // load.
        if (context != null && promoCodeImage != null && sharePath != null) {
            // Skipping both Glide's memory cache and its disk cache makes it read the file at
            // sharePath on every call, so a new image written to the same path replaces an earlier
            // cached copy.
            Glide.with(context).load(sharePath).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(promoCodeImage)
        }
        // There are six entries in a fixed order. Their string ids run 1 to 5 and then 9, so the
        // id does not follow the position: the item at index 5 has id 9.
        val data = ArrayList<ShareItemInfo>()
        data.add(ShareItemInfo.newInstance("1", R.drawable.share_item_wechat, "微信好友"))
        data.add(ShareItemInfo.newInstance("2", R.drawable.share_item_circle, "朋友圈"))
        data.add(ShareItemInfo.newInstance("3", R.drawable.share_item_qq, "QQ好友"))
        data.add(ShareItemInfo.newInstance("4", R.drawable.share_item_qzone, "QQ空间"))
        data.add(ShareItemInfo.newInstance("5", R.drawable.share_item_sina, "新浪微博"))
        data.add(ShareItemInfo.newInstance("9", R.drawable.shape_save2phone, "保存到手机"))
        // A new list and a new adapter are built on every accept call, and presenter.adapter is
        // overwritten with the latest one.
        val adapter = SharePromoCodeAdapter(data)
        presenter.adapter = adapter
        // The listener is built around the popup itself, so item clicks are handled with access to
        // the same LessonPopup that holds the adapter.
        adapter.setOnItemClickListener(ViewEventListener(presenter))
        // Every lookup may return null, and each use below goes through ?., so a missing view is
        // skipped instead of throwing.
        val contentLayout = holder?.getViewOrNull<FrameLayout>(R.id.contentLayout)
        val shareLandLayout = holder?.getViewOrNull<LinearLayout>(R.id.shareLandLayout)
        // This uses the same id as promoCodeImage, so it resolves to the view that Glide loaded
        // into above.
        val shareActionShareItemShareImg = holder?.getViewOrNull<ImageView>(R.id.shareActionShareItemShareImg)
        val shareActionClickCloseTv = holder?.getViewOrNull<RTextView>(R.id.shareActionClickCloseTv)
        // The land layout is hidden while the share image and the close text are made visible.
        shareLandLayout?.setVisible(false)
        // The colour is in ARGB form: alpha 0xE6 is 230 of 255, which makes the background about
        // 90% opaque black.
        contentLayout?.setBackgroundColor(Color.parseColor("#E6000000"))
        shareActionShareItemShareImg?.setVisible(true)
        shareActionClickCloseTv?.setVisible(true)
        // The duration is set after loading, so 800 ms overrides any duration declared in the anim
        // resource; the same holds for the slide-in below.
        val showAnim = AnimationUtils.loadAnimation(context, R.anim.share_img_show)
        showAnim.duration = 800
        shareActionShareItemShareImg?.startAnimation(showAnim)
        val slideInAnim = AnimationUtils.loadAnimation(context, R.anim.dialog_slide_in)
        slideInAnim.duration = 800
        // loadAnimation is called even when the view is null; only startAnimation is skipped
        // through ?.
        shareActionClickCloseTv?.startAnimation(slideInAnim)
    }
}
