/*
 * Binds a member list grouped by letters. Every row shows the name and avatar and hides the time
 * and count views. The first row of each letter group also shows a header with the letter and the
 * number of members in that group. The count relies on rows with equal letters sitting next to
 * each other in data.
 */
package com.telriro.teacher.ui.txIM.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import com.telriro.teacher.base.bean.GroupMemberModel
import com.tencent.qcloud.tuikit.tuichat.R as TUIChatR
import app.util2.loadHolderImage
import java.util.Locale

class GroupMemberListAdapter constructor(data: MutableList<GroupMemberModel>) :
    BaseQuickAdapter<GroupMemberModel, BaseViewHolder>(R.layout.item_member_list, data) {
    override fun convert(holder: BaseViewHolder, item: GroupMemberModel) {
        val model = item
        //根据position获取分类的首字母的Char ascii值
        val position = getItemPosition(model)
        val section = getSectionForPosition(position)
        //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        if (position == getPositionForSection(section)) {
            holder.setGone(R.id.group, false)
            val letters = model.letters ?: ""
            var index = 0
            // This counts the unbroken run of rows with the same letters starting here. For
            // example, letters A, A, B at positions 0 to 2 give the header "A  (2人)" on row 0.
            for (i in position until data.size) {
                if (data[i].letters.equals(letters)) index++ else break
            }
            holder.setText(R.id.group, "${model.letters}  (${index}人)")
        } else {
            holder.setGone(R.id.group, true)
        }
        holder.setText(TUIChatR.id.name, model.name)
        holder.loadHolderImage(context, model.headPicture, R.id.head)
        holder.setGone(R.id.reporting_time, true)
        holder.setGone(R.id.message_number, true)
    }

    /**
     * 获取英文字母首次出现的位置
     */
    fun getPositionForSection(section: Int): Int {
        // This is a linear scan for the first row whose uppercased letters start with the given
        // character code. If none matches, it returns -1.
        for (i in 0 until data.size) {
            val sortStr = data[i].letters ?: ""
            val firstChar = sortStr.uppercase(Locale.getDefault())
            if (firstChar.isNotEmpty() && firstChar.get(0).code == section) {
                return i
            }
        }
        return -1
    }

    /**
     * 返回word首字母ascii
     */
    private fun getSectionForPosition(position: Int): Int {
        // A row with null letters gets section 0.
        return data[position].letters?.first()?.code ?: 0
    }
}
