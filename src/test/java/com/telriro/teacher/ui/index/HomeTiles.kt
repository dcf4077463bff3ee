package com.telriro.teacher.ui.index

import com.telriro.teacher.testing.signInWithPassword
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.export.ClickGuard
import com.telriro.teacher.R
import com.telriro.teacher.testing.ApiServerRule
import com.telriro.teacher.ui.index.activity.MainActivity
import com.xiao.nicevideoplayer.NiceVideoPlayerManager
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import com.telriro.teacher.testing.idle

/** Test helpers shared by the content screens' tests: signing in and opening screens from the home tiles. */
object HomeTiles {

    const val PHONE = "13800000001"

    /** Signs in (a teacher with [privileges]) with the password, as the login screen does, and opens the main screen. */
    fun openHome(api: ApiServerRule, vararg privileges: Int): MainActivity {
        signIn(api, *privileges)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        return main
    }

    /** Signs in (a teacher with [privileges]) with the password, as the login screen does. */
    fun signIn(api: ApiServerRule, vararg privileges: Int) {
        signInWithPassword(api, privileges.toList(), PHONE)
    }

    /** Signs in and taps the home tile named [name]; returns the screen it opens. */
    fun openTile(api: ApiServerRule, privilege: Int, name: String): Intent {
        val main = openHome(api, privilege)
        ClickGuard.lastClickTime = 0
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

    /**
     * Ends what a test leaves behind in shared state, as the end of the app's process does: the playing
     * video.
     */
    fun cleanUp() {
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer()
    }


    /** Waits a second, as a user does between taps (lists ignore taps closer than 800 ms), and lets the main thread's clock run on. */
    fun pause() {
        Thread.sleep(850)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }

    /** The text of the latest toast (the app's toasts show their text in their own view). */
    fun toast(): String? = ShadowToast.getLatestToast()?.view?.let { texts(it).firstOrNull { t -> t.isNotEmpty() } } ?: ShadowToast.getTextOfLatestToast()

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }

    /** Idles the main thread until [done] holds (work on other threads, e.g. downloads, posts back); 10 s at most. */
    fun waitFor(done: () -> Boolean) {
        val end = System.nanoTime() + 10_000_000_000L
        while (!done()) {
            check(System.nanoTime() < end) { "timed out" }
            Thread.sleep(20)
            idle()
        }
    }

    /** The texts of the [id] views of [rcv]'s rows. */
    fun texts(rcv: RecyclerView, id: Int): List<String> = rows(rcv).mapNotNull { it.findViewById<TextView>(id)?.text?.toString() }

    /** Whether a shown text view under [root] says [text] (e.g. a status view's empty text). */
    fun showsText(root: View, text: String): Boolean = root.isShown && when (root) {
        is TextView -> root.text.toString() == text
        is android.view.ViewGroup -> (0 until root.childCount).any { showsText(root.getChildAt(it), text) }
        else -> false
    }

    /** The row views [rcv] shows, laid out. */
    fun rows(rcv: RecyclerView): List<View> {
        rcv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rcv.layout(0, 0, 1080, 4000)
        return (0 until rcv.childCount).map { rcv.getChildAt(it) }
    }

    /** The row of [rcv] with a text view showing [text]. */
    fun rowWith(rcv: RecyclerView, text: String): View = rows(rcv).let { rows ->
        rows.firstOrNull { hasText(it, text) } ?: throw AssertionError("no row shows \"$text\"; rows: ${rows.map { texts(it) }}; toast: ${toast()}; adapter: ${rcv.adapter?.itemCount}")
    }

    private fun hasText(view: View, text: String): Boolean = when (view) {
        is TextView -> view.text.toString() == text
        is android.view.ViewGroup -> (0 until view.childCount).any { hasText(view.getChildAt(it), text) }
        else -> false
    }
}
