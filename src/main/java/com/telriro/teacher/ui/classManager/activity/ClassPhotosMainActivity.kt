/*
 * Shows a class's photo album as a horizontal, scaling carousel that is loaded from the server 20
 * photos per page. Below the carousel, an info bar shows the centered photo's remark, its upload
 * time and a delete button. Each request runs through the shared presenter, and each result comes
 * back to one of the OrderCallback methods: onOpen for list pages, onClick2 for added photos,
 * onSelect for setting the cover, onUpdate for remarks and onDismiss for deletions.
 * selectedPosition links the carousel to the remark, cover and delete actions. page, isLoading and
 * hasMore drive the paging that scrolling starts. Picked images come back through
 * onActivityResult, where Luban compresses them before the compress listener is given this
 * activity.
 */
package com.telriro.teacher.ui.classManager.activity

import android.content.Intent
import android.os.Build
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.classmanager.callback.ActivityClickListener
import callback.PhotoCompressPredicate
import app.classmanager.callback.PhotoDownloadCallback
import app.classmanager.callback.PhotoRemarkSubmitListener
import app.classmanager.callback.PhotoUploadCallback
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.leochuan.CenterSnapHelper
import com.leochuan.ScaleLayoutManager
import com.lzy.imagepicker.bean.ImageItem
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.bean.UploadFileInfo
import com.telriro.teacher.base.event.ClassSetBgImageEvent
import com.telriro.teacher.ui.classManager.adapter.ClassPhotosListAdapter
import com.tencent.mmkv.MMKV
import upload.FileUploadHelper
import app.export.StoragePaths
import consumer.DeleteErrorConsumer
import consumer.DeleteResultConsumer
import app.base.listener.OrderCallback
import app.dialog2.InputDialog
import app.util2.getDimenPixelSize
import app.util2.getMapList
import app.util2.getValueOrDefault
import app.util2.reLogin
import app.util2.isVisible
import app.util2.pickImage
import app.util2.setVisible
import app.util2.buildSignedForm
import app.helpers.ClickDispatcher
import app.loader.CoursePresenter
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.activity_class_photos_main.*
import app.ui.listener.MultiClickListener
import mvp.ErrorConsumer
import app.loader.CourseStatusConsumer as LoadStatusConsumer
import mvp.ResultConsumer
import app.rx.ApiServiceHolder
import app.helpers.SchedulerUtil
import request.JsonUtils
import request.RequestParams
import app.dialog6.showDoubleToast
import top.zibin.luban.Luban
import util.DateFormatter
import util.FileUtils
import com.blankj.utilcode.util.SnackbarUtils
import java.io.File

class ClassPhotosMainActivity : BaseWhiteStatusActivity(), OrderCallback, View.OnClickListener {

    /**
     * Read from the intent in initData, or empty if the extra is missing, and sent with every
     * request.
     */
    lateinit var classId: String
    // 编辑类型空/添加照片
    var operateType = NONE
    var adapter: ClassPhotosListAdapter? = null
    // 照片总数
    var photoCount = 0
    /**
     * Built by PresenterFactory on first access, which happens in init.
     */
    val presenter by lazy(PresenterFactory)

    /**
     * Assigned only when the first page creates the adapter; its currentPosition is the centered
     * item.
     */
    var layoutManager: ScaleLayoutManager? = null
    /**
     * Read by onUpdate to store and show the new remark.
     */
    var remark: String? = null

    init {
        // Attaching during construction means every later lifecycle method finds an attached view;
        // onDestroy detaches it.
        presenter.attachView(this)
    }


