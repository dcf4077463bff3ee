/*
 * Tests the teaching-resource package against an in-process API server whose store fillPackage
 * seeds with two types, one folder and six files, each with bytes in the media map. Most tests
 * open the package from its home tile and read the list of the fragment shown last. Others reach
 * the types screen directly or start the download service by hand. Searches go through the same
 * helper, which sends the keyboard's search action and then idles. HomeTiles.cleanUp runs after
 * each test.
 */
package com.telriro.teacher.ui.eduResource

import android.Manifest
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiStore
import app.export.StoragePaths
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseFileBrowserActivity
import com.telriro.teacher.base.BaseVideoPlayActivity
import com.telriro.teacher.testing.ApiServerRule
import com.telriro.teacher.ui.eduResource.activity.AudioResourcePreviewActivity
import com.telriro.teacher.ui.eduResource.activity.EducationResourcesDescActivity
import com.telriro.teacher.ui.eduResource.activity.EducationResourcesFilesActivity
import com.telriro.teacher.ui.eduResource.activity.EducationResourcesMainActivity
import com.telriro.teacher.ui.eduResource.activity.TxtResourcePreviewActivity
import com.telriro.teacher.ui.eduResource.service.ResourceDownloadService
import com.telriro.teacher.ui.index.HomeTiles
import com.telriro.teacher.ui.login.activity.LoginActivity
import com.telriro.teacher.view.dialog.DoubleShowToastDialog
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import com.telriro.teacher.testing.idle

/** Teaching resources (jobs 67-70): the package by folder and by type, search, preview and download. */
@RunWith(RobolectricTestRunner::class)
class EducationResourcesTest {

    @get:Rule
    val api = ApiServerRule()

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    fun cleanUp() = HomeTiles.cleanUp()

    /**
     * Read anew on each use rather than kept in a field.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun fillPackage() {
        // Type ids "1" and "2" are what each file's third argument refers to.
        api.store.resourceTypes += ApiStore.ResourceType("1", "课件", "")
        api.store.resourceTypes += ApiStore.ResourceType("2", "听力", "")
        // Folder f1 sits at the root, "0"; a file's second argument places it at the root or in
        // f1.
        api.store.resourceFolders += ApiStore.ResourceFolder("f1", "0", "一年级", 0)
        api.store.resourceFiles += ApiStore.ResourceFile("r1", "0", "1", "课程表", "pdf", "/files/r1.pdf")
        api.store.resourceFiles += ApiStore.ResourceFile("r4", "0", "1", "说明", "txt", "/files/r4.txt")
        api.store.resourceFiles += ApiStore.ResourceFile("r5", "0", "2", "儿歌", "mp3", "/files/r5.mp3")
        api.store.resourceFiles += ApiStore.ResourceFile("r6", "0", "1", "片头", "mp4", "/files/r6.mp4")
        api.store.resourceFiles += ApiStore.ResourceFile("r2", "f1", "1", "第一课课件", "ppt", "/files/r2.ppt")
        api.store.resourceFiles += ApiStore.ResourceFile("r3", "f1", "2", "第一课听力", "mp3", "/files/r3.mp3")
        // Every file path has bytes, so a preview or download can read it; the pdf and txt bytes
        // are checked exactly later.
        api.store.media["/files/r1.pdf"] = "%PDF-1.4".toByteArray()
        api.store.media["/files/r4.txt"] = "第一课：你好".toByteArray()
        api.store.media["/files/r5.mp3"] = ByteArray(1024)
        api.store.media["/files/r6.mp4"] = ByteArray(1024)
        api.store.media["/files/r2.ppt"] = ByteArray(2048)
        api.store.media["/files/r3.mp3"] = ByteArray(4096)
    }

    /** Signs in and opens the package from its home tile. */
    private fun openPackage(): EducationResourcesDescActivity =
        HomeTiles.open(HomeTiles.openTile(api, 9, "教学资源包"), EducationResourcesDescActivity::class.java)

    /** The list of the folder the screen shows. */
    private fun list(screen: EducationResourcesDescActivity): RecyclerView =
        screen.supportFragmentManager.fragments.last().requireView().findViewById(R.id.rcv)

    private fun search(input: EditText, word: String) {
        input.setText(word)
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Lets the search request finish and the list refresh.
        idle()
    }

    /** The home tile opens the package's root; a folder opens its files, back returns; a search finds files by name. */
    @Test
    fun browseFoldersAndSearch() {
        fillPackage()
        val screen = openPackage()
        HomeTiles.rowWith(list(screen), "一年级").performClick()
        idle()
        // Rows show name and extension; the folder holds only its own two files.
        assertEquals(listOf("第一课课件.ppt", "第一课听力.mp3"), HomeTiles.texts(list(screen), R.id.file_name_text_view))
        search(screen.findViewById(R.id.edt_input), "听力")
        assertEquals(listOf("第一课听力.mp3"), HomeTiles.texts(list(screen), R.id.file_name_text_view))
        screen.onBackPressed()
        idle()
        // Back returns to the root, where the folder row is found again.
        HomeTiles.rowWith(list(screen), "一年级")
    }

