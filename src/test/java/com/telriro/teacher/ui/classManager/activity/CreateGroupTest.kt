/*
 * Drives the class detail screen through creating a group chat and then adding a student to it,
 * checking each step against the store of the in-process API server. The test signs in, seeds a
 * class and one student, taps the header's create-group entry, then names the group in the dialog
 * and confirms. The store must then hold exactly one group with that name, and the member screen
 * started next must carry its id. A name search, a row tap and a confirmed submit must then add
 * that student and start the group conversation.
 */
package com.telriro.teacher.ui.classManager.activity

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.telriro.teacher.R
import com.telriro.teacher.testing.ApiServerRule
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.addClass
import com.telriro.teacher.testing.idle
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.textsOf
import com.telriro.teacher.testing.latestToast
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.open
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.openClassDetail
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.tapHeader
import androidx.recyclerview.widget.RecyclerView
import com.telriro.teacher.ui.txIM.activity.GroupConversationActivity
import com.telriro.teacher.ui.txIM.activity.GroupMembersBatchAddActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.telriro.teacher.testing.row
import com.telriro.teacher.testing.signInWithPassword
import com.telriro.teacher.testing.tapRow

/** Create a teacher–student group chat from the class home, then go on to add members. */
@RunWith(RobolectricTestRunner::class)
class CreateGroupTest {

    /**
     * A fresh server for each test, so the single() call on the store's groups below sees only the
     * group this test creates.
     */
    @get:Rule
    val api = ApiServerRule()

    @Test
    fun createAGroupAndOpenMemberAdding() {
        val account = signInWithPassword(api)
        val item = addClass(api, account, "一班", "张三")
        val student = api.store.groups.addStudent("小明")
        val detail = openClassDetail(item.id)
        // The create-group entry is expected to give null from tapHeader; the name prompt is then
        // read as the latest dialog.
        assertNull(tapHeader(detail, R.id.tv_create_group))
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_content_info).setText("一班家长群")
        dialog.findViewById<View>(R.id.tv_dialog_confirm).performClick()
        // Runs the queued work so that the create request and its reply finish before the toast
        // and the store are read.
        idle()

        assertEquals("群聊创建成功，开始进入添加成员！", latestToast())
        // single() fails if the confirm created no group or more than one.
        val group = api.store.groups.groups.values.single()
        assertEquals("一班家长群", group.groupName)
        val members = open<GroupMembersBatchAddActivity>(shadowOf(detail).nextStartedActivity)
        // The member screen must receive the server's id for the new group as its "groupId" extra.
        assertEquals(group.groupId, members.intent.getStringExtra("groupId"))

        // Those who may join are listed; the one chosen joins, and the new group's chat opens.
        val rcv = members.findViewById<RecyclerView>(R.id.rcv)
        // A search by name finds the student.
        Thread.sleep(820)
        // The search must narrow the list to exactly one row, the seeded student.
        members.findViewById<EditText>(R.id.edt_input).apply { setText("小明") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals(1, rcv.adapter!!.itemCount)
        assertTrue(textsOf(row(rcv, 0)).contains("小明"))
        tapRow(rcv, 0)
        Thread.sleep(820)
        members.findViewById<View>(R.id.rl_btn).performClick()
        ClassHomeScreens.confirmDoubleDialog(members, "submitTips")
        assertEquals("群成员添加成功!", latestToast())
        // Group members are keyed as "student_" plus the student id, so this proves that the
        // seeded student, and not some other row, was added.
        assertTrue(group.members.containsKey("student_${student.id}"))
        // After the submit, the next activity started from the member screen must be the group
        // conversation.
        assertEquals(GroupConversationActivity::class.java.name, shadowOf(members).nextStartedActivity.component?.className)
    }
}
