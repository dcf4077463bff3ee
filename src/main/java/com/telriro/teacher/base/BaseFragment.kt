/*
 * Shared base for the app's fragments: it inflates the subclass layout, picks up an optional
 * status view and refresh layout by id, calls initView, and then runs loadData at most once per
 * created view, only when the fragment is both visible and has its view. lazyLoadIfReady is called
 * from both onViewCreated and setUserVisibleHint, so whichever comes last starts the load.
 * updateLoadState turns the presenter callbacks showLoading, setLoadStatus and showMessage into a
 * status-view switch, a loading dialog or the end of a refresh, depending on LoadStatus. It also
 * registers ActivityRoute-annotated classes with EventBus, cancels OkHttp work under its tag on
 * destroy, and reports EasyPermissions results.
 */
package com.telriro.teacher.base

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import app.callback.ActivityRoute
import app.presenter2.BaseView
import app.presenter2.ClickDispatcher
import com.blankj.utilcode.util.ToastUtils
import com.classic.common.MultipleStatusView
import com.telriro.teacher.R
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.utils.okhttp.OkHttpUtils
import com.telriro.teacher.view.dialog.LoadingNormalDialogFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.vmadalin.easypermissions.EasyPermissions
import com.vmadalin.easypermissions.dialogs.SettingsDialog
import org.greenrobot.eventbus.EventBus

abstract class BaseFragment : Fragment(), BaseView, EasyPermissions.PermissionCallbacks {

    /**
     * Set to the inflated view in onViewCreated; the refresh layout lookup reads from it.
     */
    var rootView: View? = null
    private var loadingDialog: LoadingNormalDialogFragment? = null

    /**
     * These two flags gate lazyLoadIfReady, and onDestroyView clears both so a recreated view
     * loads again.
     */
    private var isViewCreated = false
    private var isDataLoaded = false

    /**
     * Both stay null when the layout has no view with the matching id or that id holds another
     * type; every use goes through a safe call, so such screens skip that handling.
     */
    var statusView: MultipleStatusView? = null
    var refreshLayout: SmartRefreshLayout? = null

    @LayoutRes
    protected abstract fun getLayoutId(): Int

    protected abstract fun initView()

    abstract fun loadData()

    /**
     * Consulted on each onResume while isFirstResume is false; the first true answer latches
     * isFirstResume until the next onViewCreated resets it.
     */
    open fun shouldLoadOnResume(): Boolean {
        return true
    }

    /** Drops the views a screen keeps for reuse; screens that keep none leave it empty. */
    open fun clearViewCache() {}

    private val retryClickListener = ClickDispatcher(this)

    /**
     * Timestamp taken in onCreate; onDestroy passes it to OkHttpUtils.cancelTag.
     */
    private var requestTag: Long = 0
    var isFirstResume = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestTag = System.currentTimeMillis()
        // The isRegistered check matters because EventBus throws when the same subscriber is
        // registered twice.
        if (javaClass.isAnnotationPresent(ActivityRoute::class.java) && !EventBus.getDefault()
                .isRegistered(this)
        ) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(getLayoutId(), null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        isFirstResume = false
        isViewCreated = true
        val findViewById = view.findViewById<View>(R.id.multiple_status_view)
        if (findViewById is MultipleStatusView) {
            statusView = findViewById
        }
        var secondFindViewById = rootView?.findViewById<View>(R.id.refresh_layout)
        if (secondFindViewById is SmartRefreshLayout) {
            refreshLayout = secondFindViewById
        }

        // initView runs before lazyLoadIfReady so subclass views exist by the time loadData uses
        // them.
        initView()
        lazyLoadIfReady()
        statusView?.setOnRetryClickListener(retryClickListener)
    }

    override fun onResume() {
        super.onResume()
        if (!isFirstResume) {
            isFirstResume = shouldLoadOnResume()
        }
    }

    override fun showMessage(
        errorMsg: String, code: Int, loadStatus: LoadStatus?,
    ) {
        ToastUtils.showLong(errorMsg)
        // With LAYOUT, code 1004 shows the no-network view, 1002 the error view, 0 the content,
        // and any other code leaves the status view unchanged.
        updateLoadState(false, errorMsg, loadStatus, code)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Handles pages that become visible after their view exists; if the view is not created
        // yet, onViewCreated repeats the same check later.
        if (isVisibleToUser) {
            lazyLoadIfReady()
        }
    }

