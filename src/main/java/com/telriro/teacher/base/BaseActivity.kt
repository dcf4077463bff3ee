package com.telriro.teacher.base

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import app.callback.ActivityRoute
import app.export.ClickGuard
import app.presenter2.BaseView
import com.blankj.utilcode.util.ToastUtils
import com.classic.common.MultipleStatusView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.telriro.teacher.R
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.view.dialog.LoadingNormalDialogFragment
import com.vmadalin.easypermissions.EasyPermissions
import com.vmadalin.easypermissions.dialogs.SettingsDialog
import org.greenrobot.eventbus.EventBus

/**
 * Base of every screen. onCreate runs the hooks in this order:
 * initWindow → setupWhiteStatusBar → setContentView(getLayoutId()) → initData → initView →
 * initListener → loadData.
 *
 * The window hooks run before the content view is set, so they may still request window
 * features. initData runs before initView because initView reads the fields that initData takes
 * from the intent. loadData is the first load, and a tap on the status view's retry runs it again.
 */
abstract class BaseActivity : AppCompatActivity(), BaseView, EasyPermissions.PermissionCallbacks {

    private var loadingDialog: LoadingNormalDialogFragment? = null

    /** The view with id multiple_status_view in the layout, when it is a MultipleStatusView. */
    var statusView: MultipleStatusView? = null

    /** The view with id refresh_layout in the layout, when it is a SmartRefreshLayout. */
    var refreshLayout: SmartRefreshLayout? = null

    /**
     * Tag of the requests this screen sends. Each instance gets its own creation-time tag.
     */
    var requestTag: Long = 0

    @LayoutRes
    protected abstract fun getLayoutId(): Int

    /** Reads the intent and sets up fields. Runs before initView. */
    protected abstract fun initData()

    protected abstract fun initView()

    /** Sets the click and refresh listeners. Runs after initView. */
    protected open fun initListener() {
    }

    /**
     * Loads the screen's data. Runs once after initListener, and again on each retry from the
     * status view.
     */
    open fun loadData() {
    }

    /** Window settings such as transitions. Runs before the content view is set. */
    protected open fun initWindow(savedInstanceState: Bundle?) {
    }

