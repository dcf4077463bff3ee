/*
 * Starts WelcomeActivity under Robolectric and finds the agreement dialog by its fragment tag. It
 * clicks each ClickableSpan in the dialog's content text and checks that every link starts
 * PdfHtml5Activity. Declining calls for a process exit, which the test catches by installing a
 * SecurityManager whose checkExit throws; the previous manager is restored in finally whether or
 * not the exit came. The test then checks the exit status, that the splash finishes, that no
 * activity starts and that MMKV still holds no acceptance.
 */
package com.telriro.teacher.ui.welcome

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import com.telriro.teacher.R
import com.telriro.teacher.base.PdfHtml5Activity
import com.telriro.teacher.testing.ApiServerRule
import com.telriro.teacher.ui.welcome.activity.WelcomeActivity
import com.telriro.teacher.view.dialog.UserAgreementTipsDialog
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

/**
 * The agreement on first launch (accepting it is AppStart's case): its two links open the
 * agreement and privacy pages, and declining ends the app without storing the answer.
 */
@RunWith(RobolectricTestRunner::class)
class AgreementTest {

    @get:Rule
    val api = ApiServerRule()

    /** Thrown in place of the process exit the app asks for. */
    private class ExitRequested(val status: Int) : SecurityException()

    @Test
    fun agreementLinksOpenTheirPagesAndDecliningEndsTheApp() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // Running the main looper and the pending fragment transactions makes the dialog findable
        // under the "UserAgreement" tag.
        shadowOf(Looper.getMainLooper()).idle()
        welcome.supportFragmentManager.executePendingTransactions()
        val dialog = welcome.supportFragmentManager.findFragmentByTag("UserAgreement") as UserAgreementTipsDialog
        assertFalse(dialog.isCancelable)

        val content = dialog.requireView().findViewById<TextView>(R.id.tv_content)
        val text = content.text as Spanned
        // Spans are sorted by start offset so the clicked order matches the text; the expected
        // list shows each link appearing twice.
        val links = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
        val opened = links.map { link ->
            link.onClick(content)
            // nextStartedActivity removes the intent it returns, so each link is checked against
            // its own intent.
            val intent = shadowOf(welcome).nextStartedActivity
            assertEquals(PdfHtml5Activity::class.java.name, intent.component?.className)
            text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString()
        }
        assertEquals(listOf("《用户使用协议》", "《隐私政策》", "《用户使用协议》", "《隐私政策》"), opened)

        // Declining: the app asks for the process to end; the splash closes and nothing else opens.
        val security = System.getSecurityManager()
        System.setSecurityManager(object : SecurityManager() {
            // Permission checks are allowed so that restoring the previous manager in finally is
            // not refused.
            override fun checkPermission(perm: java.security.Permission?) {}
            // Turns the exit into an exception carrying the status instead of ending the test JVM.
            override fun checkExit(status: Int) = throw ExitRequested(status)
        })
        val exit = try {
            dialog.requireView().findViewById<TextView>(R.id.tv_disagree).performClick()
            null
        } catch (e: ExitRequested) {
            e
        } finally {
            System.setSecurityManager(security)
        }
        assertEquals(0, exit?.status)
        assertTrue(welcome.isFinishing)
        // One second of looper time lets any delayed start happen before checking that none did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(shadowOf(welcome).nextStartedActivity)
        assertFalse(MMKV.defaultMMKV().decodeBool("agreeToTheAgreement", false))
    }
}
