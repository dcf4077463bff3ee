package com.telriro.teacher.ui.setting

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import app.export.UserSessionStore
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.telriro.teacher.R
import com.telriro.teacher.testing.ApiServerRule
import com.telriro.teacher.ui.login.activity.LoginActivity
import com.telriro.teacher.ui.setting.SignedIn.PHONE
import com.telriro.teacher.ui.setting.activity.SettingMainActivity
import com.telriro.teacher.view.customView.CustomSettingItemView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import com.telriro.teacher.testing.latestToast

/**
 * The settings page: the avatar (teacher) or logo (organisation), clearing the cache, logging out.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @get:Rule
    val api = ApiServerRule()

    private val account get() = api.store.accounts.getValue(PHONE)

    /** Taps the avatar and picks a (cropped) image in the picker; returns the image's content. */
    private fun pickAvatar(settings: SettingMainActivity): ByteArray {
        SignedIn.tap(settings, R.id.iv_avatar)
        val picker = shadowOf(settings).nextStartedActivityForResult
        assertEquals(ImageGridActivity::class.java.name, picker.intent.component?.className)
        val image = File(settings.cacheDir, "avatar.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val result = Intent().putExtra("extra_result_items", arrayListOf(ImageItem(image.path)))
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, result)
        SignedIn.idle()
        return image.readBytes()
    }

    @Test
    fun teacherAvatarIsUploadedAndSet() {
        SignedIn.signIn(api, "teacher")
        val settings = SignedIn.openSettings()
        assertEquals("王老师", settings.findViewById<TextView>(R.id.tv_user_name).text.toString())
        val content = pickAvatar(settings)
        assertEquals("设置成功!", latestToast())
        assertArrayEquals(content, api.store.media[account.headPicture])
    }

    @Test
    fun organisationLogoIsUploadedAndSet() {
        SignedIn.signIn(api, "orz")
        val content = pickAvatar(SignedIn.openSettings())
        assertEquals("设置成功!", latestToast())
        assertArrayEquals(content, api.store.media[account.logoPath])
        assertEquals("", account.headPicture)
    }

    @Test
    fun refusedUploadIsReportedAndChangesNothing() {
        SignedIn.signIn(api)
        val settings = SignedIn.openSettings()
        api.store.expire(UserSessionStore.getToken())
        pickAvatar(settings)
        assertEquals("上传失败，请稍后重试!", latestToast())
        assertEquals("", account.headPicture)
        assertTrue(api.store.media.isEmpty())
    }

    @Test
    fun cacheIsCleared() {
        SignedIn.signIn(api)
        val settings = SignedIn.openSettings()
        val cached = File(settings.cacheDir, "page.cache").apply { writeBytes(ByteArray(4096)) }
        SignedIn.tap(settings, R.id.item_clear_cache)
        SignedIn.confirm("确定清除缓存吗？")
        assertEquals("缓存清理成功", latestToast())
        assertFalse(cached.exists())
        assertEquals("0.0", settings.findViewById<CustomSettingItemView>(R.id.item_clear_cache).getTipsTV().text.toString())
    }

    @Test
    fun logoutClearsTheSessionAndOpensLogin() {
        SignedIn.signIn(api)
        val settings = SignedIn.openSettings()
        SignedIn.tap(settings, R.id.tv_logout)
        SignedIn.confirm("确定退出登录吗？")
        assertEquals("", UserSessionStore.getToken())
        assertEquals(LoginActivity::class.java.name, shadowOf(settings).nextStartedActivity.component?.className)
    }
}