    fun refreshItemInfo(curPosition: Int) {
        // Returns early for the position already shown, so a caller that must force a refresh
        // resets selectedPosition to -1 first, as onDismiss does.
        if (curPosition == selectedPosition) {
            return
        }
        selectedPosition = curPosition
        // 设置图片备注
        val item = adapter?.data?.get(curPosition) as Map<String, Any?>? ?: return

        // An empty remark shows the "add a remark" prompt, and the label is left unselected.
        val remarkRaw = item.getValueOrDefault("remark", "")
        if (remarkRaw.isEmpty()) {
            rtv_photo_remark?.text = "点击添加备注"
            rtv_photo_remark?.isSelected = false
        } else {
            rtv_photo_remark?.text = remarkRaw
            rtv_photo_remark?.isSelected = true
        }
        // 设置上传时间
        val createTime = item.getValueOrDefault("createTime", 0L).toLong()
        tv_upload_time?.text = "上传于" + DateFormatter.format(createTime, "yyyy年MM月dd日 HH：mm")
        // 小于48小时显示删除
        val time = createTime - System.currentTimeMillis()
        val hours = time / (60 * 60 * 1000)
        iv_delete.setVisible(Math.abs(hours) < 48)
    }

    companion object {
        const val NONE = 0
    }

    // 上传图片
    fun uploadImages(targetFiles: ArrayList<File>) {
        // An empty list resets the load state instead of starting an upload.
        if (targetFiles.isEmpty()) {
            ToastUtils.showShort("没有要上传的图片!")
            setLoadStatus()
        } else {
            showLoading("正在上传图片...")
            val fileList: ArrayList<UploadFileInfo> = arrayListOf()
            for (targetFile in targetFiles) {
                // Each file is sent by its name and absolute path.
                targetFile?.let { UploadFileInfo(it.name, it.absolutePath) }?.let {
                    fileList.add(
                        it
                    )
                }
            }
            LogUtils.d("List<UploadFileInfo>:$fileList")
            FileUploadHelper.upload(fileList, PhotoUploadCallback(this))
        }
    }

    override fun onOpen(data: RequestParams) {
        // "0000" is handled as success and "0003" as a login to repeat. Any other code shows the
        // server message.
        when (data.code) {
            "0000" -> {
                val path = "total"
                val rows = data.outPojoWithDef(path, 0)
                photoCount = rows
                tv_photo_count.text = "已上传照片数：$photoCount"
                val photosList = data.getMapList()
                // The first page either builds the adapter and layout manager once or replaces the
                // list. Later pages append.
                if (page == 1) {
                    if (photosList.isNotEmpty()) {
                        statusView?.showContent()
                    } else {
                        statusView?.showEmpty()
                    }
                    if (adapter == null) {
                        adapter = ClassPhotosListAdapter(photosList as MutableList<Map<String, Any?>>).apply {
                            setOnItemClickListener(MultiClickListener(this@ClassPhotosMainActivity))
                        }
                        // Horizontal orientation, with at most 3 items visible; side items shrink
                        // to 0.88 scale and 0.5 alpha.
                        rcv.layoutManager = ScaleLayoutManager.Builder(
                            this, getDimenPixelSize(this, R.dimen.sw_20)
                        ).apply {
                            setMaxAlpha(1.0f)
                            setMinAlpha(0.5f)
                            setMoveSpeed(0.8f)
                            setMinScale(0.88f)
                            setOrientation(0)
                            setMaxVisibleItemCount(3)
                        }.let {
                            ScaleLayoutManager(it)
                        }.also {
                            layoutManager = it
                        }
                        rcv.adapter = adapter
                        // 配置滚动到中间
                        CenterSnapHelper().attachToRecyclerView(rcv)
                    } else {
                        adapter?.setList(photosList)
                    }
                } else {
                    adapter?.data?.addAll(photosList)
                    adapter?.notifyDataSetChanged()
                }
                // Only page 1 selects the first item, so appending a page does not reset the
                // selection or the info bar.
                if (page == 1 && photosList.isNotEmpty()) {
                    refreshItemInfo(0)
                }
                // A full page of 20 means more may follow. For example, 20 rows give true and 7
                // give false.
                hasMore = photosList.size >= 20
            }
            "0003" -> {
                this.reLogin()
                if (page == 1) {
                    statusView?.showError()
                }
            }
            else -> {
                ToastUtils.showShort(data.message)
                if (page == 1) {
                    statusView?.showError()
                } else page--
            }
        }
        // Cleared on every outcome, so the scroll listener can request again.
        isLoading = false
    }

