package com.telriro.teacher.ui.setting

import com.telriro.teacher.testing.signInWithPassword
import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.telriro.teacher.R
import com.telriro.teacher.testing.ApiServerRule
import com.telriro.teacher.ui.index.activity.MainActivity
import com.telriro.teacher.ui.setting.activity.SettingMainActivity
import com.telriro.teacher.ui.welcome.activity.WelcomeActivity
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Opening the app's screens signed in, for the tests of the home page, the settings and the
 * profile screens.
 */
object SignedIn {

    const val PHONE = "13800000001"
    const val PASSWORD = "secret1"

    /**
     * Adds an account with [rule] ("teacher" or "orz") and [privileges] and signs it in with the
     * password, saving the reply as the login page does.
     */
    fun signIn(api: ApiServerRule, rule: String = "teacher", privileges: List<Int> = listOf(6), phone: String = PHONE) {
        signInWithPassword(api, privileges, phone, rule)
        MMKV.defaultMMKV().encode("agreeToTheAgreement", true)
    }

    /** Starts the app from the splash: signed in, it opens the main screen. */
    fun openMain(): MainActivity {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        idle(Duration.ofSeconds(1))
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(welcome).nextStartedActivity).setup().get()
        idle()
        return main
    }

    /** The main screen's settings button opens the settings. */
    fun openSettings(): SettingMainActivity {
        val main = openMain()
        main.findViewById<View>(R.id.iv_setting).performClick()
        return open(main)
    }

    /** Builds the activity that [from] started last. */
    @Suppress("UNCHECKED_CAST")
    fun <A : Activity> open(from: Activity): A {
        val intent = shadowOf(from).nextStartedActivity
        val type = Class.forName(intent.component!!.className) as Class<A>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        idle()
        return activity
    }

    fun idle(duration: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(duration)

    /** Lets the screens' 800 ms double-tap guard pass: it reads the wall clock, so real time passes too. */
    fun waitOutTapGuard() {
        Thread.sleep(850)
        idle(Duration.ofSeconds(1))
    }


    fun tap(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /** Taps the confirm button of the confirm dialog shown last, after checking its message. */
    fun confirm(message: String) {
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(message, dialog.findViewById<android.widget.TextView>(R.id.tv_dialog_message).text.toString())
        val button = dialog.findViewById<View>(R.id.tv_dialog_confirm)
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        idle()
    }

    /** Lays out [list] on a phone-sized screen so its rows exist. */
    fun layOut(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
    }
}
