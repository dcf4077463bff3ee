package com.telriro.teacher.ui.txIM.activity

import android.annotation.SuppressLint
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.callback2.GroupMemberLoadCallback
import app.chat.callback2.ViewTouchHandler
import app.export.GroupMemberComparator
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.bean.GroupMemberModel
import com.telriro.teacher.ui.txIM.adapter.GroupMemberListAdapter
import com.telriro.teacher.view.customView.java.SideBar
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo
import com.tencent.imsdk.v2.V2TIMManager

/**
 * Lists a group's members, with a side index bar, a search box and a clear-text button.
 */
class GroupMemberSelectActivity : BaseWhiteStatusActivity(), View.OnClickListener {
    var memberList: MutableList<GroupMemberModel>? = null
    var adapter: GroupMemberListAdapter? = null
    var indexer: GroupMemberComparator<GroupMemberModel>? = null
    var layoutManager: LinearLayoutManager? = null
    companion object {
        const val requestCode: Int = 0

    }

    override fun getLayoutId() = R.layout.activity_group_member_select

    override fun initData() {
        groupId = intent.getStringExtra("groupId")
    }

    /**
     * The touch listener is set without a matching performClick, hence the suppression.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun initView() {
        findViewById<SideBar>(R.id.sideBar)?.setTextView(findViewById(R.id.dialog))
        findViewById<ImageView>(R.id.iv_clear_text)?.setOnClickListener(this)
        indexer = GroupMemberComparator()
        findViewById<RecyclerView>(R.id.rcv)?.setOnTouchListener(ViewTouchHandler(this))
    }

    /**
     * Its initializer runs at construction, before initData assigns it; it stays null if the extra
     * is missing.
     */
    var groupId: String? = null
    override fun loadData() {
        V2TIMManager.getGroupManager().getGroupMemberList(
            groupId,
            V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_ALL, 0, GroupMemberLoadCallback(this)
        )
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_clear_text -> {
                findViewById<EditText>(R.id.edt_search_input)?.setText("")
            }

        }
    }
}
