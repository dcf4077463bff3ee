/*
 * Signs in with given privileges and drives the main screen that `SignedIn` opens. The first test
 * lays out the tile list, checks each tile's label, and checks which activity each tap starts. The
 * second test reaches the main screen through the splash and then recreates it, to check that tab
 * fragments are not duplicated. The login state is set on the `api` server first, so the main
 * screen's requests are answered by that server.
 */
package com.telriro.teacher.ui.index

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telriro.teacher.R
import com.telriro.teacher.testing.ApiServerRule
import com.telriro.teacher.ui.account.activity.AgencyManagerActivity
import com.telriro.teacher.ui.classManager.activity.ClassManagerMainActivity
import com.telriro.teacher.ui.index.activity.MainActivity
import com.telriro.teacher.ui.index.fragment.HomePageFragment
import com.telriro.teacher.ui.setting.SignedIn
import com.telriro.teacher.ui.txIM.fragment.ConversationListFragment
import com.telriro.teacher.ui.welcome.activity.WelcomeActivity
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
 * The home page lists the feature tiles the account's privileges (from the login reply) allow,
 * in their order, and a tile opens its feature.
 */
@RunWith(RobolectricTestRunner::class)
class HomePageTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun homeShowsThePermittedTilesAndATileOpensItsFeature() {
        // Three privileges are granted but the assertions below expect only two tiles, so one of
        // them has no tile on the home page.
        SignedIn.signIn(api, privileges = listOf(6, 1, 99))
        val main = SignedIn.openMain()
        val tiles = main.findViewById<RecyclerView>(R.id.rcv)
        // A RecyclerView creates its row views only when it is measured and laid out; without this
        // `childCount` would be 0 and `getChildAt` would return null.
        SignedIn.layOut(tiles)
        assertEquals(2, tiles.childCount)
        assertEquals("班级管理", tiles.getChildAt(0).findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("机构管理", tiles.getChildAt(1).findViewById<TextView>(R.id.tv_name).text.toString())

        // Lists ignore taps that come too soon after the previous one, so each tap waits out that
        // guard first, or it would start nothing.
        SignedIn.waitOutTapGuard()
        tiles.getChildAt(0).performClick()
        // `nextStartedActivity` removes the intent it returns, so the second check sees only the
        // intent from the second tap.
        assertEquals(ClassManagerMainActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        SignedIn.waitOutTapGuard()
        tiles.getChildAt(1).performClick()
        assertEquals(AgencyManagerActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun recreatedMainScreenKeepsOneFragmentPerTab() {
        SignedIn.signIn(api)
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // Advancing the clock one second lets the splash's delayed step run and start the next
        // screen.
        SignedIn.idle(Duration.ofSeconds(1))
        // The main screen is built from the very intent the splash started, as the app would
        // launch it.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(welcome).nextStartedActivity).setup()
        SignedIn.idle()
        // Rotation: the restored tab fragments are reused, not doubled.
        main.recreate()
        SignedIn.idle()
        val fragments = main.get().supportFragmentManager.fragments
        assertEquals(1, fragments.filterIsInstance<HomePageFragment>().size)
        // The conversation list may not be created until its tab is shown, so zero or one are both
        // accepted here.
        assertTrue(fragments.filterIsInstance<ConversationListFragment>().size <= 1)
    }
}
