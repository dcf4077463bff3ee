/*
 * Tests the promotion code screen, opened from home tile 4 after a password sign-in, with the fake
 * server's promotion book as its data. The first test reads the generated code from that book and
 * follows it through the screen, the clipboard, the picture card popup, the share chooser, the
 * gallery save, and a confirmed refresh that must change the code on both server and screen. The
 * second test sets server flags that hide the copy and picture buttons. It then checks that a
 * refresh with every session expired starts the login screen. Consecutive taps are separated by
 * pauseBetweenTaps.
 */
package com.telriro.teacher.ui.promoCode.activity

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.export.StoragePaths
import com.telriro.teacher.R
import com.telriro.teacher.testing.ApiServerRule
import com.telriro.teacher.ui.account.activity.SignedIn
import com.telriro.teacher.ui.account.activity.SignedIn.confirmDialog
import com.telriro.teacher.testing.idle
import com.telriro.teacher.testing.latestToast
import com.telriro.teacher.ui.account.activity.SignedIn.open
import com.telriro.teacher.ui.account.activity.SignedIn.pauseBetweenTaps
import com.telriro.teacher.ui.account.activity.SignedIn.tapHomeTile
import com.telriro.teacher.ui.login.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import com.telriro.teacher.testing.signInWithPassword
import com.telriro.teacher.testing.tapRow

/** My promotion code (home tile 4): shown, copied, shown as a picture card (shared and saved), and refreshed. */
@RunWith(RobolectricTestRunner::class)
class PromoCodeTest {

    @get:Rule
    val api = ApiServerRule()

    /**
     * The rule and expiry texts are put into the book before the screen opens, so its first load
     * can read them.
     */
    private fun openPromoCode(): PromoCodeActivity {
        signInWithPassword(api, listOf(4))
        SignedIn.books(api).promotion.putAll(mapOf("rule" to "每个优惠码限用一次", "failureTime" to "有效期至2027-01-31"))
        return open(tapHomeTile(4))
    }

    private fun text(activity: PromoCodeActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Native graphics: the legacy Bitmap shadow hands back the card's drawing cache, recycled before the picture is written. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun codeIsShownCopiedPicturedAndRefreshed() {
        val promo = openPromoCode()
        // The expected code is read from the server's book rather than written as a literal, so
        // the test follows whatever code the server generated.
        val code = SignedIn.books(api).promotion["promotionCode"].toString()
        assertEquals(code, text(promo, R.id.tv_promo_code))
        assertEquals("有效期至2027-01-31", text(promo, R.id.tv_valid_period))
        assertEquals("每个优惠码限用一次", text(promo, R.id.tv_rule_content))

        promo.findViewById<View>(R.id.rtv_copy_code).performClick()
        assertEquals("优惠码已复制到剪贴板!", latestToast())
        val clipboard = promo.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The first item of the clip must hold exactly the code the screen shows.
        assertEquals(code, clipboard.primaryClip!!.getItemAt(0).text.toString())

        promo.findViewById<View>(R.id.rtv_code_pic).performClick()
        // The picture card is a PopupWindow, found through the shadow application's latest popup
        // rather than through the activity's views.
        val card = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(card.isShowing)
        assertEquals(code, card.contentView.findViewById<TextView>(R.id.tv_share_promo_code).text.toString())
        // Lets the card's share list bind its rows before a row is tapped.
        idle()
        val channels = card.contentView.findViewById<RecyclerView>(R.id.rcv_share)
        pauseBetweenTaps()
        // The first channel row must start a chooser wrapping an ACTION_SEND intent.
        tapRow(channels, 0)
        val chooser = shadowOf(promo).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // Reads the shared image back through the content resolver, using the URI given as
        // EXTRA_STREAM.
        val image = promo.contentResolver.openInputStream(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!)!!.use { it.readBytes() }
        // The shared bytes must equal the file at StoragePaths.sharePromoCodePath, so what is
        // shared is the card picture saved to that path.
        assertTrue(image.contentEquals(File(StoragePaths.sharePromoCodePath).readBytes()))

        // utilcode inserts the picture as image/*, which Robolectric's fake MediaStore refuses unless an extension maps to it
        shadowOf(MimeTypeMap.getSingleton()).run { clearMappings(); addExtensionMimeTypeMapping("png", "image/*") }
        pauseBetweenTaps()
        // The row at index 5 is expected to save the picture to the gallery; only its toast is
        // checked.
        tapRow(channels, 5)
        assertEquals("已保存到相册!", latestToast())
        card.dismiss()

        pauseBetweenTaps()
        promo.findViewById<View>(R.id.rtv_refresh_code).performClick()
        // The refresh is confirmed in a dialog before the toast and the new code are checked.
        confirmDialog()
        assertEquals("优惠码成功刷新!", latestToast())
        val fresh = SignedIn.books(api).promotion["promotionCode"].toString()
        // The server's code must change, and the screen must show the new code rather than the one
        // read at the start.
        assertNotEquals(code, fresh)
        assertEquals(fresh, text(promo, R.id.tv_promo_code))
    }

    @Test
    fun actionsTheServerWithholdsAreHiddenAndAnExpiredSessionRefreshGoesToLogin() {
        signInWithPassword(api, listOf(4))
        // Both flags set to 1, with no rule or expiry seeded; copy and picture must then be gone
        // while refresh stays visible.
        SignedIn.books(api).promotion.putAll(mapOf("generateImage" to 1, "copyCode" to 1))
        val promo = open<PromoCodeActivity>(tapHomeTile(4))
        assertEquals(View.GONE, promo.findViewById<View>(R.id.rtv_copy_code).visibility)
        assertEquals(View.GONE, promo.findViewById<View>(R.id.rtv_code_pic).visibility)
        assertEquals(View.VISIBLE, promo.findViewById<View>(R.id.rtv_refresh_code).visibility)

        // Expires every stored session, so the refresh request carries a token the server refuses.
        api.store.sessions.keys.forEach { api.store.expire(it) }
        pauseBetweenTaps()
        promo.findViewById<View>(R.id.rtv_refresh_code).performClick()
        confirmDialog()
        // Only the class of the started activity is checked; it must be the login screen.
        assertEquals(LoginActivity::class.java.name, shadowOf(promo).nextStartedActivity.component?.className)
    }
}
