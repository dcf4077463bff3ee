// Stand-in for TUIKit's TUIContact (com.tencent.qcloud.tuikit.tuicontact): a user's profile panel.
package com.tencent.qcloud.tuikit.tuicontact.ui.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMFriendInfo
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.qcloud.tuicore.component.popupcard.PopupInputCard

/**
 * A user's profile, built in code: id, nickname and the logged-in user's remark for them. Tapping
 * the remark asks for a new one in a PopupInputCard; on the logged-in user's own profile, tapping
 * the nickname does the same for the nickname.
 */
class FriendProfileLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val idView = TextView(context)
    private val nickNameView = TextView(context)
    private val remarkView = TextView(context)
    private var userId: String? = null
    private var nickName = ""
    private var remark = ""

    init {
        orientation = VERTICAL
        val padding = (12 * resources.displayMetrics.density).toInt()
        listOf(idView, nickNameView, remarkView).forEach {
            it.setPadding(padding, padding, padding, padding)
            addView(it)
        }
        remarkView.setOnClickListener {
            ask("修改备注", remark) { modifyRemark(this, it) }
        }
        nickNameView.setOnClickListener {
            if (userId == V2TIMManager.getInstance().loginUser) ask("修改昵称", nickName) { modifyNickName(this, it) }
        }
    }

    private fun ask(title: String, content: String, onInput: PopupInputCard.OnClickListener) {
        val activity = context as? Activity ?: return
        PopupInputCard(activity).apply {
            setTitle(title)
            setContent(content)
            setOnPositive(onInput)
        }.show()
    }

    /** Shows the user [userId]. */
    fun setUserId(userId: String?) {
        this.userId = userId
        if (userId.isNullOrEmpty()) return
        V2TIMManager.getFriendshipManager().getFriendsInfo(listOf(userId), object : V2TIMValueCallback<MutableList<V2TIMFriendInfo>> {
            override fun onSuccess(t: MutableList<V2TIMFriendInfo>) {
                val info = t.firstOrNull() ?: return
                nickName = info.userProfile.nickName ?: ""
                remark = info.friendRemark ?: ""
                idView.text = "ID：$userId"
                nickNameView.text = "昵称：$nickName"
                remarkView.text = "备注：$remark"
            }

            override fun onError(code: Int, desc: String?) {}
        })
    }

    companion object {
        /** Sets the logged-in user's remark for the user [layout] shows to [remark] (the text of its PopupInputCard). */
        @JvmStatic
        fun modifyRemark(layout: FriendProfileLayout, remark: String?) {
            val info = V2TIMFriendInfo().apply {
                userID = layout.userId
                friendRemark = remark ?: ""
            }
            V2TIMManager.getFriendshipManager().setFriendInfo(info, layout.reloadWhenDone())
        }

        /** Sets the logged-in user's nickname to [nickName] (the text of the PopupInputCard on their own profile). */
        @JvmStatic
        fun modifyNickName(layout: FriendProfileLayout, nickName: String?) {
            if (nickName.isNullOrBlank()) return
            V2TIMManager.getInstance().setSelfInfo(V2TIMUserFullInfo().apply { this.nickName = nickName }, layout.reloadWhenDone())
        }
    }

    private fun reloadWhenDone() = object : V2TIMCallback {
        override fun onSuccess() {
            setUserId(userId)
        }

        override fun onError(code: Int, desc: String?) {}
    }
}
