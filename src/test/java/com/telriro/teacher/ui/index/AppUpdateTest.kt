package com.telriro.teacher.ui.index

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.export.StoragePaths
import app.rx.ApiHosts
import com.telriro.teacher.R
import com.telriro.teacher.testing.ApiServerRule
import com.telriro.teacher.ui.setting.SignedIn
import com.telriro.teacher.view.dialog.AppUpdateTipsDialog
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.security.MessageDigest
import com.telriro.teacher.testing.latestToast

/**
 * The update check when the main screen opens: a newer release is offered; confirming downloads
 * the package and hands it to the installer only when its MD5 is the release's.
 */
@RunWith(RobolectricTestRunner::class)
class AppUpdateTest {

    @get:Rule
    val api = ApiServerRule()

    private val app get() = RuntimeEnvironment.getApplication()

    /** Publishes a release of [apk] whose stated MD5 is [md5]; opens the main screen signed in and confirms the update. */
    private fun offerAndConfirm(apk: ByteArray, md5: String): AppUpdateTipsDialog {
        File(StoragePaths.apkPath).delete()
        api.store.media["/files/app-99.apk"] = apk
        api.store.release = mapOf(
            "version" to 99, "type" to 0, "content" to "修复已知问题", "md5" to md5,
            "path" to System.getProperty(ApiHosts.PROPERTY) + "/files/app-99.apk",
        )
        SignedIn.signIn(api)
        val main = SignedIn.openMain()
        val dialog = main.supportFragmentManager.findFragmentByTag("updateDialog") as AppUpdateTipsDialog
        assertEquals("修复已知问题", dialog.requireView().findViewById<TextView>(R.id.tv_update_content).text.toString())
        dialog.requireView().findViewById<View>(R.id.tv_update_confirm).performClick()
        // The download runs on OkHttp's thread; its result comes through the main looper.
        for (i in 0 until 200) {
            SignedIn.idle()
            if (!dialog.isAdded) break
            Thread.sleep(50)
        }
        return dialog
    }

    @Test
    fun newReleaseIsDownloadedAndInstalled() {
        val apk = "package v99".toByteArray()
        val md5 = MessageDigest.getInstance("MD5").digest(apk).joinToString("") { "%02x".format(it) }
        offerAndConfirm(apk, md5)
        assertArrayEquals(apk, File(StoragePaths.apkPath).readBytes())
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
    }

    @Test
    fun noNewerReleaseOffersNothing() {
        api.store.release = mapOf("version" to 1, "type" to 0, "content" to "本版本", "md5" to "", "path" to "/files/old.apk")
        SignedIn.signIn(api)
        assertNull(SignedIn.openMain().supportFragmentManager.findFragmentByTag("updateDialog"))
    }

    @Test
    fun downloadWithAnotherMd5IsNotInstalled() {
        offerAndConfirm("tampered".toByteArray(), "0123456789abcdef0123456789abcdef")
        assertEquals("下载的安装文件签名不一致，安装失败！", latestToast())
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