    /**
     * Example: a pager page created off screen has userVisibleHint false, so onViewCreated skips
     * loading; when it is swiped in, setUserVisibleHint(true) finds isViewCreated true and loads
     * once. isDataLoaded is set only after loadData returns.
     */
    fun lazyLoadIfReady() {
        if (userVisibleHint && isViewCreated && !isDataLoaded) {
            loadData()
            isDataLoaded = true
        }
    }

    /**
     * With the defaults, updateLoadState(true) shows the loading dialog without a message; a null
     * loadStatus does nothing.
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
                    if (code == 0) {
                        statusView?.showContent()
                    } else if (code == 1004) {
                        statusView?.showNoNetwork()
                    } else if (code == 1002) {
                        statusView?.showError()
                    }
                }
            }

            LoadStatus.OPERATE -> {
                if (show) {
                    // A dialog that is showing or still added only gets its message and
                    // transparency updated, because showNow on an already added fragment throws.
                    if (loadingDialog?.dialog?.isShowing == true || loadingDialog?.isAdded == true) {
                        if (!TextUtils.isEmpty(message)) {
                            loadingDialog?.setMessage(message)
                        }
                        loadingDialog?.isTransparent = false
                        return
                    }
                    // The dialog is created once and reused for later shows.
                    if (loadingDialog == null) {
                        loadingDialog = LoadingNormalDialogFragment(
                            mIsCancelable = true, mIsTouchOutside = false
                        )
                    } else {
                        loadingDialog?.isTransparent = false
                    }
                    loadingDialog?.showNow(childFragmentManager, "BaseFragment")
                    if (message != null) {
                        loadingDialog?.setMessage(message)
                    }
                } else {
                    loadingDialog?.dismiss()
                    // dismiss commits asynchronously; executing pending transactions makes isAdded
                    // false at once, so an immediate later show does not take the early-return
                    // branch above.
                    if (loadingDialog != null && isAdded) childFragmentManager.executePendingTransactions()
                }
            }

            LoadStatus.REFRESH -> {
                // REFRESH ignores show=true and only ends a running refresh or load-more.
                if (!show) {
                    resetRefreshState()
                }
            }

            null -> {}
        }
    }

    override fun showLoading(message: String?, loadStatus: LoadStatus?) {
        // Code 0 here means a LAYOUT load shows the loading view.
        updateLoadState(true, message, loadStatus, 0)
    }

    override fun setLoadStatus(loadStatus: LoadStatus?) {
        // Called for success: code 0 makes LAYOUT show content, OPERATE dismiss the dialog and
        // REFRESH finish the refresh layout.
        updateLoadState(false, null, loadStatus, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        OkHttpUtils.getInstance()?.cancelTag(requestTag)
        // Ends any running refresh or load-more so the layout does not stay in that state.
        resetRefreshState()
        if (javaClass.isAnnotationPresent(ActivityRoute::class.java) && EventBus.getDefault()
                .isRegistered(this)
        ) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isDataLoaded = false
        isViewCreated = false
    }

    /**
     * Each running operation is finished with success=true; an idle layout is left as is.
     */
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

    override fun onPermissionsGranted(requestCode: Int, list: List<String>) {
        Log.i("EasyPermissions", "获取成功的权限$list")
    }

    override fun onPermissionsDenied(requestCode: Int, list: List<String>) {
        // Joins denied permissions one per line, e.g. CAMERA and RECORD_AUDIO become
        // "CAMERA\nRECORD_AUDIO", for the toast and the dialog text.
        val sb: StringBuffer = StringBuffer()
        for (str in list) {
            sb.append(str)
            sb.append("\n")
        }

        // drop the trailing line break
        sb.replace(sb.length - 1, sb.length, "")
        //用户选择了拒绝并不再询问
        val shouldShowRequest = list.isNotEmpty() && !list.all { shouldShowRequestPermissionRationale(it) }

        // True when at least one denied permission no longer gets a rationale, so the system
        // prompt will not appear again and the user is pointed to the app settings instead.
        if (shouldShowRequest) {
            ToastUtils.showLong("已拒绝权限${sb}并不再询问")
            //这里最好弹个dialog 再次提示
            SettingsDialog.Builder(requireContext())
                .rationale("此功能需要${sb}权限，否则无法正常使用，是否打开设置")
                .positiveButtonText("好")
                .negativeButtonText("不行")
                .build()
                .show()
        }

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the raw result to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
