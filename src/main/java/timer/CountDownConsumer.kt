/*
 * Drives an SMS-code button from a tick counter: each tick disables the button and shows the
 * seconds left, and the tick that leaves none re-enables it with the default label.
 */
package timer

import android.widget.TextView
import com.telriro.teacher.R
import com.telriro.teacher.ui.login.fragment.PhoneLoginFragment
import com.telriro.teacher.ui.user.activity.PasswordResetActivity
import io.reactivex.functions.Consumer

/**
 * 短信验证码倒计时：每秒收到一次计数（从 0 起），按钮显示剩余秒数，最后一秒后恢复可点。
 * The constructor fixes which screen's code button is driven.
 */
class CountDownConsumer private constructor(
    private val target: Any,
    private val count: Long
) : Consumer<Long> {

    constructor(fragment: PhoneLoginFragment, millisUntilFinished: Long) : this(fragment as Any, millisUntilFinished)

    constructor(activity: PasswordResetActivity, initialCount: Long) : this(activity as Any, initialCount)

    override fun accept(tick: Long) {
        // The button is looked up again on each tick; a fragment without a view, or a missing
        // button, skips that tick.
        val button: TextView = when (target) {
            is PhoneLoginFragment -> target.view?.findViewById(R.id.rtv_get_code)
            else -> (target as PasswordResetActivity).findViewById(R.id.rtv_get_code_b)
        } ?: return
        // With count 60, tick 0 shows "59s", tick 58 shows "1s", and tick 59 leaves 0, which
        // restores the button.
        val remaining = count - tick - 1
        if (remaining > 0) {
            button.isEnabled = false
            button.text = "${remaining}s"
        } else {
            button.isEnabled = true
            button.text = "获取验证码"
        }
    }
}
