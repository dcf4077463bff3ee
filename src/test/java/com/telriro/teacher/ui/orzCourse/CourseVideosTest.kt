/*
 * Drives the organisation course screens under Robolectric against the fake API server that the
 * rule holds. A test puts a course into the server's store, opens the course list from the home
 * tile titled 机构课程, and builds each later screen from the intent the previous screen started. One
 * test plays a video for 65 simulated seconds and checks the resume text on that video's list row.
 * The other checks the empty view, and the toast shown when the course is removed before its video
 * list loads. After each test, the default time zone is put back and HomeTiles state is cleared.
 */
package com.telriro.teacher.ui.orzCourse

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import apiserver.ApiStore
import com.telriro.teacher.R
import com.telriro.teacher.testing.ApiServerRule
import com.telriro.teacher.ui.index.HomeTiles
import com.telriro.teacher.ui.orzCourse.activity.CourseListActivity
import com.telriro.teacher.ui.orzCourse.activity.CourseVideoListActivity
import com.telriro.teacher.ui.orzCourse.activity.CourseVideoPlayActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration
import java.util.TimeZone
import com.telriro.teacher.testing.idle

/** The organisation's course videos, with the place the teacher stopped at remembered. */
@RunWith(RobolectricTestRunner::class)
class CourseVideosTest {

    @get:Rule
    val api = ApiServerRule()

    /**
     * Read when the test instance is created, before any test changes the default, so cleanUp can
     * restore it; otherwise later tests in the same JVM would keep the Shanghai zone.
     */
    private val zone = TimeZone.getDefault()

    @After
    fun cleanUp() {
        TimeZone.setDefault(zone)
        HomeTiles.cleanUp()
    }

    /**
     * One course with two videos. Tests add it to the server store themselves, so the empty-list
     * test can start without it.
     */
    private val course = ApiStore.Course("c1", "日语入门", "五十音", "/covers/c1.png").apply {
        videos += ApiStore.CourseVideo("v1", "第一讲", "平假名", "/videos/v1.mp4")
        videos += ApiStore.CourseVideo("v2", "第二讲", "片假名", "/videos/v2.mp4")
    }

    private fun openCourses(): CourseListActivity =
        HomeTiles.open(HomeTiles.openTile(api, 10, "机构课程"), CourseListActivity::class.java)

    /** A course opens its videos; a video plays; back on the list, the video's row shows where it stopped. */
    @Test
    fun watchVideoAndResumeLater() {
        // The app's users are in China (UTC+8), where a length read as a local time shows 08 hours.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
        // Every media the shadow player opens reports a length of 600,000 ms, which is the
        // 00:10:00 total expected in the progress text.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600_000, 0) }
        api.store.courses += course
        val courses = openCourses()
        HomeTiles.rowWith(courses.findViewById(R.id.rcv), "日语入门").performClick()
        // The video list is built from the intent the course list started, so it receives whatever
        // the row click put in that intent.
        val list = Robolectric.buildActivity(CourseVideoListActivity::class.java, shadowOf(courses).nextStartedActivity).setup()
        idle()
        val rcv = list.get().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rcv)
        assertEquals(listOf("第一讲", "第二讲"), HomeTiles.texts(rcv, R.id.tv_name))

        HomeTiles.pause()
        HomeTiles.rowWith(rcv, "第一讲").performClick()
        // The list is paused before the player is built, so list.resume() below takes it through
        // resume as on returning from the player.
        list.pause()
        val play = Robolectric.buildActivity(CourseVideoPlayActivity::class.java, shadowOf(list.get()).nextStartedActivity).setup()
        // Advances the main looper by 65 s of simulated time while the player is up, which gives
        // the 00:01:05 position the row must show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65))
        play.get().finish()
        // The player goes through pause, stop and destroy in order, so every lifecycle callback in
        // which it could record the position runs.
        play.pause().stop().destroy()
        list.resume()
        HomeTiles.pause()
        val progress = HomeTiles.rowWith(rcv, "第一讲").findViewById<TextView>(R.id.tv_course_progress)
        // The row's text is passed as the failure message. 65 s of 600 s must read
        // 00:01:05/00:10:00; formatting a length as a Shanghai local time would put 08 in the
        // hours.
        assertTrue(progress.text.toString(), progress.isShown && progress.text.matches(Regex("上次学到00:01:05/00:10:00")))
    }

    /** An organisation without courses shows the empty view; a course gone from the server says so. */
    @Test
    fun noCoursesAndCourseGone() {
        val courses = openCourses()
        assertTrue(HomeTiles.showsText(courses.window.decorView, "暂无数据"))
        api.store.courses += course
        // A new list activity is opened after the course is added, so its load finds the course.
        val again = HomeTiles.open(Intent(courses, CourseListActivity::class.java), CourseListActivity::class.java)
        HomeTiles.rowWith(again.findViewById(R.id.rcv), "日语入门").performClick()
        // The store is cleared after the row click but before the video list is built, so the
        // list's request finds no course.
        api.store.courses.clear()
        HomeTiles.open(shadowOf(again).nextStartedActivity, CourseVideoListActivity::class.java)
        assertEquals("课程不存在", HomeTiles.toast())
    }
}
