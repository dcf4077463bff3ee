/*
 * Exercises the login screen against the fake server held by `api`. The server's `store` keeps the
 * accounts, the SMS codes it has sent, and the sessions. Each test starts the splash with the
 * agreement flag set, opens the login activity from the intent the splash starts, and works the
 * phone and password pages through small view helpers. Results are checked in three places: the
 * toasts, the started activities, and the server and session state.
 */
package com.telriro.teacher.ui.login

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.export.UserSessionStore
import com.telriro.teacher.R
import com.telriro.teacher.testing.ApiServerRule
import com.telriro.teacher.ui.index.activity.MainActivity
import com.telriro.teacher.ui.login.activity.LoginActivity
import com.telriro.teacher.ui.login.fragment.NumberLoginFragment
import com.telriro.teacher.ui.login.fragment.PhoneLoginFragment
import com.telriro.teacher.ui.user.activity.PasswordResetActivity
import com.telriro.teacher.ui.welcome.activity.WelcomeActivity
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import com.telriro.teacher.testing.latestToast

/**
 * Signing in: by SMS code, by password, and resetting a forgotten password by SMS, all from the
 * login page the splash opens.
 */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @get:Rule
    val api = ApiServerRule()

    private val phone = "13800000001"

    /** Starts the app with the agreement accepted and no session: the splash opens the login page. */
    private fun openLogin(): LoginActivity {
        // With this flag stored, the splash skips asking for the agreement and goes straight to
        // login when there is no session.
        MMKV.defaultMMKV().encode("agreeToTheAgreement", true)
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // One second of main-looper time lets the splash's delayed navigation run, so
        // `nextStartedActivity` holds the login intent.
        idle(Duration.ofSeconds(1))
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(welcome).nextStartedActivity).setup().get()
        idle()
        return login
    }

    /**
     * With the default of zero, the main looper runs only the tasks that are already due, without
     * moving the clock on.
     */
    private fun idle(duration: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(duration)

    /**
     * Takes the first attached fragment of type F; it throws if there is none, or if that fragment
     * has no view yet.
     */
    private inline fun <reified F : Fragment> LoginActivity.page(): View =
        supportFragmentManager.fragments.first { it is F }.requireView()

    /**
     * Text is set directly rather than typed, so the page's text watchers still see the change.
     */
    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Idling after the click lets the posted request replies and UI updates run before the test
     * looks at them.
     */
    private fun View.tap(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /** Asks the server for a login code on the SMS page; returns the code the phone got. */
    private fun View.requestCode(): String? {
        type(R.id.edt_phone, phone)
        tap(R.id.rtv_get_code)
        // The code is read from the server's record rather than from the UI; it is null when the
        // server sent no code to this number.
        return api.store.smsCodes[phone]
    }

    @Test
    fun smsLoginOpensTheMainScreen() {
        api.store.addAccount(phone, "secret1", "王老师", listOf(6))
        val login = openLogin()
        val sms = login.page<PhoneLoginFragment>()

        // `!!` makes the test fail at this point if the server sent no code.
        val code = sms.requestCode()!!
        assertEquals("验证码已发送", latestToast())
        // The button stays disabled after a code has been sent, so the same number cannot ask
        // again at once.
        assertFalse(sms.findViewById<View>(R.id.rtv_get_code).isEnabled)
        sms.type(R.id.edt_verification_code, code)
        // The agreement checkbox belongs to the activity, not the page, so it is looked up on
        // `login`.
        login.findViewById<CheckBox>(R.id.cb_user_agreement).isChecked = true
        sms.tap(R.id.rtv_login)

        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)
        // The token the app saved must map, on the server, to the account of this phone number.
        assertEquals(phone, api.store.accountOf(UserSessionStore.getToken())?.phone)
        assertEquals("王老师", UserSessionStore.loadUserInfo().realName)
        assertTrue(login.isFinishing)
    }

    @Test
    fun smsLoginRefusals() {
        api.store.addAccount(phone, "secret1", "王老师", listOf(6))
        val login = openLogin()
        val sms = login.page<PhoneLoginFragment>()

        // An unregistered number gets no code.
        sms.type(R.id.edt_phone, "13900000009")
        sms.tap(R.id.rtv_get_code)
        assertEquals("该手机号未注册", latestToast())

        // Without the agreement ticked nothing is sent.
        val code = sms.requestCode()!!
        sms.type(R.id.edt_verification_code, code)
        sms.tap(R.id.rtv_login)
        assertEquals("勾选同意《用户使用协议》和《隐私政策》才能进行登录!", latestToast())
        // The stored code is unchanged, showing that the refused login neither used nor replaced
        // it.
        assertEquals(code, api.store.smsCodes[phone])

        // A wrong code is refused with the server's message and nobody is signed in.
        login.findViewById<CheckBox>(R.id.cb_user_agreement).isChecked = true
        // Picks a six-digit code that is sure to differ from the real one: if the real code is
        // 000000, then 111111 is sent instead.
        sms.type(R.id.edt_verification_code, if (code == "000000") "111111" else "000000")
        sms.tap(R.id.rtv_login)
        assertEquals("验证码错误", latestToast())
        // An empty token means no session was stored on the device.
        assertEquals("", UserSessionStore.getToken())
        assertNull(shadowOf(login).nextStartedActivity)
        assertFalse(login.isFinishing)
    }

    @Test
    fun passwordLoginOpensTheMainScreenAndIsOfferedNextTime() {
        api.store.addAccount(phone, "secret1", "王老师", listOf(6))
        val login = openLogin()
        // Tab 1 is the password page; idling lets the pager switch to it and create its view
        // before `page` is called.
        login.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        idle()
        val page = login.page<NumberLoginFragment>()
        page.type(R.id.edt_phone, phone)
        page.type(R.id.edt_password, "wrong12")
        login.findViewById<CheckBox>(R.id.cb_user_agreement).isChecked = true
        page.tap(R.id.rtv_login)
        assertEquals("账号或密码错误", latestToast())
        assertNull(shadowOf(login).nextStartedActivity)

        page.type(R.id.edt_password, "secret1")
        page.tap(R.id.rtv_login)
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)
        assertEquals(phone, api.store.accountOf(UserSessionStore.getToken())?.phone)

        // The next login page opens on the password tab with the number filled in.
        UserSessionStore.clearLogin()
        val next = openLogin()
        assertEquals(1, next.findViewById<ViewPager>(R.id.vp).currentItem)
        assertEquals("上次登录方式：账号密码登录", next.findViewById<TextView>(R.id.tv_login_type).text.toString())
        assertEquals(phone, next.page<NumberLoginFragment>().findViewById<EditText>(R.id.edt_phone).text.toString())
    }

    @Test
    fun forgottenPasswordIsResetBySms() {
        api.store.addAccount(phone, "secret1", "王老师", listOf(6))
        val login = openLogin()
        login.findViewById<View>(R.id.tv_login_question).performClick()
        // The reset screen is built from the intent started by the "forgot password" link.
        val reset = Robolectric.buildActivity(PasswordResetActivity::class.java, shadowOf(login).nextStartedActivity)
            .setup().get()
        // The decor view serves as the page root, so the same `type` and `tap` helpers work on an
        // activity.
        val page = reset.window.decorView

        page.type(R.id.edt_phone_b, phone)
        page.tap(R.id.rtv_get_code_b)
        assertEquals("验证码已发送", latestToast())
        val code = api.store.smsCodes[phone]!!
        assertFalse(page.findViewById<View>(R.id.rtv_get_code_b).isEnabled)

        // A wrong code changes nothing.
        page.type(R.id.edt_verification_code_b, if (code == "000000") "111111" else "000000")
        page.type(R.id.edt_new_psw, "newpass1")
        // Submit is enabled as soon as the fields are filled; whether the code is right is decided
        // by the server.
        assertTrue(page.findViewById<View>(R.id.rtv_submit).isEnabled)
        page.tap(R.id.rtv_submit)
        assertEquals("验证码错误", latestToast())
        // The wrong code left the server's stored password unchanged.
        assertEquals("secret1", api.store.accounts.getValue(phone).password)

        page.type(R.id.edt_verification_code_b, code)
        page.tap(R.id.rtv_submit)
        assertEquals("设置新密码成功!", latestToast())
        assertEquals("newpass1", api.store.accounts.getValue(phone).password)
        // After a successful reset the screen closes itself.
        assertTrue(reset.isFinishing)
    }
}
