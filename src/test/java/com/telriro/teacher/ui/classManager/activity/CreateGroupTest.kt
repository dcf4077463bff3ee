package com.telriro.teacher.ui.classManager.activity

import android.view.View
import android.widget.EditText
import com.telriro.teacher.R
import com.telriro.teacher.testing.ApiServerRule
import com.telriro.teacher.ui.classManager.activity.ClassScreens.addClass
import com.telriro.teacher.ui.classManager.activity.ClassScreens.idle
import com.telriro.teacher.ui.classManager.activity.ClassScreens.latestToast
import com.telriro.teacher.ui.classManager.activity.ClassScreens.open
import com.telriro.teacher.ui.classManager.activity.ClassScreens.openClassDetail
import com.telriro.teacher.ui.classManager.activity.ClassScreens.signIn
import com.telriro.teacher.ui.classManager.activity.ClassScreens.tapHeader
import com.telriro.teacher.ui.txIM.activity.GroupMembersBatchAddActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Job 53: create a teacher–student group chat from the class home, then go on to add members. */
@RunWith(RobolectricTestRunner::class)
class CreateGroupTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun createAGroupAndOpenMemberAdding() {
        val account = signIn(api)
        val item = addClass(api, account, "一班", "张三")
        val detail = openClassDetail(item.id)
        assertNull(tapHeader(detail, R.id.tv_create_group))
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_content_info).setText("一班家长群")
        dialog.findViewById<View>(R.id.tv_dialog_confirm).performClick()
        idle()

        assertEquals("群聊创建成功，开始进入添加成员！", latestToast())
        val group = api.store.groups.groups.values.single()
        assertEquals("一班家长群", group.groupName)
        val members = open<GroupMembersBatchAddActivity>(shadowOf(detail).nextStartedActivity)
        assertEquals(group.groupId, members.intent.getStringExtra("groupId"))
    }
}
