/*
 * Checks the class record screens when the server has nothing to show, when the session has
 * expired, and when requests fail. Tests set this up by seeding api.store.classRecords or by
 * replacing endpoint handlers on api.server. The file-list tests share two helpers:
 * openTwentyFiveFiles builds a list whose pages can be traced by file number, and loadMore asks
 * for the next page and lets simulated time pass. After a failed page load,
 * ClassRecordEndpoints.register restores the normal handlers, so the next request shows which page
 * the screen asks for.
 */
package com.telriro.teacher.ui.classManager.activity

import android.os.Looper
import android.view.View
import android.widget.TextView
import apiserver.ClassRecordEndpoints
import app.export.UserSessionStore
import com.classic.common.MultipleStatusView
import com.telriro.teacher.R
import com.telriro.teacher.testing.ApiServerRule
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.addClass
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.confirmDoubleDialog
import com.telriro.teacher.testing.latestToast
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.open
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.openClassDetail
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.tapHeader
import com.telriro.teacher.ui.login.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import com.telriro.teacher.testing.signInWithPassword

/** The class records screens when there is nothing to show, the session has expired, or the server refuses. */
@RunWith(RobolectricTestRunner::class)
class ClassRecordsFailuresTest {

    @get:Rule
    val api = ApiServerRule()

    /**
     * Reads the MultipleStatusView state of any record screen.
     */
    private fun statusOf(screen: android.app.Activity) =
        screen.findViewById<MultipleStatusView>(R.id.multiple_status_view).viewStatus

    @Test
    fun emptyListThenExpiredSession() {
        val account = signInWithPassword(api)
        val item = addClass(api, account, "一班", "张三")
        val detail = openClassDetail(item.id)
        val list = open<ClassExamRecordListActivity>(tapHeader(detail, R.id.tv_exam_record))
        assertEquals(MultipleStatusView.STATUS_EMPTY, statusOf(list))
        // The summary counts records over all time, 0 here.
        assertEquals("全部时间总计：0条考试记录", list.findViewById<TextView>(R.id.rtv_record_count).text.toString())

        // The token expires: the next screen's load sends to the login page.
        api.store.expire(UserSessionStore.getToken())
        // The class home stays open; opening the exam list a second time after expire means its
        // first load meets the expired token.
        open<ClassExamRecordListActivity>(tapHeader(detail, R.id.tv_exam_record))
        assertEquals("登录已过期，请重新登录!", latestToast())
        // The login start is looked up on the application's shadow, where the assertion expects it
        // to be recorded.
        assertEquals(LoginActivity::class.java.name, shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).nextStartedActivity.component?.className)
    }

    @Test
    fun serverRefusalsShowTheirMessage() {
        val account = signInWithPassword(api)
        val item = addClass(api, account, "一班", "张三")
        val data = api.store.classRecords
        // A createTime of now keeps the seeded photo within the span in which new photos may be
        // deleted.
        data.photos.add(mutableMapOf("photoId" to "p1", "classId" to item.id, "photoPath" to "/files/a.jpg", "remark" to "", "createTime" to System.currentTimeMillis()))
        val album = open<ClassPhotosMainActivity>(tapHeader(openClassDetail(item.id), R.id.tv_photo_album))
        // Deleted meanwhile (on another phone): the server's refusal is shown, the album keeps the photo.
        data.photos.clear()
        album.findViewById<View>(R.id.iv_delete).performClick()
        confirmDoubleDialog(album, "deleteTips")
        assertEquals("相片不存在", latestToast())
        // The refused delete leaves the album's one photo in place.
        assertEquals(1, album.adapter!!.data.size)
    }

    /** A class with 25 files (文件25 newest first) and its file list, showing the first page of 20. */
    private fun openTwentyFiveFiles(): ClassFileMainActivity {
        val account = signInWithPassword(api)
        val item = addClass(api, account, "一班", "张三")
        val data = api.store.classRecords
        (1..25).forEach {
            data.files.add(mutableMapOf(
                "fileId" to "f$it", "classId" to item.id, "fileName" to "文件$it", "fileSuffix" to "pdf",
                "filePath" to "/files/$it.pdf", "fileMd5" to "", "fileSize" to 1, "fileRemark" to "", "updateTime" to it.toLong(),
            ))
        }
        return open(tapHeader(openClassDetail(item.id), R.id.tv_file_manager))
    }

    private fun loadMore(files: ClassFileMainActivity) {
        // autoLoadMore starts a load-more as if the list had been scrolled to its end.
        files.smartRefresh!!.autoLoadMore()
        // idleFor advances the main looper's clock by 3 s, letting delayed posts and the reply
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
    }

    @Test
    fun classFilesAskForThePageAfter() {
        val files = openTwentyFiveFiles()
        assertEquals("共25个文件", files.findViewById<TextView>(R.id.tv_record_count).text.toString())
        assertEquals(20, files.adapter!!.data.size)
        loadMore(files)
        assertEquals(25, files.adapter!!.data.size)
        // Index 20 is the first row of page two, 文件5.
        assertEquals("文件5", files.adapter!!.data[20]["fileName"])
    }

    @Test
    fun classFilesAskAgainForAPageWhoseLoadFailedOnTheNetwork() {
        val files = openTwentyFiveFiles()
        // The replacement handler throws, so every file request fails and this load-more gets no
        // page.
        api.server.register("class/selectClassFile") { throw RuntimeException("connection dropped") }
        loadMore(files)
        // Registering ClassRecordEndpoints again puts the normal handlers back.
        ClassRecordEndpoints.register(api.server)
        loadMore(files)
        // 25 rows, with 文件5 at index 20, show that the repeated request fetched page two.
        assertEquals(25, files.adapter!!.data.size)
        assertEquals("文件5", files.adapter!!.data[20]["fileName"])
    }
}