    /** Status bar style. Runs before the content view is set. */
    protected open fun setupWhiteStatusBar() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestTag = System.currentTimeMillis()
        // Only classes annotated with ActivityRoute subscribe to EventBus. They are registered
        // before loadData, so events sent during the first load reach them.
        if (javaClass.isAnnotationPresent(ActivityRoute::class.java) && !EventBus.getDefault()
                .isRegistered(this)
        ) {
            EventBus.getDefault().register(this)
        }
        initWindow(savedInstanceState)
        setupWhiteStatusBar()
        setContentView(getLayoutId())
        val status = findViewById<View>(R.id.multiple_status_view)
        if (status is MultipleStatusView) {
            statusView = status
        }
        val refresh = findViewById<View>(R.id.refresh_layout)
        if (refresh is SmartRefreshLayout) {
            refreshLayout = refresh
        }
        initData()
        initView()
        initListener()
        statusView?.setOnRetryClickListener { retry() }
        loadData()
    }

    /**
     * Reloads from the status view. Taps while it shows the content (0) or the loading view (1)
     * are ignored, and so is a tap within 800 ms of the last click stamped in ClickGuard.
     */
    private fun retry() {
        val viewStatus = statusView?.viewStatus
        if (viewStatus == 0 || viewStatus == 1) return
        val current = System.currentTimeMillis()
        val free = current - ClickGuard.lastClickTime >= 800L
        ClickGuard.lastClickTime = current
        if (free) loadData()
    }

    override fun showMessage(msg: String, clear: Int, loadStatus: LoadStatus?) {
        ToastUtils.showShort(msg)
        updateLoadState(false, msg, loadStatus, clear)
    }

    override fun showLoading(msg: String?, loadingStatus: LoadStatus?) {
        // Shows the loading state in the given mode.
        updateLoadState(true, msg, loadingStatus, 0)
    }

    override fun setLoadStatus(loadingStatus: LoadStatus?) {
        // Hides the loading state. Code 0 makes LAYOUT mode switch to the content view.
        updateLoadState(false, null, loadingStatus, 0)
    }

    /**
     * LAYOUT drives the status view: loading on show; on hide, code 0 shows the content, 1004 no
     * network and 1002 the error view. OPERATE shows or hides the loading dialog. REFRESH only
     * acts on hide, where it ends a running refresh or load-more.
     */
    fun updateLoadState(
        show: Boolean, message: String? = null, loadStatus: LoadStatus? = LoadStatus.OPERATE,
        code: Int? = 0,
    ) {
        when (loadStatus) {
            LoadStatus.LAYOUT -> {
                if (show) {
                    statusView?.showLoading()
                } else {
                    when (code) {
                        0 -> statusView?.showContent()
                        1004 -> statusView?.showNoNetwork()
                        1002 -> statusView?.showError()
                    }
                }
            }

            LoadStatus.OPERATE -> {
                if (show) {
                    // A dialog that is already up only gets the new message.
                    if (loadingDialog?.dialog?.isShowing == true || loadingDialog?.isAdded == true) {
                        if (!TextUtils.isEmpty(message)) {
                            loadingDialog?.setMessage(message)
                        }
                        loadingDialog?.isTransparent = false
                        return
                    }
                    // One dialog is created and reused for every later operation on this screen.
                    if (loadingDialog == null) {
                        loadingDialog = LoadingNormalDialogFragment(
                            mIsCancelable = true, mIsTouchOutside = false
                        )
                    } else {
                        loadingDialog?.isTransparent = false
                    }
                    loadingDialog?.showNow(supportFragmentManager, "BaseActivity")
                    if (message != null) {
                        loadingDialog?.setMessage(message)
                    }
                } else {
                    if (loadingDialog?.isAdded == true) {
                        loadingDialog?.dismissAllowingStateLoss()
                        supportFragmentManager.executePendingTransactions()
                    }
                }
            }

            LoadStatus.REFRESH -> {
                if (!show) {
                    resetRefreshState()
                }
            }

            null -> {
            }
        }
    }

    /**
     * Shows (isShow true) or hides the loading state in the given mode, as [updateLoadState] with
     * code 0.
     */
    fun showLoadStatus(
        isShow: Boolean, message: String? = null, status: LoadStatus? = LoadStatus.OPERATE,
    ) = updateLoadState(isShow, message, status)

    /** Finishes a refresh or load-more that is running; an idle layout is left alone. */
    fun resetRefreshState() {
        refreshLayout?.run {
            if (state == RefreshState.Refreshing) {
                finishRefresh(true)
            }
            if (state == RefreshState.Loading) {
                finishLoadMore(true)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        resetRefreshState()
        if (javaClass.isAnnotationPresent(ActivityRoute::class.java) && EventBus.getDefault()
                .isRegistered(this)
        ) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        Log.i("EasyPermissions", "获取成功的权限$perms")
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        val sb = StringBuilder()
        for (str in perms) {
            sb.append(str)
            sb.append("\n")
        }
        // drop the trailing line break
        if (sb.isNotEmpty()) sb.setLength(sb.length - 1)
        //用户选择了拒绝并不再询问
        val neverAskAgain = perms.isNotEmpty() &&
            !perms.all { ActivityCompat.shouldShowRequestPermissionRationale(this, it) }
        if (neverAskAgain) {
            ToastUtils.showShort("已拒绝权限${sb}并不再询问")
            SettingsDialog.Builder(this)
                .rationale("此功能需要${sb}权限，否则无法正常使用，是否打开设置")
                .positiveButtonText("好")
                .negativeButtonText("不行")
                .build()
                .show()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions then calls onPermissionsGranted or onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }
}
