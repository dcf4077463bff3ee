/*
 * Exercises the password, nickname and contact-person screens under Robolectric against the
 * in-process API server that ApiServerRule provides. Each test signs in with a rule ("teacher" or
 * "orz"), opens the settings screen and clicks an item. It then fills EditTexts, submits and
 * accepts the confirmation dialog. Results are checked in three places: the toast, the server's
 * stored account for PHONE, and the user info cached by UserSessionStore. A screen stays open
 * across several submits in one test, so each step relies on the field values left by the step
 * before.
 */
package com.telriro.teacher.ui.user

import android.view.View
import android.widget.EditText
import app.export.UserSessionStore
import com.telriro.teacher.R
import com.telriro.teacher.testing.ApiServerRule
import com.telriro.teacher.ui.login.activity.LoginActivity
import com.telriro.teacher.ui.setting.SignedIn
import com.telriro.teacher.ui.setting.SignedIn.PHONE
import com.telriro.teacher.ui.user.activity.OrzLinkNameSettingActivity
import com.telriro.teacher.ui.user.activity.PasswordResetActivity
import com.telriro.teacher.ui.user.activity.PasswordSettingActivity
import com.telriro.teacher.ui.user.activity.UserNickNameSettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.telriro.teacher.testing.latestToast

/**
 * The profile screens the settings open: login password, nickname (teacher or organisation) and
 * the organisation's contact person.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    @get:Rule
    val api = ApiServerRule()

    /**
     * This is a getter, so every read looks the account up again and sees what the latest request
     * stored. getValue throws if no account is registered under PHONE.
     */
    private val account get() = api.store.accounts.getValue(PHONE)

    /** Opens the settings item [item] of a signed-in [rule] account. */
    private fun <A : android.app.Activity> openFromSettings(rule: String, item: Int): A {
        SignedIn.signIn(api, rule)
        val settings = SignedIn.openSettings()
        settings.findViewById<View>(item).performClick()
        // The activity type comes from the caller's type argument, for example
        // openFromSettings<PasswordSettingActivity>.
        return SignedIn.open(settings)
    }

    /**
     * setText replaces the whole field, so retyping one field leaves the others as they were.
     */
    private fun android.app.Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Taps submit once the double-tap guard has passed. */
    private fun android.app.Activity.submit() {
        // Waiting before every submit lets a test submit the same screen several times in a row.
        SignedIn.waitOutTapGuard()
        SignedIn.tap(this, R.id.rtv_submit)
    }

    @Test
    fun passwordIsChanged() {
        val screen = openFromSettings<PasswordSettingActivity>("teacher", R.id.item_password)
        screen.type(R.id.edt_old_psw_input, SignedIn.PASSWORD)
        screen.type(R.id.edt_psw_input, "newpass1")
        screen.type(R.id.edt_psw_input_again, "newpass1")
        screen.submit()
        SignedIn.confirm("确认是否修改为当前新密码？")
        assertEquals("登录密码修改成功!", latestToast())
        // Checks the store as well as the toast, which shows that the new password reached the
        // server.
        assertEquals("newpass1", account.password)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun passwordChangeRefusals() {
        val screen = openFromSettings<PasswordSettingActivity>("teacher", R.id.item_password)
        // "找回密码" opens the reset page.
        SignedIn.tap(screen, R.id.rl_btn)
        // nextStartedActivity takes the intent off the queue, so the later LoginActivity check
        // sees only intents started after this one.
        assertEquals(PasswordResetActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)

        // The two new entries differ: nothing is sent.
        screen.type(R.id.edt_old_psw_input, "wrongold")
        screen.type(R.id.edt_psw_input, "newpass1")
        screen.type(R.id.edt_psw_input_again, "newpass2")
        // The old password is also wrong here, yet the mismatch message is the one that appears,
        // since nothing reaches the server.
        screen.submit()
        SignedIn.confirm("确认是否修改为当前新密码？")
        assertEquals("两次输入的密码不一致，请检查重新输入!", latestToast())

        // A wrong old password: the server's message.
        screen.type(R.id.edt_psw_input_again, "newpass1")
        screen.submit()
        SignedIn.confirm("确认是否修改为当前新密码？")
        assertEquals("原密码错误", latestToast())
        // A refused change leaves the stored password at SignedIn.PASSWORD.
        assertEquals(SignedIn.PASSWORD, account.password)

        // The session has expired (0003): back to the login page.
        api.store.expire(UserSessionStore.getToken())
        // The old password is now right, so the expired token is the only reason left for a
        // refusal.
        screen.type(R.id.edt_old_psw_input, SignedIn.PASSWORD)
        screen.submit()
        SignedIn.confirm("确认是否修改为当前新密码？")
        assertEquals("登录已过期，请重新登录!", latestToast())
        assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        // The password screen is not finished when the login page opens.
        assertFalse(screen.isFinishing)
    }

    @Test
    fun teacherNicknameIsChanged() {
        val screen = openFromSettings<UserNickNameSettingActivity>("teacher", R.id.item_nick_name)
        assertEquals("王老师", screen.findViewById<EditText>(R.id.edt_nickName_input).text.toString())
        // Leading and trailing spaces are typed on purpose; the next assertions expect them gone
        // both on the server and in the local copy.
        screen.type(R.id.edt_nickName_input, " 小王 ")
        screen.submit()
        SignedIn.confirm("确认是否设置为当前昵称？")
        assertEquals("昵称设置成功!", latestToast())
        assertEquals("小王", account.nickName)
        assertEquals("小王", UserSessionStore.loadUserInfo().nickName)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun organisationNicknameAndContactPersonAreChanged() {
        // The "orz" sign-in uses the same PHONE account, so account.nickName below reads the
        // organisation's new name.
        val nickScreen = openFromSettings<UserNickNameSettingActivity>("orz", R.id.item_nick_name)
        nickScreen.type(R.id.edt_nickName_input, "新机构")
        nickScreen.submit()
        SignedIn.confirm("确认是否设置为当前昵称？")
        assertEquals("新机构", account.nickName)

        val settings = SignedIn.openSettings()
        // The contact-person item is expected to be visible for this organisation account.
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.item_link_man).visibility)
        settings.findViewById<View>(R.id.item_link_man).performClick()
        val screen = SignedIn.open<OrzLinkNameSettingActivity>(settings)
        assertEquals("王老师", screen.findViewById<EditText>(R.id.edt_linkMan_input).text.toString())
        screen.type(R.id.edt_linkMan_input, "李经理 ")
        screen.submit()
        SignedIn.confirm("确认是否设置为当前联系人？")
        // The contact-person screen reports success with the same text as the nickname screen.
        assertEquals("昵称设置成功!", latestToast())
        // The trailing space typed above is dropped before storing.
        assertEquals("李经理", account.linkman)
        assertEquals("李经理", UserSessionStore.loadUserInfo().linkman)
        assertTrue(screen.isFinishing)
    }
}
