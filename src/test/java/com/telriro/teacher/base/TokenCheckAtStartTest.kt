package com.telriro.teacher.base

import android.os.Looper
import app.export.AesUtil
import app.export.LoginHelper
import app.export.UserSessionStore
import app.rx.ApiServiceHolder
import app.util2.buildSignedForm
import com.telriro.teacher.testing.ApiServerRule
import com.telriro.teacher.ui.login.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import request.RequestParams
import java.io.IOException

/**
 * The token check at start (MyApplication): a stored session whose token the server still accepts
 * is kept; once the token has expired, the next start clears the session and opens the login page.
 */
@RunWith(RobolectricTestRunner::class)
class TokenCheckAtStartTest {

    @get:Rule
    val api = ApiServerRule()

    private val server get() = api.server

    private val app = RuntimeEnvironment.getApplication() as MyApplication

    @Test
    fun startKeepsValidSessionAndClearsExpiredOne() {
        server.store.addAccount("13800000001", "secret1", "王老师", listOf(6))

        // Signed in once with the password, as the login screen does.
        val reply = logIn()
        assertEquals("0000", reply.getCode())
        LoginHelper.checkLoginResult(reply.outPojoWhole())
        val token = UserSessionStore.getToken()

        // Next start: the server still accepts the token, so the session stays, with the user info
        // the server has now.
        server.store.accounts.getValue("13800000001").realName = "李老师"
        startApp()
        assertEquals(token, UserSessionStore.getToken())
        assertEquals("李老师", UserSessionStore.loadUserInfo().realName)
        assertNull(shadowOf(app).nextStartedActivity)

        // The token expires; the next start clears the session and opens the login page.
        server.store.expire(token)
        startApp()
        assertEquals("", UserSessionStore.getToken())
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun encryptedRepliesAreReadAndUnreadableOnesFail() {
        server.store.addAccount("13800000001", "secret1", "王老师", listOf(6))
        server.encodeReply = AesUtil::encrypt
        assertEquals("0000", logIn().getCode())
        // A reply that can't be decrypted is an error, not an empty success.
        server.encodeReply = { "not encrypted" }
        val error = runCatching { logIn() }.exceptionOrNull()
        assertTrue(error?.cause is IOException)
    }

    /** The password login of the account added above. */
    private fun logIn(): RequestParams {
        val params = RequestParams(null)
        params.put("phone", "13800000001")
        params.put("password", "secret1")
        return ApiServiceHolder.service.login(params.buildSignedForm()).blockingFirst()
    }

    /** Runs the app's start again (MyApplication.onCreate) and delivers what it posts to the main thread. */
    private fun startApp() {
        app.onCreate()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
