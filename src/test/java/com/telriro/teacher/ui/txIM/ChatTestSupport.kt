package com.telriro.teacher.ui.txIM

import com.telriro.teacher.testing.signInWithPassword
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import app.export.UserSessionStore
import com.telriro.teacher.R
import com.tencent.imsdk.v2.IMService
import com.tencent.qcloud.tuikit.tuichat.ui.view.ChatView
import org.robolectric.shadows.ShadowDialog
import org.robolectric.android.controller.ActivityController
import androidx.fragment.app.FragmentActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.telriro.teacher.ui.index.activity.MainActivity
import com.telriro.teacher.ui.txIM.activity.GroupConversationActivity
import com.telriro.teacher.ui.txIM.activity.GroupDetailAndSettingActivity
import com.telriro.teacher.ui.txIM.activity.MyGroupListActivity
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiStore
import app.rx.ApiServiceHolder
import app.util2.buildSignedForm
import com.telriro.teacher.base.MyApplication
import com.telriro.teacher.testing.ApiServerRule
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.mmkv.MMKV
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import request.RequestParams
import com.telriro.teacher.testing.idle

/**
 * Shared steps of the chat tests: signing in as the login screen does (the app then starts the IM
 * SDK, as after agreeing), opening the screen a tap started, and laying out a list so its rows exist.
 */
object ChatTestSupport {

    /** Adds a teacher account, signs in with its password and saves the reply as the app does. */
    fun signIn(api: ApiServerRule, phone: String = "13800000001", name: String = "王老师"): ApiStore.Account {
        val account = signInWithPassword(api, phone = phone, name = name)
        MMKV.defaultMMKV().encode("agreeToTheAgreement", true)
        IMService.reset()
        (RuntimeEnvironment.getApplication() as MyApplication).initTuiSdk()
        return account
    }

    /** Logs the signed-in teacher in to IM, as the conversation tab does on its first showing. */
    fun imLogin(account: ApiStore.Account) {
        V2TIMManager.getInstance().login("teacher_${account.id}", "", null)
    }

    /** Builds and shows the screen that [from] started last. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent: Intent = shadowOf(from).nextStartedActivity
        require(intent.component?.className == type.name) { "started ${intent.component?.className}" }
        return open(type, intent)
    }

    /** Builds and shows [type] from [intent]. */
    fun <T : Activity> open(type: Class<T>, intent: Intent): T {
        val controller = Robolectric.buildActivity(type, intent).setup()
        opened += controller
        idle()
        return controller.get()
    }

    /** Takes [activity] (opened by [open]) to the background, as when the user leaves it. */
    fun leave(activity: Activity) {
        opened.first { it.get() === activity }.pause().stop()
        idle()
    }

    /** The screens opened by [open], to close after the test. */
    private val opened = mutableListOf<ActivityController<*>>()

    /**
     * Closes the screens the test opened, last first, so that none of them hears the next test's
     * events (EventBus keeps its subscribers for the whole run).
     */
    fun closeAll() {
        opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        opened.clear()
        idle()
    }

