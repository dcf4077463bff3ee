/*
 * Exercises BaseActivity through RecordingScreen, a subclass that appends each hook's name to
 * calls and collects the String events it receives. open() builds it with a title extra and runs
 * it to resumed. The tests then read the hook order, the loading dialog found under the tag
 * BaseActivity, and EventBus registration before and after destroy.
 */
package com.telriro.teacher.base

import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import app.callback.ActivityRoute
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.view.dialog.LoadingNormalDialogFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A screen opened through BaseActivity's life cycle: the hooks run in order, the loading dialog
 * comes and goes with showStatus / setLoadStatus, and an ActivityRoute screen gets EventBus
 * events only while it lives.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BaseActivityTest {

    /** A screen that records its hooks; its layout is the platform's one-TextView list item. */
    @ActivityRoute
    class RecordingScreen : BaseActivity() {
        /**
         * Hook names in the order BaseActivity called them.
         */
        val calls = mutableListOf<String>()
        var pageTitle: String? = null
        val events = mutableListOf<String>()

        override fun getLayoutId() = android.R.layout.simple_list_item_1
        override fun initWindow(savedInstanceState: Bundle?) { calls += "initWindow" }
        override fun setupWhiteStatusBar() { calls += "setupWhiteStatusBar" }
        override fun initData() {
            calls += "initData"
            // initData reads the extra before initView runs, so initView can show it.
            pageTitle = intent.getStringExtra("title")
        }
        override fun initView() {
            calls += "initView"
            // android.R.id.text1 is the single TextView in simple_list_item_1.
            findViewById<TextView>(android.R.id.text1).text = pageTitle
        }
        override fun initListener() { calls += "initListener" }
        override fun loadData() { calls += "loadData" }

        /**
         * Receives any String posted to the default EventBus while the screen is registered.
         */
        @Subscribe
        fun onEvent(event: String) {
            events += event
        }
    }

    private fun open() = Robolectric.buildActivity(
        RecordingScreen::class.java,
        Intent().putExtra("title", "班级详情")
    ).setup()

    @Test
    fun hooksRunInOrderAndTheLayoutShowsWhatInitDataRead() {
        val screen = open().get()
        assertEquals(
            listOf("initWindow", "setupWhiteStatusBar", "initData", "initView", "initListener", "loadData"),
            screen.calls
        )
        assertEquals("班级详情", screen.findViewById<TextView>(android.R.id.text1).text.toString())
    }

    @Test
    fun loadingDialogIsShownWithItsMessageAndDismissed() {
        val screen = open().get()
        screen.showLoading("请求中...", LoadStatus.OPERATE)
        // The loading dialog is added through a fragment transaction, so the looper is idled
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = screen.supportFragmentManager.findFragmentByTag("BaseActivity") as LoadingNormalDialogFragment?
        assertNotNull(dialog)
        assertTrue(dialog!!.dialog!!.isShowing)
        val message = dialog.requireView().findViewById<TextView>(com.telriro.teacher.R.id.tv_loading_message)
        assertEquals("请求中...", message.text.toString())

        // Passes the same LoadStatus that showLoading took; after this call the dialog is expected
        // to go.
        screen.setLoadStatus(LoadStatus.OPERATE)
        shadowOf(Looper.getMainLooper()).idle()
        // isAdded false and no fragment under the tag: the dialog is removed, not just hidden.
        assertFalse(dialog.isAdded)
        assertEquals(null, screen.supportFragmentManager.findFragmentByTag("BaseActivity"))
    }

    @Test
    fun activityRouteScreenReceivesEventsUntilDestroyed() {
        val controller = open()
        val screen = controller.get()
        // onEvent sets no thread mode, so EventBus delivers on the posting thread and events holds
        // the value at once.
        EventBus.getDefault().post("refresh")
        assertEquals(listOf("refresh"), screen.events)
        // Drives the lifecycle to destroyed; the screen must unregister from the bus on the way.
        controller.pause().stop().destroy()
        assertFalse(EventBus.getDefault().isRegistered(screen))
    }
}
