package com.telriro.teacher.ui.eduResource

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiStore
import com.telriro.teacher.R
import com.telriro.teacher.testing.ApiServerRule
import com.telriro.teacher.ui.eduResource.activity.EducationResourcesDescActivity
import com.telriro.teacher.ui.index.HomeTiles
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EducationResourcesTest {

    @get:Rule
    val api = ApiServerRule()

    private fun fillPackage() {
        api.store.resourceFolders += ApiStore.ResourceFolder("f1", "0", "一年级", 0)
        api.store.resourceFiles += ApiStore.ResourceFile("r1", "0", "1", "课程表", "pdf", "/files/r1.pdf")
        api.store.resourceFiles += ApiStore.ResourceFile("r2", "f1", "1", "第一课课件", "ppt", "/files/r2.ppt")
        api.store.resourceFiles += ApiStore.ResourceFile("r3", "f1", "2", "第一课听力", "mp3", "/files/r3.mp3")
        api.store.media["/files/r1.pdf"] = "%PDF-1.4".toByteArray()
        api.store.media["/files/r2.ppt"] = ByteArray(2048)
        api.store.media["/files/r3.mp3"] = ByteArray(4096)
    }

    /** Job 67: the home tile opens the package's root; a folder opens its files; a search finds files by name. */
    @Test
    fun browseFoldersAndSearch() {
        fillPackage()
        val next = HomeTiles.openTile(api, 9, "教学资源包")
        val screen = HomeTiles.open(next, EducationResourcesDescActivity::class.java)
        val rcv = { screen.supportFragmentManager.fragments.last().requireView().findViewById<RecyclerView>(R.id.rcv) }
        HomeTiles.rowWith(rcv(), "一年级").performClick()
        HomeTiles.idle()
        HomeTiles.rowWith(rcv(), "第一课课件.ppt")
        assertEquals(2, HomeTiles.rows(rcv()).size)
        val input = screen.findViewById<EditText>(R.id.edt_input)
        input.setText("听力")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        HomeTiles.idle()
        assertEquals(listOf("第一课听力.mp3"), HomeTiles.rows(rcv()).map { it.findViewById<android.widget.TextView>(R.id.file_name_text_view).text.toString() })
    }
}
