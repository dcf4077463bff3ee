/*
 * Lets one class act as a long-press menu listener for a conversation list, a permission-result
 * callback, a deferred refresh task for an HtmlTextView2 and a DataStore preferences transform.
 * Each constructor stores a different pair of objects in first and second. Each override casts
 * those two fields back to the types its matching constructor supplied, so an instance should be
 * used only through the role it was built for. The long-press path fills the fragment's
 * popMenuActions, popListView, popDialogAdapter, popupWindow and pendingRunnable, and
 * PopMenuClickListener later reads popMenuActions and popupWindow.
 */
package app.conversation.ui

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.datastore.preferences.core.Preferences
import action.DataCallback
import callback.ViewEventListener as CallbackViewEventListener
import app.chat.callback2.ViewTouchHandler
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ActivityUtils
import com.telriro.teacher.R
import com.telriro.teacher.ui.txIM.fragment.ConversationListFragment
import com.telriro.teacher.utils.okhttp.OkHttpUtils
import com.telriro.teacher.view.customView.HtmlTextView2
import com.tencent.qcloud.tuicore.component.action.PopDialogAdapter
import com.tencent.qcloud.tuicore.component.action.PopMenuAction
import com.tencent.qcloud.tuicore.util.PopWindowUtil
import com.tencent.qcloud.tuikit.tuichat.util.DataStoreUtil
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo
import com.tencent.qcloud.tuikit.tuiconversation.ui.interfaces.OnItemLongClickListener
import com.tencent.qcloud.tuikit.tuiconversation.ui.view.ConversationListLayout
import datastore.PreferencesTransform
import dialog.ViewEventListener
import app.export.DialogCancelAction
import app.export.NoOpFunction
import app.export.PermissionDialogListener
import app.analyze.listener.ConversationTimerTask
import app.notify.isCallCode
import app.popup.TimeRangeDismissHandler

