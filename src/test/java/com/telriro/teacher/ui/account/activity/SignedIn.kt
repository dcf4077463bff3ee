package com.telriro.teacher.ui.account.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import apiserver.AccountEndpoints
import apiserver.AccountStore
import com.telriro.teacher.R
import com.telriro.teacher.testing.ApiServerRule
import com.telriro.teacher.ui.index.activity.MainActivity
import com.telriro.teacher.ui.index.fragment.HomePageFragment
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.telriro.teacher.testing.idle
import com.telriro.teacher.testing.tapRow

/**
 * Opens the organisation and account screens signed in, the way the app gets there: a password
 * login whose reply the app saves (privileges included), the home screen's tiles, then the
 * screens' own buttons and rows.
 */
object SignedIn {

    const val PHONE = "13800000001"

    /** What the server keeps for [PHONE] in the account area. */
    fun books(api: ApiServerRule): AccountStore.Books = AccountEndpoints.storeOf(api.server).of(PHONE)

    /**
     * Opens the home screen and taps the tile of menu id [tileId] (after the double-tap guard);
     * returns the screen it starts.
     */
    fun tapHomeTile(tileId: Int): Intent {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomePageFragment>().single()
        val rcv = home.requireView().findViewById<RecyclerView>(R.id.rcv)
        pauseBetweenTaps()
        tapRow(rcv, home.adapter!!.data.indexOfFirst { it.id == tileId })
        return shadowOf(main).nextStartedActivity
    }

    /** Builds the screen [intent] starts (it must be a [T]) and delivers its first load. */
    inline fun <reified T : Activity> open(intent: Intent?): T {
        assertEquals(T::class.java.name, intent?.component?.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get().also {
            idle()
        }
    }

    /** Waits out the app's guard against double taps (800 ms of the wall clock). */
    fun pauseBetweenTaps() = Thread.sleep(820)

    /** Taps the confirm button of the confirmation dialog on screen (app.dialog2.CommonDialog). */
    fun confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_confirm).performClick()
        idle()
    }

}
