/*
 * A single Robolectric walk through a class's file screens against the rule's API server. The test
 * creates a class, seeds two file records in the store's classRecords, and opens the file list
 * from the class detail header. It then searches, previews, downloads, edits a remark, deletes and
 * uploads in turn. Each step starts from the list state the previous one left, and row 0 is the
 * newest file. Outcomes are checked through toasts, the list's count label, and the store's files
 * and media.
 */
package com.telriro.teacher.ui.classManager.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseFileBrowserActivity
import com.telriro.teacher.testing.ApiServerRule
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.addClass
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.confirmDoubleDialog
import com.telriro.teacher.testing.idle
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.typeIntoInputDialog
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.waitUntil
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.latestPopup
import com.telriro.teacher.testing.latestToast
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.open
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.openClassDetail
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.tap
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.tapHeader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import com.telriro.teacher.testing.row
import com.telriro.teacher.testing.signInWithPassword
import com.telriro.teacher.testing.tapRow

/** Class files: browse, search, preview, download, upload, change a remark, delete. */
@RunWith(RobolectricTestRunner::class)
class ClassFilesTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun browseSearchPreviewDownloadUploadRemarkAndDeleteFiles() {
        val account = signInWithPassword(api)
        // addClass creates the class for the signed-in account; item.id links the seeded files to
        // it.
        val item = addClass(api, account, "一班", "张三")
        val data = api.store.classRecords
        // updateTime 2 against 1 makes 第一课教案 the newer file, so it takes row 0.
        listOf("第一课教案" to 2L, "期中试卷" to 1L).forEach { (name, time) ->
            data.files.add(mutableMapOf(
                "fileId" to data.newId(), "classId" to item.id, "fileName" to name, "fileSuffix" to "pdf",
                "filePath" to "/files/$name.pdf", "fileMd5" to "", "fileSize" to 3, "fileRemark" to "", "updateTime" to time,
            ))
        }
        // tapHeader taps the file-manager entry in the class detail and returns the intent that
        // tap starts.
        val files = open<ClassFileMainActivity>(tapHeader(openClassDetail(item.id), R.id.tv_file_manager))
        val count = files.findViewById<TextView>(R.id.tv_record_count)
        assertEquals("共2个文件", count.text.toString())

        // Search by a word of the name.
        Thread.sleep(820)
        val search = open<ClassFileSearchActivity>(tap(files, R.id.rtv_search))
        val input = search.findViewById<EditText>(R.id.edt_search_input)
        input.setText("试卷")
        // The search IME action runs the query; idle() lets its reply arrive.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
        // Only 期中试卷 contains 试卷, so the search finds one file.
        assertEquals("共1个文件", search.findViewById<TextView>(R.id.tv_record_count).text.toString())
        assertEquals(1, search.adapter!!.data.size)

        // A row opens the file's preview; its menu's download hands the file to the download service.
        ClassHomeScreens.grantStorage()
        val rcv = files.findViewById<RecyclerView>(R.id.rcv)
        tapRow(rcv, 0)
        // Tapping a row starts the file browser screen; it is only checked, not opened.
        assertEquals(BaseFileBrowserActivity::class.java.name, shadowOf(files).nextStartedActivity.component?.className)
        row(rcv, 0).findViewById<View>(R.id.vMoreTask).performClick()
        idle()
        // In the row's popup menu, position 1 is download; positions 3 and 2 used below are remark
        // and delete.
        tapRow(latestPopup().contentView.findViewById(R.id.rcv), 1)
        assertEquals("download", shadowOf(RuntimeEnvironment.getApplication()).nextStartedService.action)

        // The menu again: change the remark of the first file (the newest).
        row(rcv, 0).findViewById<View>(R.id.vMoreTask).performClick()
        idle()
        tapRow(latestPopup().contentView.findViewById(R.id.rcv), 3)
        // typeIntoInputDialog fills the remark dialog and confirms it.
        typeIntoInputDialog("第一单元")
        assertEquals("文件备注信息更新成功!", latestToast())
        // data.files keeps insertion order, so first() is 第一课教案, the file shown in row 0.
        assertEquals("第一单元", data.files.first()["fileRemark"])

        // ... and delete it.
        row(rcv, 0).findViewById<View>(R.id.vMoreTask).performClick()
        idle()
        tapRow(latestPopup().contentView.findViewById(R.id.rcv), 2)
        // Deletion is confirmed in the two-button dialog tagged deleteTipsDialog.
        confirmDoubleDialog(files, "deleteTipsDialog")
        assertEquals("文件已移除!", latestToast())
        // The count label belongs to the list screen, which is still open and updates in place.
        assertEquals("共1个文件", count.text.toString())
        assertEquals(listOf("期中试卷"), data.files.map { it["fileName"] })

        // Upload a file from the phone; the list reloads with it.
        Thread.sleep(820)
        val upload = open<AddClassFileUploadActivity>(tap(files, R.id.ll_add_record))
        upload.findViewById<View>(R.id.ll_add_record).performClick()
        idle()
        val pick = shadowOf(upload).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val local = File(RuntimeEnvironment.getApplication().cacheDir, "座位表.xlsx").apply { writeText("座位") }
        // The GET_CONTENT request is answered directly with a file Uri to a file written in the
        // cache directory.
        shadowOf(upload).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(local)))
        upload.findViewById<View>(R.id.rtv_upload).performClick()
        confirmDoubleDialog(upload, "submitData")
        // waitUntil keeps polling for the success toast instead of assuming that one idle()
        // completes the upload.
        waitUntil { latestToast() == "文件上传成功!" }
        val added = data.files.single { it["fileName"] == "座位表" }
        // The stored name drops the .xlsx suffix; the server keeps the uploaded bytes in media
        // under the record's filePath.
        assertEquals("座位", String(api.store.media.getValue(added["filePath"].toString())))
        assertTrue(upload.isFinishing)
        // One file was left after the delete; the upload brings the count back to 2.
        assertEquals("共2个文件", count.text.toString())
    }
}