    /** An empty package shows its empty text; an expired session sends to login. */
    @Test
    fun emptyPackageAndExpiredSession() {
        // Nothing is seeded here, so the root shows its empty text.
        val screen = openPackage()
        assertTrue(HomeTiles.showsText(screen.supportFragmentManager.fragments.last().requireView(), "暂无资源"))
        // Every session is expired, so the search's request is the first to fail.
        api.store.sessions.keys.forEach { api.store.expire(it) }
        search(screen.findViewById(R.id.edt_input), "课")
        assertEquals("登录已过期，请重新登录!", HomeTiles.toast())
        // A failed session sends the user to login.
        assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
    }

    /** The types screen lists the types; a type opens its files; the search there finds files by name. */
    @Test
    fun browseByTypeAndSearch() {
        fillPackage()
        HomeTiles.signIn(api)
        // The types screen is opened directly by an intent after signing in, not through the tile.
        val types = HomeTiles.open(Intent(app, EducationResourcesMainActivity::class.java), EducationResourcesMainActivity::class.java)
        HomeTiles.rowWith(types.findViewById(R.id.rcv), "听力").performClick()
        val files = HomeTiles.open(shadowOf(types).nextStartedActivity, EducationResourcesFilesActivity::class.java)
        // Type 2 gathers files from the root and from folder f1 alike.
        assertEquals(listOf("儿歌.mp3", "第一课听力.mp3"), HomeTiles.texts(files.findViewById(R.id.rcv), R.id.file_name_text_view))
        files.findViewById<View>(R.id.rtv_search).performClick()
        idle()
        // The search button must have created the search fragment.
        val found = files.searchFragment!!.requireView()
        search(found.findViewById(R.id.edt_input), "儿歌")
        assertEquals(listOf("儿歌.mp3"), HomeTiles.texts(found.findViewById(R.id.rcv), R.id.file_name_text_view))
    }

    /**
     * A txt file opens the file browser; declining the plugin download shows the text itself;
     * audio opens the audio preview, video the player.
     */
    @Test
    fun previewFiles() {
        fillPackage()
        val screen = openPackage()
        HomeTiles.rowWith(list(screen), "说明.txt").performClick()
        val browser = HomeTiles.open(shadowOf(screen).nextStartedActivity, BaseFileBrowserActivity::class.java)
        // The browser asks about the plugin in a dialog tagged "toastTips"; its left button
        // declines and opens the text preview instead.
        val tips = browser.supportFragmentManager.findFragmentByTag("toastTips") as DoubleShowToastDialog
        tips.requireView().findViewById<TextView>(R.id.tv_toast_left).performClick()
        val preview = HomeTiles.open(shadowOf(browser).nextStartedActivity, TxtResourcePreviewActivity::class.java)
        // The text loads asynchronously; the test waits until it matches the seeded bytes.
        HomeTiles.waitFor { preview.findViewById<TextView>(R.id.tv_content).text.toString() == "第一课：你好" }

        // Back on the package screen, each media type starts its own viewer.
        HomeTiles.rowWith(list(screen), "儿歌.mp3").performClick()
        HomeTiles.open(shadowOf(screen).nextStartedActivity, AudioResourcePreviewActivity::class.java)
        HomeTiles.rowWith(list(screen), "片头.mp4").performClick()
        HomeTiles.open(shadowOf(screen).nextStartedActivity, BaseVideoPlayActivity::class.java)
    }

    /** The row's download button downloads the file to the phone; the row shows it done. */
    @Test
    fun downloadFile() {
        fillPackage()
        // Storage permissions are granted up front so the download can write the file.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val screen = openPackage()
        HomeTiles.rowWith(list(screen), "课程表.pdf").findViewById<View>(R.id.state).performClick()
        // The row's state button starts a service; the test takes that intent from the shadow.
        val intent = shadowOf(app).nextStartedService
        // Robolectric only records started services, so the test builds the service and hands it
        // the intent itself.
        Robolectric.buildService(ResourceDownloadService::class.java, intent).create().get().onStartCommand(intent, 0, 1)
        HomeTiles.waitFor { HomeTiles.rowWith(list(screen), "课程表.pdf").findViewById<TextView>(R.id.state).text == "下载完成" }
        // The file on the phone must hold exactly the bytes that the server stored.
        assertArrayEquals("%PDF-1.4".toByteArray(), File(StoragePaths.downloadDir, "课程表.pdf").readBytes())
    }
}
