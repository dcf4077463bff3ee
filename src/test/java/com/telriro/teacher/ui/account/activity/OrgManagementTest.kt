/*
 * Robolectric tests of the agency list (home tile 1) and the teacher list (home tile 2), run
 * against the rule's API server. Each test signs in with only its tile's privilege and seeds
 * SignedIn.books before the list's first load. It then follows the list's add button, row taps or
 * long presses into the child screens and their CommonDialog confirmations. After each submit the
 * tests check the toast, whether the child is finishing, the server's books, and the rows of the
 * list screen, which stays open and is expected to reload. Taps that must get past the app's
 * double-tap guard are preceded by pauseBetweenTaps.
 */
package com.telriro.teacher.ui.account.activity

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.classic.common.MultipleStatusView
import com.telriro.teacher.R
import com.telriro.teacher.testing.ApiServerRule
import com.telriro.teacher.ui.account.activity.SignedIn.confirmDialog
import com.telriro.teacher.testing.latestToast
import com.telriro.teacher.ui.account.activity.SignedIn.open
import com.telriro.teacher.ui.account.activity.SignedIn.pauseBetweenTaps
import com.telriro.teacher.ui.account.activity.SignedIn.tapHomeTile
import com.telriro.teacher.ui.login.activity.LoginActivity
import com.telriro.teacher.view.customView.RTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.telriro.teacher.testing.row
import com.telriro.teacher.testing.rowText
import com.telriro.teacher.testing.signInWithPassword
import com.telriro.teacher.testing.tapRow

/**
 * The organisation's agencies (home tile 1) and teachers (home tile 2): listing, adding, and
 * unbinding a teacher from the teacher's detail page.
 */
@RunWith(RobolectricTestRunner::class)
class OrgManagementTest {

    @get:Rule
    val api = ApiServerRule()

    /**
     * Builds an agency record in the server's shape. orzId is the phone's last four digits as an
     * Int, so 13900000001 gives 1; phones must end in digits, or toInt throws.
     */
    private fun agency(name: String, phone: String, teachers: Int) = mutableMapOf<String, Any?>(
        "orzId" to phone.takeLast(4).toInt(), "orzName" to name, "nickName" to name, "linkman" to "张三",
        "phone" to phone, "logoPath" to "", "teacherCount" to teachers,
    )

    /**
     * teacherId is kept as a String here, unlike the Int orzId of agencies.
     */
    private fun teacher(id: String, name: String, phone: String) =
        mutableMapOf<String, Any?>("teacherId" to id, "teacherName" to name, "phone" to phone, "headPicture" to "")

    @Test
    fun agenciesAreListedAndOneIsAdded() {
        signInWithPassword(api, listOf(1))
        // Seeded before the list opens, so the first load shows this agency.
        SignedIn.books(api).agencies.add(agency("星光教育", "13900000001", 3))

        val list = open<AgencyManagerActivity>(tapHomeTile(1))
        val rcv = list.findViewById<RecyclerView>(R.id.rcv)
        assertEquals(1, rcv.adapter!!.itemCount)
        assertEquals("星光教育", rowText(rcv, 0, R.id.tv_orz_name))
        // teacherCount 3 appears with a label prefix.
        assertEquals("旗下教师数：3", rowText(rcv, 0, R.id.tv_teacher_count))

        list.findViewById<android.view.View>(R.id.rl_btn).performClick()
        val add = open<AddAgencyActivity>(shadowOf(list).nextStartedActivity)
        val submit = add.findViewById<RTextView>(R.id.rtv_submit)
        add.findViewById<EditText>(R.id.edt_nick_name).setText("小太阳")
        add.findViewById<EditText>(R.id.edt_orz_name).setText("小太阳英语")
        add.findViewById<EditText>(R.id.edt_link_name).setText("李四")
        // With nickname, organisation name and contact filled, submit is still disabled; filling
        // an 11-digit phone enables it.
        assertFalse(submit.isEnabled)
        add.findViewById<EditText>(R.id.edt_phone).setText("13900000002")
        assertTrue(submit.isEnabled)

        // Waits past the double-tap guard so that the submit click is not dropped as a repeat.
        pauseBetweenTaps()
        submit.performClick()
        // Submitting shows a CommonDialog; confirmDialog taps its confirm button and idles so the
        // request and its reply run.
        confirmDialog()
        assertEquals("成功添加机构信息!", latestToast())
        assertTrue(add.isFinishing)
        // The server appends the new agency after the seeded one.
        assertEquals("小太阳英语", SignedIn.books(api).agencies.last()["orzName"])
        // The list hears of the new agency and loads again.
        assertEquals(2, rcv.adapter!!.itemCount)
        // rcv still belongs to the list screen; the new agency shows up there as row 1.
        assertEquals("小太阳英语", rowText(rcv, 1, R.id.tv_orz_name))
    }

    @Test
    fun refusedAddShowsTheServerMessageAndAnExpiredSessionGoesToLogin() {
        signInWithPassword(api, listOf(1))
        SignedIn.books(api).agencies.add(agency("星光教育", "13900000001", 3))
        val list = open<AgencyManagerActivity>(tapHomeTile(1))

        list.findViewById<android.view.View>(R.id.rl_btn).performClick()
        val add = open<AddAgencyActivity>(shadowOf(list).nextStartedActivity)
        add.findViewById<EditText>(R.id.edt_nick_name).setText("星光")
        add.findViewById<EditText>(R.id.edt_orz_name).setText("星光二部")
        add.findViewById<EditText>(R.id.edt_link_name).setText("李四")
        // This phone belongs to the seeded agency, so the server refuses the add.
        add.findViewById<EditText>(R.id.edt_phone).setText("13900000001")
        pauseBetweenTaps()
        add.findViewById<RTextView>(R.id.rtv_submit).performClick()
        confirmDialog()
        assertEquals("该手机号已是机构账号", latestToast())
        // On refusal the add screen stays open and the server still holds one agency.
        assertFalse(add.isFinishing)
        assertEquals(1, SignedIn.books(api).agencies.size)

        // The session runs out: the list's next load sends the user to the login page.
        api.store.sessions.keys.forEach { api.store.expire(it) }
        list.refreshLayout!!.autoRefresh()
        // autoRefresh runs as delayed looper work; two seconds of looper time let the load and its
        // reply complete.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertEquals(LoginActivity::class.java.name, shadowOf(list).nextStartedActivity.component?.className)
    }

