/*
 * Exercises the class album reached from the class home's header. Each test seeds a class with
 * addClass and opens its home, then the album through tapHeader and open. Photos enter as a picker
 * result pointing at real files. Their upload runs on network threads, so the tests poll with
 * waitUntil instead of a single idle. Each later step acts on the photo currently shown, checks
 * both the screen (count, remark bar, toasts) and api.store.classRecords, and may move to another
 * photo with swipeLeft.
 */
package com.telriro.teacher.ui.classManager.activity

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.telriro.teacher.R
import com.telriro.teacher.testing.ApiServerRule
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.addClass
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.waitUntil
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.typeIntoInputDialog
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.confirmDoubleDialog
import com.telriro.teacher.testing.latestToast
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.open
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.openClassDetail
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.tapHeader
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import com.telriro.teacher.testing.idle
import com.telriro.teacher.testing.signInWithPassword

/** The class album: upload photos, add a remark, set the background, delete a photo. */
@RunWith(RobolectricTestRunner::class)
class ClassPhotosTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun uploadRemarkSetBackgroundAndDeletePhotos() {
        val account = signInWithPassword(api)
        val item = addClass(api, account, "一班", "张三")
        val detail = openClassDetail(item.id)
        // tapHeader returns the intent the album button starts, and open asserts that it names
        // ClassPhotosMainActivity before building the screen.
        val album = open<ClassPhotosMainActivity>(tapHeader(detail, R.id.tv_photo_album))
        val count = album.findViewById<TextView>(R.id.tv_photo_count)
        assertEquals("已上传照片数：0", count.text.toString())

        // Two pictures from the picker are compressed and uploaded, then added to the album.
        album.findViewById<View>(R.id.rtv_add_photos).performClick()
        // The add button starts the picker for a result. The test answers that request itself,
        // putting the two ImageItems under extra_result_items as the picker's reply.
        val pick = shadowOf(album).nextStartedActivityForResult
        val images = arrayListOf(picture("a.jpg"), picture("b.jpg"))
        shadowOf(album).receiveResult(pick.intent, 1004, Intent().putExtra("extra_result_items", images))
        // The upload and the album update finish at different times: the test first waits for the
        // server to hold both photos, then for the on-screen count to catch up.
        waitUntil { api.store.classRecords.photos.size == 2 }
        waitUntil { count.text.toString() == "已上传照片数：2" }
        val photo = api.store.classRecords.photos.first()
        assertEquals(item.id, photo["classId"])
        // The stored photoPath must also be a key of the server's media map, which shows that the
        // file itself reached the server and not only its record.
        assertEquals(true, api.store.media.containsKey(photo["photoPath"].toString()))

        // A remark for the photo shown.
        album.findViewById<View>(R.id.rtv_photo_remark).performClick()
        // The remark is typed and confirmed in the input dialog; the toast, the remark bar and the
        // stored photo must all then show it.
        typeIntoInputDialog("春游")
        assertEquals("备注添加成功！", latestToast())
        assertEquals("春游", album.findViewById<TextView>(R.id.rtv_photo_remark).text.toString())
        assertEquals("春游", photo["remark"])

        // The photo becomes the class's background, and the class home shows it.
        album.findViewById<View>(R.id.rtv_set_cover).performClick()
        // idle runs the reply to the background request before the toast is read.
        idle()
        assertEquals("设置背景图成功!", latestToast())
        // backgrounds is keyed by class id, and this class's entry is expected to hold the chosen
        // photo's path.
        assertEquals(photo["photoPath"], api.store.classRecords.backgrounds[item.id])