    override fun onClick2(data: RequestParams) {
        when (data.code) {
            "0000" -> {
                SnackbarUtils.with(rcv).setMessage("班级相片添加成功!").showSuccess(true)
                val photosList = data.getMapList()
                // New photos are appended at the end, and the count rises by the number returned.
                photoCount += photosList.size
                tv_photo_count.text = "已上传照片数：$photoCount"
                adapter?.data?.addAll(photosList)
                adapter?.notifyDataSetChanged()
                statusView?.showContent()
                // Stops here if no first page ever built the layout manager.
                val position = layoutManager?.currentPosition ?: return
                refreshItemInfo(position)
            }
            "0003" -> {
                this.reLogin()
            }
            else -> {
                ToastUtils.showShort(data.message)
            }
        }
    }

    override fun onSelect(data: RequestParams) {
        when (data.code) {
            "0000" -> {
                ToastUtils.showShort("设置背景图成功!")
                val bgImage: String = data.outPojoWithDef("bgImage", "")
                // Passes on the server's bgImage (empty if absent) in a ClassSetBgImageEvent.
                ClassSetBgImageEvent(0, bgImage).sendEvent()
            }
            "0003" -> {
                this.reLogin()
            }
            else -> {
                ToastUtils.showShort(data.message)
            }
        }
    }

    /**
     * 备注添加结果
     */
    override fun onUpdate(data: RequestParams) {
        when (data.code) {
            "0000" -> {
                ToastUtils.showShort("备注添加成功！")
                // The item map is changed in place, so refreshItemInfo shows the new remark when
                // the carousel returns to this photo.
                val item = adapter?.getItem(selectedPosition) as HashMap<String, Any?>?
                if (item != null) {
                    item["remark"] = remark ?: ""
                }
                if (remark.isNullOrEmpty()) {
                    rtv_photo_remark?.text = "点击添加备注"
                    rtv_photo_remark?.isSelected = false
                } else {
                    rtv_photo_remark?.text = remark
                    rtv_photo_remark?.isSelected = true
                }
            }
            "0003" -> {
                this.reLogin()
            }
            else -> {
                ToastUtils.showShort(data.message)
            }
        }
    }

    override fun onDismiss(data: RequestParams) {
        when (data.code) {
            "0000" -> {
                ToastUtils.showShort("相片删除成功!")
                // Removes whichever photo is selected when the result arrives.
                adapter?.removeAt(selectedPosition)
                photoCount -= 1
                tv_photo_count.text = "已上传照片数：$photoCount"
                val isClearImage = adapter?.data?.size == 0
                if (isClearImage) {
                    statusView?.showEmpty()
                } else {
                    // Moves to the previous photo. Deleting index 3 centers index 2; deleting
                    // index 0 stays at 0, which now holds the former index 1.
                    val position = if (selectedPosition == 0) 0 else selectedPosition - 1
                    layoutManager?.scrollToPosition(position)
                    // Resetting to -1 stops refreshItemInfo from skipping when position equals the
                    // old selection, as in the index 0 case.
                    selectedPosition = -1
                    refreshItemInfo(position)
                }
            }
            "0003" -> {
                this.reLogin()
            }
            else -> {
                ToastUtils.showShort(data.message)
            }
        }
    }

