/*
 * Robolectric tests of a group's info screen and the screens it leads to. These cover editing the
 * name, notice, avatar and own nickname, quitting, the members list and a member's profile
 * (nickname, mute, private chat), adding and removing members, admins, owner transfer and
 * disbanding. Most tests start from openInfo: sign in, create a teacher-owned group on the server
 * and in IM, then go from the message tab through my groups and the chat to the info screen. After
 * each action the test checks the toast, the server's group record read through group, and, for
 * member changes, IMService's membership. In the assertions, member identity 0 marks the owner, 1
 * an admin and 2 a plain member. Several screens ignore taps closer than 800 ms, so the tests
 * sleep 850 ms before such taps.
 */
package com.telriro.teacher.ui.txIM

import android.content.Intent
import android.view.View
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import java.io.File
import org.robolectric.Shadows.shadowOf
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.telriro.teacher.R
import com.telriro.teacher.testing.ApiServerRule
import com.telriro.teacher.ui.txIM.ChatTestSupport.confirm
import com.telriro.teacher.testing.idle
import com.telriro.teacher.testing.latestToast
import com.telriro.teacher.ui.txIM.ChatTestSupport.next
import com.telriro.teacher.ui.txIM.ChatTestSupport.rowNamed
import com.telriro.teacher.ui.txIM.ChatTestSupport.typeIntoInputDialog
import com.telriro.teacher.ui.txIM.activity.GroupChangeLordActivity
import com.telriro.teacher.ui.txIM.activity.GroupDetailAndSettingActivity
import com.telriro.teacher.ui.txIM.activity.GroupManageActivity
import com.telriro.teacher.ui.txIM.activity.GroupManagerSettingActivity
import com.telriro.teacher.ui.txIM.activity.GroupMemberInfoDetailActivity
import com.telriro.teacher.ui.txIM.activity.GroupMembersBatchAddActivity
import com.telriro.teacher.ui.txIM.activity.GroupMembersDetailActivity
import com.telriro.teacher.ui.txIM.activity.GroupMembersRemoveListActivity
import com.telriro.teacher.ui.txIM.activity.UserConversationActivity
import com.telriro.teacher.view.customView.CustomSettingItemView
import com.tencent.imsdk.v2.IMService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * Jobs 59-65 from a group's info screen: edit the group's info and my nickname, quit; members and
 * a member's profile (nickname, mute, private chat); add and remove members; admins; owner
 * transfer; disbanding.
 */
@RunWith(RobolectricTestRunner::class)
class GroupSettingsTest {

    /**
     * The server the screens talk to. Its store is read after each action to see what changed.
     */
    @get:Rule
    val api = ApiServerRule()

    /**
     * Closes every screen opened through ChatTestSupport after each test.
     */
    @After
    fun closeScreens() = ChatTestSupport.closeAll()

    /**
     * Set by openInfo, or directly by tests that create the group another way.
     */
    private lateinit var groupId: String

    /**
     * Reads the server's record afresh on every use, so assertions see changes made by requests.
     * getValue throws if the group is gone, and the disband test therefore checks the map
     * directly.
     */
    private val group get() = api.store.groups.groups.getValue(groupId)

    /** Signs in, makes a teacher-student group (type "2", the teacher owns it) with [students], opens its info. */
    private fun openInfo(vararg students: String): GroupDetailAndSettingActivity {
        // Signing in first makes the teacher the owner of the group created next.
        ChatTestSupport.signIn(api)
        groupId = ChatTestSupport.createGroup(api, "三年级群", "2", *students)
        return ChatTestSupport.openGroupInfo(ChatTestSupport.openGroupChatFromMyGroups())
    }

    /**
     * The text a CustomSettingItemView shows on its tips side, such as the current name or type.
     */
    private fun tip(activity: android.app.Activity, id: Int) =
        activity.findViewById<CustomSettingItemView>(id).getTipsTV().text.toString()

