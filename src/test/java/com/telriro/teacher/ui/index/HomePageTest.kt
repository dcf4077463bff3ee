package com.telriro.teacher.ui.index

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telriro.teacher.R
import com.telriro.teacher.testing.ApiServerRule
import com.telriro.teacher.ui.account.activity.AgencyManagerActivity
import com.telriro.teacher.ui.classManager.activity.ClassManagerMainActivity
import com.telriro.teacher.ui.setting.SignedIn
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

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
        SignedIn.signIn(api, privileges = listOf(6, 1, 99))
        val main = SignedIn.openMain()
        val tiles = main.findViewById<RecyclerView>(R.id.rcv)
        SignedIn.layOut(tiles)
        assertEquals(2, tiles.childCount)
        assertEquals("班级管理", tiles.getChildAt(0).findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("机构管理", tiles.getChildAt(1).findViewById<TextView>(R.id.tv_name).text.toString())

        SignedIn.waitOutTapGuard()
        tiles.getChildAt(0).performClick()
        assertEquals(ClassManagerMainActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        SignedIn.waitOutTapGuard()
        tiles.getChildAt(1).performClick()
        assertEquals(AgencyManagerActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }
}