    override fun initData() {
        classId = intent?.getStringExtra("classId").orEmpty()
        operateType = intent?.getIntExtra("operateType", NONE) ?: NONE
        // 取消状态栏亮色模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            decorView.systemUiVisibility =
                decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    override fun initView() {
        // Allows zoom up to 9x. Taps and clicks on the photo view are routed back to this
        // activity.
        photo_view.maximumScale = 9.0f
        photo_view.setOnPhotoTapListener(ActivityClickListener(this))
        photo_view.isClickable = false
        photo_view.setOnClickListener(ClickDispatcher(this))
    }

    override fun initListener() {
        super.initListener()
        iv_delete.setOnClickListener(this)
        rtv_set_cover.setOnClickListener(this)
        rtv_add_photos.setOnClickListener(this)
        rtv_photo_remark.setOnClickListener(this)
        rcv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Once scrolling settles, the centered item's info is refreshed. If the last
                // loaded item is centered, no load is running and more pages remain, the next page
                // is fetched. With 20 items loaded, centering position 19 requests page 2.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val position = layoutManager?.currentPosition ?: return
                    refreshItemInfo(position)
                    // 预加载
                    val isLastItem = adapter?.data?.size == position + 1
                    if (isLastItem && !isLoading && hasMore) {
                        page++
                        loadPhotos(LoadStatus.REFRESH)
                    }
                }
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_class_photos_main
    }

    /** The view with [id] in this screen's layout, or null; the shared click dispatchers look views up with it. */
    fun findCachedViewById(id: Int): View? = findViewById(id)

    /**
     * Set by loadPhotos and cleared in onOpen, so only one page request runs at a time.
     */
    var isLoading: Boolean = false
    var hasMore: Boolean = false
    /**
     * 1-based. Page 1 replaces the list and later pages append to it.
     */
    var page: Int = 1
    // 当前选中的位置
    var selectedPosition = -1

    override fun loadData() {
        // The first page loads with LAYOUT status.
        loadPhotos(LoadStatus.LAYOUT)
        if (operateType == 1) {
            // 选择照片
            pickImage(this, 1000, 15)
        }
    }