    @Test
    fun teachersAreListedAndOneIsAdded() {
        signInWithPassword(api, listOf(2))
        SignedIn.books(api).teachers.add(teacher("501", "赵老师", "13600000001"))

        val list = open<TeacherManagerActivity>(tapHomeTile(2))
        val rcv = list.findViewById<RecyclerView>(R.id.rcv)
        assertEquals("赵老师", rowText(rcv, 0, R.id.tv_teacher_name))
        // The seeded teacher's name and phone fill row 0.
        assertEquals("13600000001", rowText(rcv, 0, R.id.tv_phone_number))

        list.findViewById<android.view.View>(R.id.rl_btn).performClick()
        val add = open<AddTeacherActivity>(shadowOf(list).nextStartedActivity)
        val submit = add.findViewById<RTextView>(R.id.rtv_submit)
        add.findViewById<EditText>(R.id.edt_teacher_name).setText("钱老师")
        add.findViewById<EditText>(R.id.edt_phone).setText("1360000")
        // Seven digits keep submit disabled; the full 11-digit number enables it.
        assertFalse(submit.isEnabled)
        add.findViewById<EditText>(R.id.edt_phone).setText("13600000002")
        assertTrue(submit.isEnabled)

        pauseBetweenTaps()
        submit.performClick()
        confirmDialog()
        assertEquals("成功添加教师信息!", latestToast())
        assertTrue(add.isFinishing)
        // The books keep insertion order: the seeded teacher first, then the new one.
        assertEquals(listOf("赵老师", "钱老师"), SignedIn.books(api).teachers.map { it["teacherName"] })
        // The still-open list reloads and shows the new teacher as row 1.
        assertEquals("钱老师", rowText(rcv, 1, R.id.tv_teacher_name))
    }

    @Test
    fun teacherDetailShowsTheTeacherAndUnbindsThem() {
        signInWithPassword(api, listOf(2))
        SignedIn.books(api).teachers.add(teacher("501", "赵老师", "13600000001"))
        val list = open<TeacherManagerActivity>(tapHomeTile(2))
        val rcv = list.findViewById<RecyclerView>(R.id.rcv)

        pauseBetweenTaps()
        // The row tap goes through the double-tap guard, hence the pause; it starts the detail
        // screen for that teacher.
        tapRow(rcv, 0)
        val detail = open<TeacherInfoDetailActivity>(shadowOf(list).nextStartedActivity)
        assertEquals("赵老师", detail.findViewById<android.widget.TextView>(R.id.tv_teacher_name).text.toString())
        assertEquals("手机号：13600000001", detail.findViewById<android.widget.TextView>(R.id.tv_phone).text.toString())

        pauseBetweenTaps()
        // rtv_remove asks for confirmation first; after it, the detail screen finishes and the
        // server holds no teachers.
        detail.findViewById<android.view.View>(R.id.rtv_remove).performClick()
        confirmDialog()
        assertEquals("成功移解除该老师与机构的绑定关系!", latestToast())
        assertTrue(detail.isFinishing)
        assertTrue(SignedIn.books(api).teachers.isEmpty())
        // The list drops the row; with none left it shows the empty view.
        assertEquals(0, rcv.adapter!!.itemCount)
        // Dropping the only row switches the list's status view to empty.
        assertEquals(MultipleStatusView.STATUS_EMPTY, list.statusView!!.viewStatus)
    }

    @Test
    fun longPressUnbindsFromTheListAndAStaleTeacherShowsTheServerMessage() {
        signInWithPassword(api, listOf(2))
        SignedIn.books(api).teachers.add(teacher("501", "赵老师", "13600000001"))
        SignedIn.books(api).teachers.add(teacher("502", "钱老师", "13600000002"))
        val list = open<TeacherManagerActivity>(tapHomeTile(2))
        val rcv = list.findViewById<RecyclerView>(R.id.rcv)

        pauseBetweenTaps()
        // A long press on a row offers the unbind straight from the list, without opening the
        // detail screen.
        row(rcv, 0).performLongClick()
        confirmDialog()
        // This path's toast text differs from the detail screen's only by the missing trailing
        // "!".
        assertEquals("成功移解除该老师与机构的绑定关系", latestToast())
        assertEquals(listOf("钱老师"), SignedIn.books(api).teachers.map { it["teacherName"] })
        assertEquals(1, rcv.adapter!!.itemCount)
        assertEquals("钱老师", rowText(rcv, 0, R.id.tv_teacher_name))

        // Someone else unbound 钱老师 meanwhile: the server refuses and the row stays.
        SignedIn.books(api).teachers.clear()
        pauseBetweenTaps()
        row(rcv, 0).performLongClick()
        confirmDialog()
        assertEquals("该教师不在本机构", latestToast())
        // After the server's refusal the row is kept, so the list drops a row only when the unbind
        // succeeds.
        assertEquals(1, rcv.adapter!!.itemCount)
    }
}