// 会话列表长按菜单、权限申请结果、HtmlTextView2 刷新与 DataStore 写入共用的回调，
// 按构造时传入的两个参数决定各回调的行为
internal class ConversationMenuHandler :
    OnItemLongClickListener,
    PermissionUtils.SingleCallback,
    DataCallback,
    PreferencesTransform {
    /**
     * Untyped slots set by whichever constructor ran; their meaning depends on that constructor,
     * as the casts at the top of each override show.
     */
    private val first: Any?
    private val second: Any?

    constructor(textView: HtmlTextView2, touchTargets: List<*>) {
        // Used by run: the text view is refreshed and given a touch handler over these link
        // entries.
        first = textView
        second = touchTargets
    }

    constructor(layout: ConversationListLayout, fragment: ConversationListFragment) {
        first = layout
        second = fragment
    }

    /**
     * Used by apply: value is written to DataStore under key.
     */
    constructor(value: Any?, key: Preferences.Key<*>) {
        first = value
        second = key
    }

    /**
     * Used by callback: desc becomes the message of the denial dialog.
     */
    constructor(callBack: (Boolean) -> Unit, desc: String) {
        first = callBack
        second = desc
    }

    override fun OnItemLongClick(
        view: View,
        conversationInfo: ConversationInfo,
    ) {
        val layout = first as ConversationListLayout
        val fragment = second as ConversationListFragment
        val adapter = layout.adapter
        // The position is handed to the menu actions on click; with no adapter it falls back to 0.
        val position = adapter?.getIndexInAdapter(conversationInfo) ?: 0

        val isContactConversation = isCallCode(conversationInfo.id)

        // 分配置顶行为
        val actionList: MutableList<PopMenuAction> = mutableListOf()

        PopMenuAction().let {
            it.actionName = fragment.getResources().getString(R.string.top_chat)
            it.actionClickListener = ViewEventListener(fragment)
            actionList.add(it)
        }

        // Conversations whose id passes isCallCode get no delete entry, so their menu has one item
        // instead of two.
        if (!isContactConversation) {
            PopMenuAction().let {
                it.actionClickListener = CallbackViewEventListener(fragment)
                it.actionName = fragment.getResources().getString(R.string.delete_chat)
                actionList.add(it)
            }
        }

        // The fragment's list is replaced rather than appended to, so items from an earlier long
        // press don't linger; PopMenuClickListener later indexes into this same list.
        fragment.popMenuActions.clear()
        fragment.popMenuActions.addAll(actionList)

        val x: Float = view.getX()
        val y: Float = view.getY()
        // The menu is anchored a full row height below the row's top for isCallCode conversations
        // and half a row otherwise; for y = 300 and height = 120 that gives 420 or 360.
        val showY = (y + view.height / if (isContactConversation) 1f else 2f)
        // 如果动作不为 0
        if (fragment.popMenuActions.size != 0) {
            val popView: View = LayoutInflater.from(fragment.activity).inflate(R.layout.pop_menu_layout, null)
            fragment.popListView = popView.findViewById(R.id.pop_menu_list)

            fragment.popListView?.setOnItemClickListener(
                PopMenuClickListener(fragment, position, conversationInfo),
            )

            // 置顶选项切换逻辑
            val actionNum = fragment.popMenuActions.size
            // Renames the pin entry to match the conversation's isTop state by comparing against
            // the localized strings, so one action serves as both pin and unpin.
            for (i in 0 until actionNum) {
                val action = fragment.popMenuActions[i]
                if (conversationInfo.isTop) {
                    if (action!!.actionName
                        == fragment.getResources().getString(
                            R.string.top_chat,
                        )
                    ) {
                        action.actionName = fragment.getResources().getString(R.string.cancel_top_chat)
                    }
                } else {
                    if (action!!.actionName
                        == fragment.getResources().getString(
                            R.string.cancel_top_chat,
                        )
                    ) {
                        action.actionName = fragment.getResources().getString(R.string.top_chat)
                    }
                }
            }

            fragment.popDialogAdapter = PopDialogAdapter()
            fragment.popListView?.setAdapter(fragment.popDialogAdapter)

            fragment.popDialogAdapter?.setDataSource(fragment.popMenuActions)
            // Falls back to the fragment's own view when rootView has not been set, since the
            // popup needs an anchor view.
            val rootView = if (fragment.rootView == null) fragment.requireView() else fragment.rootView

            fragment.popupWindow = PopWindowUtil.popupWindow(
                popView,
                rootView,
                x.toInt(),
                showY.toInt(),
            )
            // 添加监听器
            if (fragment.popupWindow != null) {
                fragment.popupWindow!!.setOnDismissListener(TimeRangeDismissHandler(fragment))
            }

            // 10 秒后执行计时任务
            fragment.pendingRunnable = ConversationTimerTask(fragment)
            // The task is stored on the fragment before posting, so the field holds the same
            // instance that waits in the main-thread handler queue.
            OkHttpUtils.postMainThread.postDelayed(fragment.pendingRunnable!!, 10000)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun callback(
        isAllGranted: Boolean,
        granted: List<String>,
        deniedForever: List<String>,
        denied: List<String>,
    ) {
        val callBack = first as (Boolean) -> Unit
        val desc = second as String
        // The caller is always told the result first. The dialog appears only when some permission
        // was refused and ActivityUtils.b() returns an activity.
        callBack.invoke(isAllGranted)
        if (!isAllGranted) {
            // Whether any permission was denied forever is passed to PermissionDialogListener
            // together with a no-op confirm action.
            val hasDeniedForever = !deniedForever.isEmpty()
            val onConfirm = NoOpFunction
            val activity = ActivityUtils.getTopActivity()
            if (activity != null) {
                AlertDialog.Builder(activity).setTitle("权限申请已被拒绝")
                    .setMessage(desc).setCancelable(false).setNegativeButton("取消", DialogCancelAction)
                    .setPositiveButton("确定", PermissionDialogListener(hasDeniedForever, onConfirm)).show()
            }
        }
    }

    /**
     * Invalidating and then setting the text to its current value makes the HtmlTextView2 redraw
     * and re-apply that text before the link touch handler is attached.
     */
    override fun run() {
        val textView = first as HtmlTextView2
        val touchTargets = second as MutableList<HtmlTextView2.LinkInfo>
        textView.invalidate()
        textView.setText(textView.getText())
        textView.setOnTouchListener(ViewTouchHandler(touchTargets))
    }

    /**
     * Writes first under the key held in second into the given Preferences and returns whatever
     * DataStoreUtil.putValue returns.
     */
    override fun apply(input: Any?): Any? =
        DataStoreUtil.putValue(first, second as Preferences.Key<*>, input as Preferences)
}
