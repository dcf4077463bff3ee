/*
 * Shows the TUIKit conversation list, with a login overlay when no token is stored and an
 * empty-state view when the list is empty. onViewCreated attaches the presenter and initView sets
 * up the overlay. shouldLoadOnResume wires the conversation presenter, click handlers, styling and
 * an adapter observer, then starts an IM login when a token exists but the SDK is logged out.
 * LoginEvent posts reload or clear the list, and view teardown unregisters the observer and
 * listeners.
 */
package com.telriro.teacher.ui.txIM.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import androidx.recyclerview.widget.RecyclerView
import app.export.UserSessionStore
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseFragment
import com.telriro.teacher.ui.txIM.activity.GroupMembersBatchAddActivity
import com.telriro.teacher.view.customView.RTextView
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.mmkv.MMKV
import com.tencent.qcloud.tuicore.TUILogin
import com.tencent.qcloud.tuicore.component.action.PopDialogAdapter
import com.tencent.qcloud.tuicore.component.action.PopMenuAction
import com.tencent.qcloud.tuikit.tuiconversation.presenter.ConversationPresenter
import com.tencent.qcloud.tuikit.tuiconversation.ui.view.ConversationLayout
import com.tencent.qcloud.tuikit.tuiconversation.ui.view.ConversationListLayout
import app.ui.listener.MultiClickListener
import app.conversation.ui.ConversationMenuHandler
import app.conversation.ui.TimLoginCallback
import app.chat.callback.MessageSeenListener
import app.callback.ActivityRoute
import app.util2.checkLogin
import app.util2.reLogin
import app.util2.postDelayed
import app.util2.runOnMain
import app.util2.setViewWidth
import n1.ScreenUtils
import com.blankj.utilcode.util.SizeUtils as StudyPresenter
import t8.RequestParams
import u8.LoginEvent
import x5.WordPlayPresenter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@ActivityRoute
class ConversationListFragment : BaseFragment(),View.OnClickListener,
    MessageSeenListener{
    /**
     * Renames the JVM getter of this private property so it does not clash with the public
     * getPresenter() below, which has the same JVM signature.
     */
    @get:JvmName("lazyPresenter")
    private val presenter: WordPlayPresenter by lazy { WordPlayPresenter() }

    /**
     * The observer registered in shouldLoadOnResume, kept so teardown unregisters the same
     * instance; null when the list had no adapter, or after unregistering.
     */
    private var adapterDataObserver: RecyclerView.AdapterDataObserver? = null
    var popupWindow: PopupWindow? = null
    var popListView: ListView? = null
    var popDialogAdapter: PopDialogAdapter? = null
    val popMenuActions = mutableListOf<PopMenuAction>()
    var pendingRunnable: Runnable? = null

    companion object {
        /**
         * Private to the companion, so it is callable only within this class. Returns without
         * change if the view, layout, list or adapter is missing; a count of 0 or less shows
         * ll_do_data, anything higher hides it, and visibility is written only when it differs.
         */
        private fun ConversationListFragment.updateEmptyState() {
            val conversationLayout: ConversationLayout? = view?.findViewById(R.id.conversation_layout)
            val dataCount = conversationLayout?.conversationList?.adapter?.dataCount ?: return
            if (dataCount <= 0) {
                view?.findViewById<LinearLayout>(R.id.ll_do_data)?.let {
                    if (it.visibility == View.GONE) it.visibility = View.VISIBLE
                }
            } else {
                view?.findViewById<LinearLayout>(R.id.ll_do_data)?.let {
                    if (it.visibility == View.VISIBLE) it.visibility = View.GONE
                }
            }
        }
    }

    override fun getLayoutId() = 2131493097

    override fun shouldLoadOnResume(): Boolean {
        // The setup runs only while isFirstResume is false, and true is returned either way. Each
        // run creates a new ConversationPresenter and gives it to the layout before initDefault is
        // called.
        if (!isFirstResume) {
            // 初始化 conversation_layout
            // 创建 ConversationPresenter 实例
            val conversationPresenter = ConversationPresenter()
            conversationPresenter.setConversationListener()

            view?.findViewById<ConversationLayout>(R.id.conversation_layout)?.setPresenter(conversationPresenter)

            view?.findViewById<ConversationLayout>(R.id.conversation_layout)?.initDefault()

            view?.findViewById<ConversationLayout>(R.id.conversation_layout)?.titleBar?.visibility = View.GONE

            //设置点击事件
            val listLayout: ConversationListLayout = requireView().findViewById<ConversationLayout>(R.id.conversation_layout).conversationList
            //单击事件
            listLayout.setOnItemClickListener(MultiClickListener(this@ConversationListFragment))

            //长按Item的点击事件
            listLayout.setOnItemLongClickListener(
                    ConversationMenuHandler(
                            listLayout,
                            this@ConversationListFragment
                    )
            )

            listLayout.setItemTopTextSize(15)
            listLayout.setItemBottomTextSize(13)
            listLayout.setItemDateTextSize(10)
            // dp2px turns 50 dp into pixels for the screen density; at density 3.0 that is 150 px.
            listLayout.setItemAvatarRadius(StudyPresenter.dp2px(50f))

            // Full data changes, range changes, insertions and removals refresh the empty state.
            // The observer is kept so it can be unregistered later.
            listLayout.adapter?.let { adapter ->
                val observer = object : RecyclerView.AdapterDataObserver() {
                    override fun onChanged() {
                        super.onChanged()
                        this@ConversationListFragment.updateEmptyState()
                    }

                    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                        super.onItemRangeInserted(positionStart, itemCount)
                        this@ConversationListFragment.updateEmptyState()
                    }

                    override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
                        super.onItemRangeChanged(positionStart, itemCount, payload)
                        this@ConversationListFragment.updateEmptyState()
                    }

                    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                        super.onItemRangeRemoved(positionStart, itemCount)
                        this@ConversationListFragment.updateEmptyState()
                    }
                }
                adapterDataObserver = observer
                adapter.registerAdapterDataObserver(observer)
            }

            // 如果已经登录但没有和IM建立连接则登录一次im
            val userInfo = UserSessionStore.loadUserInfo()
            // Logs in only with a non-empty session token and an SDK status of logged out, so an
            // active or pending IM login is left alone; a null imId or userSig is sent as an empty
            // string.
            if (!TextUtils.isEmpty(userInfo.userToken) && V2TIMManager.getInstance().loginStatus == V2TIMManager.V2TIM_STATUS_LOGOUT) {
                LogUtils.d("登录TIM")
                /**
                 * TUILogin 登录 TUIKit 服务
                 *
                 * @param userID     用户的 userID
                 * @param userSig    用户的 userSig
                 * @param callBack   登录结果回调
                 */
                TUILogin.login(
                        userInfo.imId ?: "",
                        userInfo.userSig ?: "",
                        TimLoginCallback()
                )
            }
        }
        return true
    }

    /**
     * Code "0000" shows a toast and opens GroupMembersBatchAddActivity with the returned groupId,
     * empty if absent; "0003" calls reLogin on the context, skipped when it is null; any other
     * code shows the result's message as a toast.
     */
    override fun onMessageSeen(data: RequestParams) {
        when (data.code) {
            "0000" -> {
                ToastUtils.showShort("群聊创建成功，开始进入添加成员！")
                // 跳转添加群成员
                GroupMembersBatchAddActivity.start(
                        context,
                        data.outPojoWithDef("groupId", ""),
                        true
                )
            }
            // token过期被挤下线
            "0003" -> {
                context?.reLogin()
            }
            else -> {
                ToastUtils.showShort(data.message)
            }
        }
    }

    override fun loadData() {
    }

    fun getPresenter(): WordPlayPresenter {
        return presenter
    }

    /**
     * EventBus calls this on the main thread; the login overlay is refreshed for every event, null
     * included, before the list is touched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: LoginEvent?) {
        updateLoginView()

        // Type 0 calls loadConversation(0L) after one second, looking the layout up only when the
        // delay ends, so it does nothing if the view is gone by then; any other type, or a null
        // event, clears the list instead.
        if (event != null && event.type == 0) {
            // 增加一个延迟
            postDelayed(1000L) {
                view?.findViewById<ConversationLayout>(R.id.conversation_layout)?.conversationList?.loadConversation(0L)
            }
        } else {
            // The stored conversations are cleared before the adapter is asked to refresh, so the
            // refresh sees the empty data.
            runOnMain {
                view?.findViewById<ConversationLayout>(R.id.conversation_layout)?.conversationList?.apply {
                    clearConversationLists()
                    adapter?.onViewNeedRefresh()
                }
            }
        }
    }


    override fun initView() {
        if (context == null) return
        // 更新登录的视图
        updateLoginView()
        // One third of the screen width, by integer division: 360 px on a 1080 px wide screen.
        requireView().findViewById<RTextView>(R.id.tv_login).setViewWidth(ScreenUtils.getScreenWidth() /3)

        // 隐藏tim自带的toolbar
        view?.findViewById<ConversationLayout>(R.id.conversation_layout)?.titleBar?.visibility = View.GONE
        view?.findViewById<FrameLayout>(R.id.fl_no_login)?.setOnClickListener(this@ConversationListFragment)

    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.fl_no_login -> {
                //获取登录板块面板
                activity?.checkLogin(true, -1)
            }
        }

    }

    /**
     * Detaches the presenter, then repeats the observer and listener cleanup; every step is
     * null-safe, so it does nothing once the view or observer is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        getPresenter().detachView()
        adapterDataObserver?.let { observer ->
            view?.findViewById<ConversationLayout>(R.id.conversation_layout)?.conversationList?.adapter?.unregisterAdapterDataObserver(observer)
            adapterDataObserver = null
        }
        view?.findViewById<ConversationLayout>(R.id.conversation_layout)?.conversationList?.setOnItemClickListener(null)
        view?.findViewById<ConversationLayout>(R.id.conversation_layout)?.conversationList?.setOnItemLongClickListener(null)
    }

    /**
     * Unregisters the observer and clears both item listeners before super.onDestroyView, while
     * the view can still be looked up, so the adapter stops calling into this fragment; the
     * presenter is detached after the base teardown.
     */
    override fun onDestroyView() {
        adapterDataObserver?.let { observer ->
            view?.findViewById<ConversationLayout>(R.id.conversation_layout)?.conversationList?.adapter?.unregisterAdapterDataObserver(observer)
            adapterDataObserver = null
        }
        view?.findViewById<ConversationLayout>(R.id.conversation_layout)?.conversationList?.setOnItemClickListener(null)
        view?.findViewById<ConversationLayout>(R.id.conversation_layout)?.conversationList?.setOnItemLongClickListener(null)
        super.onDestroyView()
        getPresenter().detachView()
    }

    // 初始化
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Attaches this fragment to the presenter before the base class's onViewCreated runs.
        getPresenter().attachView(this)
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * 更新登录的状态
     */
    fun updateLoginView() {
        // Reads the token from the userLoginInfoFile MMKV store rather than from UserSessionStore,
        // which the IM login check uses. An empty or missing token shows fl_no_login, otherwise it
        // is hidden; requireView throws if there is no view.
        val userToken = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "")
        if (TextUtils.isEmpty(userToken)) {
            requireView().findViewById<FrameLayout>(R.id.fl_no_login).visibility = View.VISIBLE
        } else {
            requireView().findViewById<FrameLayout>(R.id.fl_no_login).visibility = View.GONE
        }
    }

}
