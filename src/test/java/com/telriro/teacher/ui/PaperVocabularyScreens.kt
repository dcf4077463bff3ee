package com.telriro.teacher.ui

import com.telriro.teacher.testing.signInWithPassword
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.export.ClickGuard
import com.telriro.teacher.testing.ApiServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import com.telriro.teacher.testing.idle

/**
 * Opening and working the vocabulary and exam-paper screens as a signed-in teacher: sign in the
 * way the login screen does, follow the screen a tap started, tap list rows and dialog buttons.
 */
object PaperVocabularyScreens {

    /** Signs in with the password (the login reply saves the token and the home menu's privileges). */
    fun signIn(api: ApiServerRule, privileges: List<Int> = listOf()) {
        signInWithPassword(api, privileges)
        // The 800 ms guard against double taps keeps the last tap's time across tests.
        ClickGuard.lastClickTime = 0
    }


    /** Lets [millis] pass, on the main looper's clock and on the wall clock the tap guards read. */
    fun pass(millis: Long = 850) {
        Thread.sleep(millis)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /** Builds [screen] with [intent] through its whole start and delivers its first replies. */
    fun <T : Activity> open(screen: Class<T>, intent: Intent = Intent()): T {
        val activity = Robolectric.buildActivity(screen, intent).setup().get()
        idle()
        return activity
    }

    /** Opens the screen that [from] started last, checking it is a [screen]. */
    fun <T : Activity> next(from: Activity, screen: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertNotNull("no screen started from ${from.javaClass.simpleName}", intent)
        assertEquals(screen.name, intent.component?.className)
        return open(screen, intent)
    }

    /** Lays out [list] so its rows exist, and returns the row view at [position]. */
    fun row(list: RecyclerView, position: Int): View {
        list.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
        )
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Taps the row at [position] of [list], or the view [childId] inside it. */
    fun tapRow(list: RecyclerView, position: Int, childId: Int? = null) {
        val row = row(list, position)
        (if (childId == null) row else row.findViewById(childId)).performClick()
        idle()
    }


    /** Taps the view [id] of the latest dialog shown. */
    fun tapDialog(id: Int) {
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(id).performClick()
        idle()
    }
}