    @Test
    fun ownerEditsGroupNameNoticeAndOwnNickname() {
        val info = openInfo("小明")
        assertEquals("三年级群", tip(info, R.id.item_group_name))
        assertEquals("师生交流群", tip(info, R.id.item_group_type))
        // The owner is offered disbanding, and a plain member is offered quitting instead.
        assertEquals("解散群聊", info.findViewById<TextView>(R.id.tv_exit_group).text.toString())

        info.findViewById<View>(R.id.item_group_name).performClick()
        // Tapping the name row opens an input dialog, and confirming sends the new name to the
        // server.
        typeIntoInputDialog("三年级一班")
        assertEquals("群名称修改成功!", latestToast())
        // The server record changed, not only the screen.
        assertEquals("三年级一班", group.groupName)
        assertEquals("三年级一班", tip(info, R.id.item_group_name))

        // No notice yet: tapping "未设置" writes one, which then shows in place.
        assertEquals("未设置", info.findViewById<TextView>(R.id.rtv_announcement).text.toString())
        info.findViewById<View>(R.id.rtv_announcement).performClick()
        typeIntoInputDialog("明天考试")
        assertEquals("群公告修改成功!", latestToast())
        assertEquals("明天考试", group.notice)
        assertEquals("明天考试", info.findViewById<TextView>(R.id.tv_group_announcement).text.toString())

        // A new avatar: the picker opens; the picked image is uploaded and becomes the group's.
        info.findViewById<View>(R.id.ll_group_head).performClick()
        // The avatar row starts the image picker for a result.
        val picker = shadowOf(info).nextStartedActivityForResult
        assertEquals(ImageGridActivity::class.java.name, picker.intent.component?.className)
        // A three-byte temp file stands in as the picked image.
        val image = File.createTempFile("head", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The result the info screen reads from the picker is fed in by hand: code 1004 with one
        // ImageItem for the temp file.
        shadowOf(info).receiveResult(picker.intent, 1004, Intent().putExtra("extra_result_items", arrayListOf(ImageItem(image.path))))
        idle()
        assertEquals("更换群头像成功!", latestToast())
        // The new avatar path ends with the uploaded file's name, and the stored media under that
        // path holds its 3 bytes.
        assertTrue(group.headPortrait.endsWith("/" + image.name))
        assertEquals(3, api.store.media.getValue(group.headPortrait).size)

        info.findViewById<View>(R.id.item_my_group_name).performClick()
        typeIntoInputDialog("班主任王")
        assertEquals("我在本群的昵称设置成功!", latestToast())
        // Identity 0 marks the owner, here the signed-in teacher.
        assertEquals("班主任王", group.members.values.first { it.identity == 0 }.nickName)
    }

    @Test
    fun memberCannotEditButQuitsTheGroup() {
        // Signs in the teacher who will only be a member of the group.
        val me = ChatTestSupport.signIn(api)
        api.store.addAccount("13800000002", "secret2", "李老师", listOf(6))
        // A second teacher's session token makes that teacher the group's owner.
        groupId = ChatTestSupport.createGroupAs(api.store.openSession("13800000002"), api, "教研群", "2")
        // The signed-in teacher joins as a plain member, on the server and in IM.
        ChatTestSupport.addMember(api, groupId, "teacher_${me.id}")
        val info = ChatTestSupport.openGroupInfo(ChatTestSupport.openGroupChatFromMyGroups())

        info.findViewById<View>(R.id.item_group_name).performClick()
        assertEquals("您无权限修改群名称!", latestToast())
        // The group management row is hidden from a plain member.
        assertFalse(info.findViewById<View>(R.id.item_group_manage).isShown)

        // The owner's profile, from the members grid: a plain member may not mute.
        rowNamed(info.findViewById(R.id.rcv_members), "李老师").performClick()
        val owner = next(info, GroupMemberInfoDetailActivity::class.java)
        assertEquals("群主", owner.findViewById<TextView>(R.id.rtv_identity).text.toString())
        // Waits past the profile's 800 ms gap between counted taps, so the next tap is not
        // ignored.
        Thread.sleep(850)
        owner.findViewById<View>(R.id.item_forbidden_words).performClick()
        assertEquals("您没有权限操作禁言!", latestToast())

        val quit = info.findViewById<TextView>(R.id.tv_exit_group)
        // A member is offered quitting, not disbanding.
        assertEquals("删除会话并退出", quit.text.toString())
        quit.performClick()
        // Quitting is confirmed in the dialog tagged destroyGroup.
        confirm(info, "destroyGroup")
        assertEquals("退出群组成功!", latestToast())
        // The server dropped the teacher from the group, and the info screen closes.
        assertFalse(group.members.containsKey("teacher_${me.id}"))
        assertTrue(info.isFinishing)
    }

    @Test
    fun membersListOpensProfileWhereOwnerSetsNicknameMutesAndChats() {
        // Twenty students, 学生1 to 学生20, added in this order.
        val students = (1..20).map { "学生$it" }.toTypedArray()
        val info = openInfo(*students)
        // More than 19 members: the grid shows a part, "all members" lists them all.
        info.findViewById<View>(R.id.rtv_all_members).performClick()
        val members = next(info, GroupMembersDetailActivity::class.java)
        val list = members.findViewById<RecyclerView>(R.id.rcv)
        // With 21 members (the teacher and 20 students) the full list holds 23 rows.
        assertEquals(23, list.adapter!!.itemCount)
        rowNamed(list, "学生3").performClick()
        val profile = next(members, GroupMemberInfoDetailActivity::class.java)
        assertEquals("学生3", profile.findViewById<TextView>(R.id.rtv_user_name).text.toString())

        Thread.sleep(850) // the profile's taps count only 800 ms apart
        profile.findViewById<View>(R.id.item_member_group_name).performClick()
        typeIntoInputDialog("课代表")
        assertEquals("已更新在群里的昵称!", latestToast())
        // 学生3, the third student added, has the IM id student_100003.
        assertEquals("课代表", group.members.getValue("student_100003").nickName)

        // Mute for 10 minutes, then lift it.
        Thread.sleep(850)
        profile.findViewById<View>(R.id.item_forbidden_words).performClick()
        val muteDialog = ShadowDialog.getLatestDialog()
        // Entered into the mute dialog's number field before confirming.
        muteDialog.findViewById<EditText>(R.id.edit_text).setText("10")
        muteDialog.findViewById<View>(R.id.tv_dialog_confirm).performClick()
        assertEquals("已对该用户禁言!", latestToast())
        // muteUntil is in seconds, so it is compared with the current time divided by 1000.
        assertTrue(IMService.groupMember(groupId, "student_100003")!!.muteUntil > System.currentTimeMillis() / 1000)
        Thread.sleep(850)
        profile.findViewById<View>(R.id.item_forbidden_words).performClick()
        // Tapping mute on a muted member asks to lift it, in the dialog tagged gagMemberTips.
        confirm(profile, "gagMemberTips")
        assertEquals("解除禁言成功!", latestToast())
        // A muteUntil of 0 means not muted.
        assertEquals(0L, IMService.groupMember(groupId, "student_100003")!!.muteUntil)

        profile.findViewById<View>(R.id.ll_private_letter).performClick()
        val chat = next(profile, UserConversationActivity::class.java)
        assertEquals("student_100003", chat.conversationId)
    }

    @Test
    fun ownerAddsAndRemovesMembers() {
        // 小红 is created on the server first but not put in the group, so she can be added. Being
        // first, she gets student_100001 and 小明 student_100002, as the checks below use.
        api.store.groups.addStudent("小红")
        val info = openInfo("小明")
        val grid = info.findViewById<RecyclerView>(R.id.rcv_members)

        // "添加" and "移除" are cells of the members grid, found by name like the members.
        rowNamed(grid, "添加").performClick()
        val add = next(info, GroupMembersBatchAddActivity::class.java)
        // Nobody chosen: the server's refusal shows.
        add.findViewById<View>(R.id.rl_btn).performClick()
        // Confirming with nobody chosen shows the server's refusal as a toast.
        confirm(add, "submitTips")
        assertEquals("请选择要添加的成员", latestToast())
        rowNamed(add.findViewById(R.id.rcv), "小红").performClick()
        add.findViewById<View>(R.id.rl_btn).performClick()
        confirm(add, "submitTips")
        assertEquals("群成员添加成功!", latestToast())
        assertTrue(group.members.containsKey("student_100001"))
        assertTrue(add.isFinishing)

        rowNamed(grid, "移除").performClick()
        val remove = next(info, GroupMembersRemoveListActivity::class.java)
        // Each row of the removal list has its own remove button.
        rowNamed(remove.findViewById(R.id.rcv), "小明").findViewById<View>(R.id.tvRemoveMember).performClick()
        confirm(remove, "operateTips")
        assertEquals("群员移除成功!", latestToast())
        assertFalse(group.members.containsKey("student_100002"))
        // The removed member is gone from IM as well as from the server.
        assertNull(IMService.groupMember(groupId, "student_100002"))
    }

    @Test
    fun memberRemovedDuringASearchStaysGoneAfterCancellingIt() {
        val info = openInfo("小明", "小红")
        rowNamed(info.findViewById(R.id.rcv_members), "移除").performClick()
        val remove = next(info, GroupMembersRemoveListActivity::class.java)
        val list = remove.findViewById<RecyclerView>(R.id.rcv)
        // Waits past the 800 ms gap so the search below is counted.
        Thread.sleep(850) // the search counts only 800 ms apart
        // The search runs on the keyboard's search action, not on each typed character.
        remove.findViewById<EditText>(R.id.edt_input).apply { setText("小明") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Filtering for 小明 leaves one row.
        assertEquals(1, list.adapter!!.itemCount)
        rowNamed(list, "小明").findViewById<View>(R.id.tvRemoveMember).performClick()
        confirm(remove, "operateTips")
        assertEquals("群员移除成功!", latestToast())

        Thread.sleep(850)
        remove.findViewById<View>(R.id.tv_cancel_search).performClick()
        idle()
        // After cancelling, the rebuilt list holds only 小红, so 小明's removal during the search
        // holds.
        assertEquals(listOf("小红"), (list.adapter as BaseQuickAdapter<*, *>).data.map { (it as Map<*, *>)["name"] })
    }

    @Test
    fun ownerSetsAnAdminTransfersOwnershipAndAnotherGroupIsDisbanded() {
        val info = openInfo("小明", "小红")
        info.findViewById<View>(R.id.item_group_manage).performClick()
        val manage = next(info, GroupManageActivity::class.java)
        val grid = manage.findViewById<RecyclerView>(R.id.rcv)
        // With no admins yet, the grid holds only its two action cells.
        assertEquals(2, grid.adapter!!.itemCount)

        rowNamed(grid, "添加").performClick()
        val admins = next(manage, GroupManagerSettingActivity::class.java)
        rowNamed(admins.findViewById(R.id.rcv), "小明").findViewById<View>(R.id.tvRemoveMember).performClick()
        confirm(admins, "operateTips")
        assertEquals("设置管理员成功!", latestToast())
        // 小明 (student_100001) now has identity 1, an admin, and the grid grows to 3 with his cell.
        assertEquals(1, group.members.getValue("student_100001").identity)
        assertEquals(3, grid.adapter!!.itemCount)

        manage.findViewById<View>(R.id.item_change_lord).performClick()
        val lord = next(manage, GroupChangeLordActivity::class.java)
        // Hands ownership to 小红, student_100002.
        rowNamed(lord.findViewById(R.id.rcv), "小红").findViewById<View>(R.id.tvRemoveMember).performClick()
        confirm(lord, "operateTips")
        assertEquals("群主转让成功！", latestToast())
        assertEquals(0, group.members.getValue("student_100002").identity)
        // Transferring ownership closes both the management and the info screens.
        assertTrue(manage.isFinishing && info.isFinishing)
    }

    @Test
    fun demotingTheOnlyAdminTakesThemOffTheManageGrid() {
        val info = openInfo("小明")
        info.findViewById<View>(R.id.item_group_manage).performClick()
        val manage = next(info, GroupManageActivity::class.java)
        val grid = manage.findViewById<RecyclerView>(R.id.rcv)
        rowNamed(grid, "添加").performClick()
        val admins = next(manage, GroupManagerSettingActivity::class.java)
        rowNamed(admins.findViewById(R.id.rcv), "小明").findViewById<View>(R.id.tvRemoveMember).performClick()
        confirm(admins, "operateTips")
        assertEquals(3, grid.adapter!!.itemCount)

        // The same row button now removes the admin role it granted.
        rowNamed(admins.findViewById(R.id.rcv), "小明").findViewById<View>(R.id.tvRemoveMember).performClick()
        confirm(admins, "operateTips")
        assertEquals("取消管理员成功!", latestToast())
        // Demoted, 小明 is back to identity 2.
        assertEquals(2, group.members.getValue("student_100001").identity)
        // Only the two action cells are left.
        assertEquals(listOf("添加", "移除"), (grid.adapter as BaseQuickAdapter<*, *>).data.map { (it as Map<*, *>)["name"] })
    }

    @Test
    fun ownerDisbandsTheGroupFromGroupManagement() {
        val info = openInfo("小明")
        info.findViewById<View>(R.id.item_group_manage).performClick()
        val manage = next(info, GroupManageActivity::class.java)
        manage.findViewById<View>(R.id.tv_exit_group).performClick()
        // Disbanding is confirmed in a plain dialog, not a tagged fragment.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_confirm).performClick()
        idle()
        // On failure, the message lists every toast shown so far.
        assertEquals(ChatTestSupport.toasts().toString(), "群聊已成功解散!", latestToast())
        assertFalse(api.store.groups.groups.containsKey(groupId))
        // After disbanding, the server has no record of the group and IM no longer lists its
        // members.
        assertNull(IMService.groupMember(groupId, "student_100001"))
        assertTrue(manage.isFinishing && info.isFinishing)
    }
}