    /** Opens the main screen and its message tab (which logs in to IM). */
    fun openMessageTab(): MainActivity {
        val main = open(MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        main.findViewById<View>(R.id.tv_tab_message).performClick()
        idle()
        return main
    }


    /** Idles the main looper until [done] holds (work handed to a background pool), at most 5 s. */
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            idle()
        }
    }


    /** The texts of all toasts shown so far. */
    fun toasts(): List<String?> = shadowOf(RuntimeEnvironment.getApplication()).shownToasts.map { toast ->
        val view = toast.view
        (view as? TextView ?: view?.findViewById(android.R.id.message))?.text?.toString()
    }

    /** Taps row [index] of a popup menu's list as a finger would. */
    fun clickMenu(list: ListView, index: Int) {
        list.performItemClick(list.adapter.getView(index, null, list), index, index.toLong())
        idle()
    }

    /**
     * Creates a group of [type] named [name] through the server for the signed-in teacher (its
     * owner) and puts students with [studentNames] into it, on the server and in IM; returns its id.
     */
    fun createGroup(api: ApiServerRule, name: String, type: String, vararg studentNames: String): String =
        createGroupAs(UserSessionStore.getToken(), api, name, type, *studentNames)

    /** As [createGroup], with the account of [token] as the owner. */
    fun createGroupAs(token: String, api: ApiServerRule, name: String, type: String, vararg studentNames: String): String {
        val params = RequestParams(null)
        params.put("token", token)
        params.put("groupName", name)
        params.put("groupType", type)
        val groupId = ApiServiceHolder.service.createGroup(params.buildSignedForm()).blockingFirst().outPojoWhole()["groupId"].toString()
        val group = api.store.groups.groups.getValue(groupId)
        studentNames.forEach {
            val student = api.store.groups.addStudent(it)
            IMService.setUserProfile(student.imId, it)
            group.members[student.imId] = api.store.groups.newMember(student.imId, 2)
            IMService.addGroupMembers(groupId, listOf(student.imId))
        }
        return groupId
    }

    /** Puts the user [imId] into the group as a plain member, on the server and in IM. */
    fun addMember(api: ApiServerRule, groupId: String, imId: String) {
        api.store.groups.groups.getValue(groupId).members[imId] = api.store.groups.newMember(imId, 2)
        IMService.addGroupMembers(groupId, listOf(imId))
    }

    /** From the message tab of the main screen, opens my groups and taps the group in row 0: its chat. */
    fun openGroupChatFromMyGroups(): GroupConversationActivity {
        val before = UserSessionStore.getToken()
        val main = openMessageTab()
        require(UserSessionStore.getToken().isNotEmpty()) { "token cleared by the message tab (was $before); toasts: ${toasts()}" }
        main.findViewById<View>(R.id.tv_my_group).performClick()
        val groups = next(main, MyGroupListActivity::class.java)
        val list = groups.findViewById<RecyclerView>(R.id.rcv)
        require((list.adapter?.itemCount ?: 0) > 0) { "no groups; toasts: ${toasts()}" }
        row(list, 0).performClick()
        return next(groups, GroupConversationActivity::class.java)
    }

    /** Opens the group's info from its chat (the title bar's button). */
    fun openGroupInfo(chat: GroupConversationActivity): GroupDetailAndSettingActivity {
        chat.findViewById<View>(R.id.rl_btn).performClick()
        return next(chat, GroupDetailAndSettingActivity::class.java)
    }

    /** Taps the confirming (right) button of the DoubleShowToastDialog tagged [tag]. */
    fun confirm(activity: FragmentActivity, tag: String) {
        activity.supportFragmentManager.executePendingTransactions()
        activity.supportFragmentManager.findFragmentByTag(tag)!!.requireView().findViewById<View>(R.id.tv_toast_right).performClick()
        idle()
    }

    /** Types [text] into the InputDialog shown last and confirms. */
    fun typeIntoInputDialog(text: String) {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_input).setText(text)
        dialog.findViewById<View>(R.id.tv_input_confirm).performClick()
        idle()
    }

    /** Taps the row of [list] whose item has [name] under "name" (BaseQuickAdapter rows of maps). */
    fun rowNamed(list: RecyclerView, name: String): View {
        val data = (list.adapter as BaseQuickAdapter<*, *>).data
        return row(list, data.indexOfFirst { (it as Map<*, *>)["name"] == name })
    }

    /** The views of [root] and all its descendants, depth first. */
    fun allViews(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { allViews(g.getChildAt(it)) } } ?: emptyList())

    /** The text view under [root] that shows exactly [text]. */
    fun textView(root: View, text: String): TextView =
        allViews(root).filterIsInstance<TextView>().first { it.text.toString() == text }

    /** Types [text] into a chat's input bar and taps its send button. */
    fun send(chat: ChatView, text: String) {
        allViews(chat.inputLayout).filterIsInstance<EditText>().first().append(text)
        textView(chat.inputLayout, "发送").performClick()
        idle()
    }

    /** The message list of the dialog shown last (GroupMessageDialog), tapping row [index]. */
    fun clickDialogRow(index: Int) {
        val dialog = ShadowDialog.getLatestDialog()
        row(dialog.findViewById(R.id.rv_list), index).performClick()
        idle()
    }

    /** Lays [list] out so that its rows are bound; returns the row at [position]. */
    fun row(list: RecyclerView, position: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }
}
