package com.telriro.teacher.ui.index

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.export.CacheStats
import app.export.LoginHelper
import app.rx.ApiServiceHolder
import app.util2.buildSignedForm
import com.telriro.teacher.R
import com.telriro.teacher.testing.ApiServerRule
import com.telriro.teacher.ui.index.activity.MainActivity
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import request.RequestParams

/** Test helpers shared by the content screens' tests: signing in and opening screens from the home tiles. */
object HomeTiles {

    const val PHONE = "13800000001"

    /** Signs in (a teacher with [privileges]) with the password, as the login screen does, and opens the main screen. */
    fun openHome(api: ApiServerRule, vararg privileges: Int): MainActivity {
        api.store.addAccount(PHONE, "secret1", "王老师", privileges.toList())
        val params = RequestParams(null)
        params.put("phone", PHONE)
        params.put("password", "secret1")
        LoginHelper.checkLoginResult(ApiServiceHolder.service.login(params.buildSignedForm()).blockingFirst().outPojoWhole())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        return main
    }

    /** Signs in and taps the home tile named [name]; returns the screen it opens. */
    fun openTile(api: ApiServerRule, privilege: Int, name: String): Intent {
        val main = openHome(api, privilege)
        CacheStats.totalSize = 0
        val rcv = main.findViewById<RecyclerView>(R.id.rcv)
        val row = (0 until rcv.childCount).map { rcv.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_name).text.toString() == name }
        row.performClick()
        return shadowOf(main).nextStartedActivity
    }

    /** Builds and shows the activity of [intent] (as started by another screen) and lets its requests answer. */
    fun <T : Activity> open(intent: Intent, type: Class<T>): T {
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        idle()
        return activity
    }

    /** Delivers what the main thread has waiting (request results, posted work). */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The row views [rcv] shows, laid out. */
    fun rows(rcv: RecyclerView): List<View> {
        rcv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rcv.layout(0, 0, 1080, 4000)
        return (0 until rcv.childCount).map { rcv.getChildAt(it) }
    }

    /** The row of [rcv] with a text view showing [text]. */
    fun rowWith(rcv: RecyclerView, text: String): View = rows(rcv).first { hasText(it, text) }.also { assertNotNull(it) }

    private fun hasText(view: View, text: String): Boolean = when (view) {
        is TextView -> view.text.toString() == text
        is android.view.ViewGroup -> (0 until view.childCount).any { hasText(view.getChildAt(it), text) }
        else -> false
    }
}