        // Deleting it (new photos may be deleted for 48 hours).
        album.findViewById<View>(R.id.iv_delete).performClick()
        // The delete button asks first; confirmDoubleDialog taps the confirm button of the dialog
        // tagged deleteTips.
        confirmDoubleDialog(album, "deleteTips")
        assertEquals("相片删除成功!", latestToast())
        assertEquals(1, api.store.classRecords.photos.size)
        // Both the server list and the album adapter drop to one photo.
        assertEquals(1, album.adapter!!.data.size)
        // The count drops, and the info bar moves to the photo left (which has no remark).
        assertEquals("已上传照片数：1", count.text.toString())
        assertEquals("点击添加备注", album.findViewById<TextView>(R.id.rtv_photo_remark).text.toString())
    }

    @Test
    fun deletingTheLastPhotoSelectsThePreviousOne() {
        val account = signInWithPassword(api)
        val item = addClass(api, account, "一班", "张三")
        val album = open<ClassPhotosMainActivity>(tapHeader(openClassDetail(item.id), R.id.tv_photo_album))
        album.findViewById<View>(R.id.rtv_add_photos).performClick()
        val pick = shadowOf(album).nextStartedActivityForResult
        shadowOf(album).receiveResult(pick.intent, 1004, Intent().putExtra("extra_result_items", arrayListOf(picture("a.jpg"), picture("b.jpg"))))
        // Only the on-screen count is awaited here; reaching 2 shows that both uploads have come
        // back.
        waitUntil { album.findViewById<TextView>(R.id.tv_photo_count).text.toString() == "已上传照片数：2" }

        // Swipes to the second photo, gives it a remark, then deletes it.
        swipeLeft(album.findViewById(R.id.rcv), 250)
        album.findViewById<View>(R.id.rtv_photo_remark).performClick()
        typeIntoInputDialog("秋游")
        // photos[1] is the second upload, so the remark went to the photo the swipe brought into
        // view.
        assertEquals("秋游", api.store.classRecords.photos[1]["remark"])
        album.findViewById<View>(R.id.iv_delete).performClick()
        confirmDoubleDialog(album, "deleteTips")
        assertEquals("相片删除成功!", latestToast())
        assertEquals("已上传照片数：1", album.findViewById<TextView>(R.id.tv_photo_count).text.toString())
        // After the last photo is deleted, the bar shows the remaining first photo, which has no
        // remark.
        assertEquals("点击添加备注", album.findViewById<TextView>(R.id.rtv_photo_remark).text.toString())
        // The remark button now acts on the photo left.
        album.findViewById<View>(R.id.rtv_photo_remark).performClick()
        typeIntoInputDialog("春游")
        // single() also checks that exactly one photo is left and that it now holds the remark.
        assertEquals("春游", api.store.classRecords.photos.single()["remark"])
    }

    /** Drags [rcv] [distance] pixels to the left and lets go without a fling. */
    private fun swipeLeft(rcv: RecyclerView, distance: Int) {
        // Every touch runs along the vertical middle of the list.
        val y = rcv.height / 2f
        val start = SystemClock.uptimeMillis()
        fun send(action: Int, x: Float, at: Long) {
            // Every event shares start as its down time and is stamped at start plus at
            // milliseconds; each one is recycled after dispatch.
            val event = MotionEvent.obtain(start, start + at, action, x, y, 0)
            rcv.dispatchTouchEvent(event)
            event.recycle()
        }
        // Starting 20 px in from the right edge keeps the touch inside the list.
        val from = rcv.width - 20f
        send(MotionEvent.ACTION_DOWN, from, 0)
        // Ten moves, each a tenth of the distance and 20 ms apart. With distance 250, x goes from
        // from to from - 250 in 25 px steps over 200 ms.
        for (step in 1..10) send(MotionEvent.ACTION_MOVE, from - distance * step / 10f, step * 20L)
        // A last move at the same x about a second later leaves no recent motion for the velocity
        // tracker. The release at 1210 ms therefore carries no fling speed.
        send(MotionEvent.ACTION_MOVE, from - distance, 1200)
        send(MotionEvent.ACTION_UP, from - distance, 1210)
        idle()
    }

    @Test
    fun classHomeWithoutPhotosOffersToAddSome() {
        val account = signInWithPassword(api)
        val item = addClass(api, account, "一班", "张三")
        val detail = openClassDetail(item.id)
        val strip = detail.findViewById<RecyclerView>(R.id.rcv_photo_album)
        (strip.adapter as BaseQuickAdapter<*, *>).headerLayout!!.findViewById<View>(R.id.btn_add_photo).performClick()
        idle()
        // The intent the class home started is built as the album; open checks its class first.
        val album = open<ClassPhotosMainActivity>(shadowOf(detail).nextStartedActivity)
        // The album opens straight on the picker.
        assertEquals(ImageGridActivity::class.java.name, shadowOf(album).nextStartedActivityForResult.intent.component?.className)
    }

    private fun picture(name: String): ImageItem {
        // A 64-byte file is written to the cache directory, so the picked image names a real file
        // that the upload can read.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name).apply { writeBytes(ByteArray(64) { it.toByte() }) }
        return ImageItem(file.absolutePath)
    }
}
