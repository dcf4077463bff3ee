// Stand-in for TUIKit's TUIGroup (com.tencent.qcloud.tuikit.tuigroup): a group's profile panel.
package com.tencent.qcloud.tuikit.tuigroup.ui.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMGroupInfo
import com.tencent.imsdk.v2.V2TIMGroupInfoResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.qcloud.tuicore.component.popupcard.PopupInputCard

/**
 * A group's profile, built in code: name, id, member count and notice. Tapping the name asks for a
 * new one in a PopupInputCard (owner and admins may rename).
 */
class GroupInfoLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /**
     * Only four text rows are built here, with no member list and no group settings. TUIKit's
     * GroupInfoLayout differs: it also shows the members and offers settings such as pinning,
     * muting and leaving the group.
     */
    private val nameView = TextView(context)
    private val idView = TextView(context)
    private val memberCountView = TextView(context)
    private val noticeView = TextView(context)
    private var groupId: String? = null

    init {
        orientation = VERTICAL
        val padding = (12 * resources.displayMetrics.density).toInt()
        listOf(nameView, idView, memberCountView, noticeView).forEach {
            it.setPadding(padding, padding, padding, padding)
            addView(it)
        }
        nameView.setOnClickListener {
            val activity = context as? Activity ?: return@setOnClickListener
            PopupInputCard(activity).apply {
                setTitle("修改群名称")
                setContent(nameView.tag as? String)
                setOnPositive { modifyGroupName(this@GroupInfoLayout, it) }
            }.show()
        }
    }

    /** Shows the group [groupId]. */
    fun setGroupId(groupId: String?) {
        this.groupId = groupId
        V2TIMManager.getGroupManager().getGroupsInfo(listOf(groupId), object : V2TIMValueCallback<MutableList<V2TIMGroupInfoResult>> {
            override fun onSuccess(t: MutableList<V2TIMGroupInfoResult>) {
                val result = t.firstOrNull()?.takeIf { it.resultCode == 0 } ?: return
                show(result.groupInfo)
            }

            override fun onError(code: Int, desc: String?) {}
        })
    }

    private fun show(info: V2TIMGroupInfo) {
        nameView.tag = info.groupName
        nameView.text = "群名称：${info.groupName ?: ""}"
        idView.text = "群ID：${info.groupID ?: ""}"
        memberCountView.text = "群成员：${info.memberCount}人"
        noticeView.text = "群公告：${info.notification ?: ""}"
    }

    companion object {
        /** Renames the group [layout] shows to [name] (the text of its PopupInputCard); empty names are ignored. */
        @JvmStatic
        fun modifyGroupName(layout: GroupInfoLayout, name: String?) {
            if (name.isNullOrBlank()) return
            val info = V2TIMGroupInfo().apply {
                groupID = layout.groupId
                groupName = name
            }
            V2TIMManager.getGroupManager().setGroupInfo(info, object : V2TIMCallback {
                override fun onSuccess() {
                    layout.setGroupId(layout.groupId)
                }

                override fun onError(code: Int, desc: String?) {}
            })
        }
    }
}
