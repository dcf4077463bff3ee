/*
 * Tests the settings screen against the fake server. It covers avatar upload for a teacher
 * account, logo upload for an organisation account, an upload refused after the session expired,
 * cache clearing and logout. pickAvatar taps the picture, answers the image picker's result with a
 * three-byte file from the cache directory and returns those bytes. The tests compare those bytes
 * with what the server stored under the account's head picture or logo path. shownPicture reads
 * the Glide target tag on the image view to find the URL last requested. The logout test signs a
 * second phone in and checks that the IM login user changed and that no conversation carried over.
 */
package com.telriro.teacher.ui.setting

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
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
import com.telriro.teacher.ui.txIM.ChatTestSupport
import com.telriro.teacher.ui.txIM.fragment.ConversationListFragment
import com.tencent.imsdk.v2.IMService
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.qcloud.tuikit.tuiconversation.ui.view.ConversationLayout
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

    /**
     * A getter, so each read returns the account as the store holds it now, after an upload has
     * changed it.
     */
    private val account get() = api.store.accounts.getValue(PHONE)

    /** Taps the avatar and picks a (cropped) image in the picker; returns the image's content. */
    private fun pickAvatar(settings: SettingMainActivity): ByteArray {
        SignedIn.tap(settings, R.id.iv_avatar)
        // The tap must start the picker for a result; the picker's intent is reused when the
        // result is delivered.
        val picker = shadowOf(settings).nextStartedActivityForResult
        assertEquals(ImageGridActivity::class.java.name, picker.intent.component?.className)
        val image = File(settings.cacheDir, "avatar.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The result holds a list of one ImageItem under the extra_result_items key, carrying the
        // file's path.
        val result = Intent().putExtra("extra_result_items", arrayListOf(ImageItem(image.path)))
        // Delivers RESULT_OK to the settings activity for the picker's request.
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, result)
        SignedIn.idle()
        return image.readBytes()
    }

    /** What the settings screen's picture was last asked to show. */
    private fun shownPicture(settings: SettingMainActivity) =
        settings.findViewById<ImageView>(R.id.iv_avatar).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag).toString()

    @Test
    fun teacherAvatarIsUploadedAndSet() {
        SignedIn.signIn(api, "teacher")
        val settings = SignedIn.openSettings()
        assertEquals("王老师", settings.findViewById<TextView>(R.id.tv_user_name).text.toString())
        val content = pickAvatar(settings)
        assertEquals("设置成功!", latestToast())
        // The bytes the server stored under headPicture must equal the picked file's content.
        assertArrayEquals(content, api.store.media[account.headPicture])
        assertTrue(shownPicture(settings).contains("[model=https://media.example${account.headPicture},"))
    }

    @Test
    fun organisationLogoIsUploadedAndSet() {
        SignedIn.signIn(api, "orz")
        val settings = SignedIn.openSettings()
        val content = pickAvatar(settings)
        assertEquals("设置成功!", latestToast())
        assertArrayEquals(content, api.store.media[account.logoPath])
        assertTrue(shownPicture(settings).contains("[model=https://media.example${account.logoPath},"))
        // An organisation's upload sets only logoPath; headPicture stays empty.
        assertEquals("", account.headPicture)
    }

    @Test
    fun refusedUploadIsReportedAndChangesNothing() {
        SignedIn.signIn(api)
        val settings = SignedIn.openSettings()
        // The current token is expired before picking, so the upload request is refused.
        api.store.expire(UserSessionStore.getToken())
        pickAvatar(settings)
        assertEquals("上传失败，请稍后重试!", latestToast())
        assertEquals("", account.headPicture)
        // The refused upload must leave no media on the server.
        assertTrue(api.store.media.isEmpty())
    }

    @Test
    fun cacheIsCleared() {
        SignedIn.signIn(api)
        val settings = SignedIn.openSettings()
        // 4096 bytes are written so the cache is not empty before it is cleared.
        val cached = File(settings.cacheDir, "page.cache").apply { writeBytes(ByteArray(4096)) }
        // The player's video cache sits beside the external cache; a video unwatched for 4 days is old.
        val video = File(settings.externalCacheDir!!.parentFile, "video/old.mp4").apply {
            parentFile!!.mkdirs()
            writeBytes(ByteArray(4096))
            // 4 × 86,400,000 ms sets the file's modification time four days before now.
            setLastModified(System.currentTimeMillis() - 4 * 86_400_000L)
        }
        SignedIn.tap(settings, R.id.item_clear_cache)
        SignedIn.confirm("确定清除缓存吗？")
        assertEquals("缓存清理成功", latestToast())
        assertFalse(cached.exists())
        assertFalse(video.exists())
        // After clearing, the item's tip must read 0.0B.
        assertEquals("0.0B", settings.findViewById<CustomSettingItemView>(R.id.item_clear_cache).getTipsTV().text.toString())
    }

    @Test
    fun logoutSignsOutOfImSoTheNextUserSeesOnlyTheirConversations() {
        val a = ChatTestSupport.signIn(api)
        // A message from student_1 to this teacher's IM user gives the first account a
        // conversation.
        IMService.sendMessage("student_1", V2TIMManager.getMessageManager().createTextMessage("老师好"), "teacher_${a.id}", null)
        val main = ChatTestSupport.openMessageTab()
        main.findViewById<View>(R.id.iv_setting).performClick()
        val settings = SignedIn.open<SettingMainActivity>(main)
        SignedIn.tap(settings, R.id.tv_logout)
        SignedIn.confirm("确定退出登录吗？")
        // Logout must empty the stored token before the login screen starts.
        assertEquals("", UserSessionStore.getToken())
        assertEquals(LoginActivity::class.java.name, shadowOf(settings).nextStartedActivity.component?.className)

        // A second account, with its own phone, signs in on the same app state.
        SignedIn.signIn(api, phone = "13800000002")
        val tab = ChatTestSupport.openMessageTab().supportFragmentManager.fragments.filterIsInstance<ConversationListFragment>().single()
        // The IM login user must now be the second account's id, not the first's.
        assertEquals("teacher_${api.store.accounts.getValue("13800000002").id}", V2TIMManager.getInstance().loginUser)
        // No rows: the first account's conversation must not appear for the second account.
        assertEquals(0, tab.requireView().findViewById<ConversationLayout>(R.id.conversation_layout).conversationList.adapter!!.itemCount)
        ChatTestSupport.closeAll()
    }
}
