package com.telriro.teacher.ui.classManager.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.telriro.teacher.view.dialog.DoubleShowToastDialog
import apiserver.ApiStore
import com.telriro.teacher.R
import com.telriro.teacher.testing.ApiServerRule
import com.telriro.teacher.ui.index.activity.MainActivity
import com.telriro.teacher.ui.index.fragment.HomePageFragment
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import com.telriro.teacher.testing.idle
import com.telriro.teacher.testing.tapRow

/**
 * Opens the class screens signed in, the way the app gets there: a password login whose reply the
 * app saves, the home screen's class tile (menu 6), then the screens' own buttons and rows.
 */
object ClassScreens {

    const val PHONE = "13800000001"

    /** A class of [account] with [students] (name to number) in the server's data. */
    fun addClass(api: ApiServerRule, account: ApiStore.Account, name: String, vararg students: Pair<String, String>): ApiStore.SchoolClass {
        val id = "c${api.store.classes.size + 1}"
        val item = ApiStore.SchoolClass(
            id, account.id, name, "实验小学", 1, "13", "三年级", 0L, "10000${api.store.classes.size + 1}", 0L,
        )
        api.store.classes.add(item)
        students.forEachIndexed { i, (student, no) -> api.store.students.add(ApiStore.Student("$id-s$i", id, student, no, 1)) }
        return item
    }

    /** Opens the home screen, taps the class tile and opens the class manager it starts. */
    fun openClassManager(): ClassManagerMainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomePageFragment>().single()
        // The home tiles share the app's guard against double taps with other screens.
        pauseBetweenTaps()
        tapRow(home.requireView().findViewById(R.id.rcv), home.adapter!!.data.indexOfFirst { it.id == 6 })
        return open(shadowOf(main).nextStartedActivity)
    }

    /** Builds the screen [intent] starts (it must be a [T]) and delivers its first load. */
    inline fun <reified T : Activity> open(intent: Intent?): T {
        assertEquals(T::class.java.name, intent?.component?.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get().also { idle() }
    }

    /** The screen [from] started last, built (it must be a [T]). */
    inline fun <reified T : Activity> next(from: Activity): T = open(shadowOf(from).nextStartedActivity)

    /** Waits out the app's guard against double taps (800 ms of the wall clock). */
    fun pauseBetweenTaps() = Thread.sleep(820)

    /** Taps the right-hand button of the dialog tagged [tag] (app.dialog6.showDoubleToast). */
    fun confirm(activity: AppCompatActivity, tag: String) {
        activity.supportFragmentManager.executePendingTransactions()
        (activity.supportFragmentManager.findFragmentByTag(tag) as DoubleShowToastDialog)
            .requireView().findViewById<View>(R.id.tv_toast_right).performClick()
        idle()
    }

    /** Taps the one button of the notice tagged [tag] (app.dialog6.showSingleToast). */
    fun acknowledge(activity: AppCompatActivity, tag: String) {
        activity.supportFragmentManager.executePendingTransactions()
        (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment)
            .requireView().findViewById<View>(R.id.tv_toast_left).performClick()
        idle()
    }

    /** The popup window shown last (the screens build their pickers and menus on the spot). */
    fun latestPopup(): PopupWindow = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

    /**
     * Drags [wheel] far up with a finger, as far as it turns, so that its last item comes to the
     * middle and is selected.
     */
    fun turnWheelToEnd(wheel: View) {
        if (wheel.height == 0) {
            wheel.measure(
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
            )
            wheel.layout(0, 0, 1080, 600)
        }
        val start = SystemClock.uptimeMillis()
        fun touch(action: Int, step: Int) {
            val event = MotionEvent.obtain(start, start + step * 100L, action, 540f, 300f - step * 150f, 0)
            wheel.dispatchTouchEvent(event)
            event.recycle()
        }
        touch(MotionEvent.ACTION_DOWN, 0)
        for (step in 1..10) touch(MotionEvent.ACTION_MOVE, step)
        touch(MotionEvent.ACTION_UP, 10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** The first view under [root] showing [text]. */
    fun viewWithText(root: View, text: String): View? {
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) viewWithText(root.getChildAt(i), text)?.let { return it }
        return null
    }

}
