/*
 * Starts the app from WelcomeActivity in two states: once with nothing stored, and once with the
 * agreement flag and a session token already in MMKV. Each test checks which screen the splash
 * starts next. launch builds the welcome screen and accepts the user-agreement dialog when it is
 * there. It then advances the looper past the splash and returns the started intent. print walks a
 * screen's view tree and writes its visible texts to standard output.
 */
package com.telriro.teacher

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.telriro.teacher.testing.ApiServerRule
import com.telriro.teacher.ui.index.activity.MainActivity
import com.telriro.teacher.ui.login.activity.LoginActivity
import com.telriro.teacher.ui.welcome.activity.WelcomeActivity
import com.telriro.teacher.view.dialog.UserAgreementTipsDialog
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Starts the app as a device does: Robolectric creates MyApplication, then the launcher
 * (WelcomeActivity) opens; each screen reached is printed with the texts it shows.
 * `mvn -B test -Dtest=AppStart` runs only this.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @get:Rule
    val api = ApiServerRule()

    /** Prints the screen's (or dialog's) name and the texts its views show. */
    private fun print(screen: Any, root: View = (screen as Activity).window.decorView) {
        val texts = ArrayList<String>()
        // Depth-first walk: a TextView counts only when it is shown and not blank, and a group's
        // children are visited in index order.
        fun walk(view: View) {
            if (view is TextView && view.isShown && view.text.isNotBlank()) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(root)
        println("${screen.javaClass.simpleName}: ${texts.joinToString(" | ")}")
    }

    /** Opens the launcher and lets its one-second splash run out; returns the screen it opened. */
    private fun launch(): Intent {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Runs pending fragment transactions, so an added agreement dialog can be found by its
        // tag.
        welcome.supportFragmentManager.executePendingTransactions()
        print(welcome)
        (welcome.supportFragmentManager.findFragmentByTag("UserAgreement") as UserAgreementTipsDialog?)
            ?.apply { print(this, requireView()) }
            ?.requireView()?.findViewById<TextView>(R.id.tv_agree)?.performClick()
        // One second of main-looper time lets the splash delay run out, so the next screen is
        // started and the welcome screen finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(welcome.isFinishing)
        return shadowOf(welcome).nextStartedActivity
    }

    @Test
    fun firstStartAsksForTheAgreementThenOpensLogin() {
        val next = launch()
        // Tapping agree is expected to store agreeToTheAgreement as true in the default MMKV.
        assertTrue(MMKV.defaultMMKV().decodeBool("agreeToTheAgreement", false))
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        print(Robolectric.buildActivity(LoginActivity::class.java, next).setup().get())
    }

    @Test
    fun signedInStartOpensTheMainScreen() {
        // With the agreement already accepted, no dialog appears. The token from openSession is
        // stored under userToken in userLoginInfoFile.
        MMKV.defaultMMKV().encode("agreeToTheAgreement", true)
        api.store.addAccount("13800000001", "secret1", "王老师", listOf(6))
        val token = api.store.openSession("13800000001")
        MMKV.mmkvWithID("userLoginInfoFile").encode("userToken", token)
        val next = launch()
        assertEquals(MainActivity::class.java.name, next.component?.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        print(main)
    }
}