    /**
     * 加载相册列表
     */
    fun loadPhotos(status: LoadStatus) {
        // The token comes from the "userLoginInfoFile" MMKV store and is empty when none is saved.
        isLoading = true
        val params = RequestParams(null)
        params.put("token", MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", ""))
        params.put("classId", classId)
        params.setPage(page)
        // The page size of 20 matches the threshold onOpen uses for hasMore.
        params.setPageSize(20)
        presenter.checkViewAttached()
        presenter.view?.showLoading("加载中...", status)
        // The signed form is sent on the IO scheduler and the result is delivered on the main
        // thread; the presenter keeps the subscription.
        val disposable = ApiServiceHolder.service.getClassPhotoList(params.buildSignedForm())
            .compose(SchedulerUtil.ioToMain())
            .subscribe(LoadStatusConsumer(presenter, status, 0), LoadStatusConsumer(presenter, status, 1))
        presenter.addSubscription(disposable)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rtv_photo_remark -> {
                // Needs a selected photo with a map item. The dialog is pre-filled with the
                // current remark and limited to 25 characters.
                if (selectedPosition == -1) return

                val item = adapter?.getItem(selectedPosition) as Map<String, Any?>? ?: return

                val remarkRaw = item.getValueOrDefault("remark", "")
                val photoId = item.getValueOrDefault("photoId", "")
                val builder = InputDialog.Builder(this)
                builder.setButtons("添加", "备注")
                builder.setMaxLength(25)
                builder.setHint("输入备注内容")
                builder.setText(remarkRaw)
                // The listener is given the photo's id.
                builder.inputListener = PhotoRemarkSubmitListener(this, photoId)
                builder.positiveText = "确定"
                builder.cancelable = true
                builder.create()?.show(builder)
            }
            R.id.rtv_add_photos -> {
                pickImage(this, 1000, 9)
            }
            R.id.rtv_set_cover -> {
                // Sends the selected photo's id to set it as the class background; onSelect
                // handles the result.
                if (selectedPosition == -1) return

                val item = adapter?.getItem(selectedPosition) as Map<String, Any?>? ?: return

                val photoId = item.getValueOrDefault("photoId", "")
                val params = RequestParams(null)
                params.put("token", MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", ""))
                params.put("classId", classId)
                params.put("photoId", photoId)
                presenter.checkViewAttached()
                presenter.view?.showLoading("加载中...")
                val disposable = ApiServiceHolder.service.setClassBgImage(params.buildSignedForm())
                    .compose(SchedulerUtil.ioToMain())
                    .subscribe(ResultConsumer(presenter, 0), ErrorConsumer(presenter, 0))
                presenter.addSubscription(disposable)
            }
            R.id.iv_delete -> {
                // Asks for confirmation first; the hint says only photos uploaded within the last
                // 48 hours can be deleted.
                supportFragmentManager.showDoubleToast(
                    "deleteTips",
                    "确定删除当前相片？",
                    "提示：新上传48小时内可删除",
                    "取消",
                    "删除",
                    true,
                    NoOpCallback
                ) {
                    // The selection is read again when the user confirms, so the photo deleted is
                    // the one centered at that moment.
                    if (selectedPosition == -1) return@showDoubleToast

                    val item = adapter?.getItem(selectedPosition) as Map<String, Any?>? ?: return@showDoubleToast

                    val params = RequestParams(null)
                    params.put("photoId", item.getValueOrDefault("photoId", ""))
                    params.put("classId", classId)
                    params.put("token", MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", ""))
                    presenter.checkViewAttached()
                    presenter.view?.showLoading("删除中...")
                    val disposable = ApiServiceHolder.service.deleteClassPhoto(params.buildSignedForm())
                        .compose(SchedulerUtil.ioToMain())
                        .subscribe(DeleteResultConsumer(presenter), DeleteErrorConsumer(presenter))
                    presenter.addSubscription(disposable)
                }
            }
            else -> Unit
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    /**
     * 图片选择器的回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 1004 for request 1000 with a non-null intent is handled; the picked
        // images are read from "extra_result_items".
        if (resultCode == 1004 && data != null && requestCode == 1000) {
            val images =
                data.getSerializableExtra("extra_result_items") as ArrayList<ImageItem>?
            if (images == null || images.size == 0)
                return
            val list = images.map {
                File(it.path)
            }
            val totalSize = list.size
            // The counter, the collected list and the total are given to the compress listener
            // along with this activity.
            val compressedIndex = Ref.IntRef()
            // 记录压缩完成的图片
            val compressedPhotos: ArrayList<File> = arrayListOf()
            showLoading("图片处理中...")
            // The compress directory is created before Luban writes into it.
            FileUtils.createOrExistsDir(FileUtils.getFileByPath(StoragePaths.compressDir))
            // Luban leaves files of 2048 KB or less uncompressed, and PhotoCompressPredicate
            // filters which files it takes.
            Luban.with(this)
                .load(list)
                .ignoreBy(2048)
                .setTargetDir(StoragePaths.compressDir)
                .filter(PhotoCompressPredicate)
                .setCompressListener(PhotoDownloadCallback(compressedIndex, compressedPhotos, totalSize, this@ClassPhotosMainActivity))
                .launch()
        }
    }


    override fun onBackPressed() {
        // An open big-picture overlay is closed first instead of leaving the screen.
        if (fl_big_pic.isVisible()) {
            fl_big_pic.setVisible(false)
            return
        }
        super.onBackPressed()
    }

    /**
     * Shows or hides the loading state in the given mode (the photo upload's callback calls it).
     */
    fun changeLoadingState(show: Boolean, msg: String? = null, status: LoadStatus? = LoadStatus.OPERATE) {
        // Forwards to updateLoadState with OPERATE as the default mode.
        updateLoadState(show, msg, status, 0)
    }
}

/** The album's presenter, as the photo upload and remark callbacks ask for it. */
fun ClassPhotosMainActivity.getPresenter(): CoursePresenter = presenter
