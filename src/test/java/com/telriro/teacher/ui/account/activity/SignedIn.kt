package com.telriro.teacher.ui.account.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apiserver.AccountEndpoints
import apiserver.AccountStore
import app.export.LoginHelper
import app.rx.ApiServiceHolder
import app.util2.buildSignedForm
import com.telriro.teacher.R
import com.telriro.teacher.testing.ApiServerRule
import com.telriro.teacher.ui.index.activity.MainActivity
import com.telriro.teacher.ui.index.fragment.HomePageFragment
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import request.RequestParams
import com.telriro.teacher.testing.idle

/**
 * Opens the organisation and account screens signed in, the way the app gets there: a password
 * login whose reply the app saves (privileges included), the home screen's tiles, then the
 * screens' own buttons and rows.
 */
object SignedIn {

    const val PHONE = "13800000001"

    /** Signs [PHONE] in with [privileges] (home tiles) as the login page does. */
    fun login(api: ApiServerRule, vararg privileges: Int) {
        api.store.addAccount(PHONE, "secret1", "王老师", privileges.toList())
        val params = RequestParams(null)
        params.put("phone", PHONE)
        params.put("password", "secret1")
        val reply = ApiServiceHolder.service.login(params.buildSignedForm()).blockingFirst()
        LoginHelper.checkLoginResult(reply.outPojoWhole())
    }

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

    /** The row view at [position], scrolled to and laid out first when it is not on screen. */
    fun row(rcv: RecyclerView, position: Int): View {
        rcv.findViewHolderForAdapterPosition(position)?.let { return it.itemView }
        rcv.scrollToPosition(position)
        rcv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rcv.layout(0, 0, 1080, 4000)
        return rcv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun tapRow(rcv: RecyclerView, position: Int) {
        row(rcv, position).performClick()
        idle()
    }

    /** The text of view [id] in the row at [position]. */
    fun rowText(rcv: RecyclerView, position: Int, id: Int): String =
        row(rcv, position).findViewById<TextView>(id).text.toString()

    /** Taps the confirm button of the confirmation dialog on screen (app.dialog2.CommonDialog). */
    fun confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_confirm).performClick()
        idle()
    }

}
