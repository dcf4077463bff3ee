/*
 * Shows a dialog, which cannot be cancelled by the user, asking to confirm a member's phone, ID,
 * nickname, remark and avatar before VIP activation. onCreate registers with the default EventBus
 * and copies the argument strings into fields. onActivityCreated then writes those fields into
 * views found through getCachedView, which keeps each lookup until onDestroyView clears the map.
 * Posting an ActivateVipEvent of type 1 dismisses the dialog, onDestroy unregisters it, and
 * onStart sizes the window before it is shown.
 */
package com.telriro.teacher.view.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.dialog.DialogClickListener
import app.dialog3.ActionClickListener
import text.TextBuilder
import com.bumptech.glide.Glide
import com.telriro.teacher.R
import com.telriro.teacher.base.event.ActivateVipEvent
import com.telriro.teacher.view.customView.CircleImageView
import com.telriro.teacher.view.customView.RTextView
import utils.ScreenUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 激活会员 用户信息确认
 */
class VipActivationUserInfoConfirmDialog : DialogFragment() {
    private var nickname: String? = null
    private var phone: String? = null
    var memberId: String? = null
    var remark: String? = null
    private var memberNo: String? = null
    private var headPortrait: String? = null
    private val viewCache: MutableMap<Int, View> = mutableMapOf()


    companion object {
        const val DEFAULT_FLAG = 0

    }

    /**
     * Runs on the main thread because dismiss changes fragment state; a null event or any type
     * other than 1 is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(message: ActivateVipEvent?) {
        message?.let { event ->
            event.type.let {
                when (it) {
                    1 -> {
                        dismiss()
                    }
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Back presses and outside taps no longer close the dialog, so it ends only through its
        // buttons or the event.
        setCancelable(false)
        getCachedView(R.id.tv_phone)?.let {
            it as TextView
            it.text = TextBuilder.start("手机号：")
                .append(phone)
                .toString()
        }

        // The ID row is filled only for a non-empty member number; otherwise the layout's own text
        // stays.
        memberNo?.let {
            if (!TextUtils.isEmpty(it)) {
                (getCachedView(R.id.tv_uid) as TextView).text = TextBuilder.start("ID：")
                    .append(memberNo)
                    .toString()
            }
        }

        getCachedView(R.id.tv_user_name)?.let {
            (it as TextView).text = nickname
        }

        getCachedView(R.id.rtv_remark)?.let {
            it as RTextView
            // onCreate stores an empty string for a missing key, so this fallback text appears
            // only when the dialog had no arguments at all.
            it.text = remark ?: "备注未填写"
        }

        // The avatar path from the arguments is appended to a fixed base to form the load address.
        val image = TextBuilder.start("https://media.app.example")
            .append(headPortrait)
            .toString()

        getCachedView(R.id.iv_pic)?.let {
            it as CircleImageView
            // Glide needs a context, so the avatar load is skipped while the fragment is detached;
            // one resource serves as both placeholder and error image.
            if (context != null) {
                Glide.with(context!!)
                    .load(image)
                    .placeholder(2131558402)
                    .error(2131558402)
                    .into(it)
            }
        }

        (getCachedView(R.id.rtv_cancel) as RTextView)
            .setOnClickListener(ActionClickListener(this))

        (getCachedView(R.id.rtv_activation) as RTextView)
            .setOnClickListener(DialogClickListener(this))

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 未注册时注册事件订阅
        val bus = EventBus.getDefault()
        // The check stops a second register call, which EventBus rejects with an exception.
        val registered = synchronized(bus) {
            bus.isRegistered(this)
        }
        if (!registered) {
            EventBus.getDefault().register(this)
        }
        val bundle = arguments

        // Each missing key becomes an empty string, not null, so later null checks on these fields
        // pass.
        bundle?.let {
            memberNo = it.getString("memberNo", "")
            memberId = it.getString("memberId", "")
            remark = it.getString("remark", "")
            nickname = it.getString("nickName", "")
            phone = it.getString("phone", "")
            headPortrait = it.getString("headPortrait", "")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The title must be removed before the dialog's content is set, which happens after this
        // method returns.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = inflater.inflate(R.layout.fragment_vipavtivition_userinfo_confirm, container)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // 已注册时取消事件订阅
        val bus = EventBus.getDefault()
        val registered = synchronized(bus) {
            bus.isRegistered(this)
        }
        if (registered) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cached views belong to the destroyed hierarchy; without clearing, a recreated view
        // would be served stale instances.
        viewCache.clear()
    }

    /**
     * 根据当前窗口大小调整弹窗大小
     */
    override fun onStart() {
        // Runs before super.onStart, which shows the dialog, so the new size applies on first
        // display; a 1080 px wide screen gives an 864 px wide window.
        if (dialog != null) {
            if (dialog?.window != null) {
                //背景透明
                dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
                val dm = ScreenUtils.getScreenWidth()
                val width = dm * 0.8f
                dialog?.window?.setLayout(width.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
        super.onStart()
    }

    fun getCachedView(id: Int): View? {
        // A hit returns the stored view; a miss searches the current view and stores only non-null
        // results. It returns null before the view exists or for an id the layout lacks.
        return viewCache[id] ?: view?.findViewById<View>(id)?.also { viewCache[id] = it }
    }
}
