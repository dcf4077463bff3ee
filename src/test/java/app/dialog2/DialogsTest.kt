/*
 * Robolectric tests that build CommonDialog and InputDialog through their builders on an
 * AppCompatActivity, show them and click their buttons. They then check the texts, the enabled
 * state of the buttons and what reaches the listeners. The countdown test advances the main
 * looper's clock instead of waiting in real time.
 */
package app.dialog2

import android.app.Application
import android.content.DialogInterface
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.telriro.teacher.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** CommonDialog and InputDialog are shown, answered, and pass the answer on. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DialogsTest {

    /**
     * setup() runs the activity through create, start and resume, so the dialogs have a live
     * window to attach to.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun commonDialogConfirmReachesTheListenerAndCancelDismisses() {
        val answers = mutableListOf<Int>()
        val builder = CommonDialog.Builder(activity).setTitle("温馨提示").setMessage("确定解散该群？")
        builder.negativeText = "取消"
        builder.positiveText = "解散"
        builder.positiveListener = DialogInterface.OnClickListener { _, which -> answers += which }
        val dialog = builder.create()
        dialog.show()

        assertEquals("确定解散该群？", dialog.findViewById<TextView>(R.id.tv_dialog_message).text.toString())
        // The positive listener gets BUTTON_POSITIVE as which, and the confirm click alone does
        // not close the dialog, as the next assert shows.
        builder.confirmView!!.performClick()
        assertEquals(listOf(DialogInterface.BUTTON_POSITIVE), answers)
        assertTrue(dialog.isShowing)

        // No negative listener: the cancel button closes the dialog.
        builder.cancelView!!.performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun commonDialogCountdownLocksTheConfirmButtonFirst() {
        val builder = CommonDialog.Builder(activity).setMessage("此操作不可恢复")
        builder.positiveText = "确定解散"
        builder.negativeText = "取消"
        // The colour literals are Long in Kotlin because they exceed Int.MAX_VALUE, hence toInt()
        // to pass them as ARGB ints.
        builder.startCountdown(5, 0xFFE8E8E8.toInt(), 0xFF21D486.toInt())
        val confirm = builder.confirmView!!
        assertFalse(confirm.isEnabled)
        // While locked, the label carries the seconds left in parentheses, starting from the count
        // passed in (5 here).
        assertEquals("确定解散(5)", confirm.text.toString())

        // Six seconds of looper time is one more than the countdown, so the last tick and the
        // unlock have both run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertTrue(confirm.isEnabled)
        assertEquals("确定解散", confirm.text.toString())
    }

    @Test
    fun inputDialogLimitsTheTextAndHandsItToTheListener() {
        var answer: String? = null
        val builder = InputDialog.Builder(activity)
            .setButtons("修改", "文件名")
            .setMaxLength(5)
            .setHint("输入文件名")
            .setText("abc")
        builder.positiveText = "确定"
        // Confirm starts disabled, and the asserts below show it is enabled once the field holds
        // text.
        builder.positiveEnabled = false
        builder.inputListener = InputDialog.OnInputConfirmListener { dialog, text ->
            answer = text
            dialog?.dismiss()
        }
        val dialog = builder.create()!!
        dialog.show(builder)

        // The two strings given to setButtons are joined into the title: 修改 + 文件名.
        assertEquals("修改文件名", dialog.findViewById<TextView>(R.id.tv_input_title).text.toString())
        val confirm = dialog.findViewById<TextView>(R.id.tv_input_confirm)
        assertFalse(confirm.isEnabled)

        val input = dialog.findViewById<EditText>(R.id.et_input)
        input.setText("hello world")
        // setMaxLength(5) cuts "hello world" to its first five characters, and the counter shows
        // length/max, here 5/5.
        assertEquals("hello", input.text.toString())
        assertEquals("5/5", dialog.findViewById<TextView>(R.id.tv_input_count).text.toString())
        assertTrue(confirm.isEnabled)

        confirm.performClick()
        assertEquals("hello", answer)
        assertFalse(dialog.isShowing)
    }
}
