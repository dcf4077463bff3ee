/*
 * Binds each agency map into an item_vip_agency_manager row: the organisation name, login phone
 * and teacher count, each behind a fixed label, plus the logo loaded into iv_avatar through the
 * aliased loadHolderImage helper.
 */
package com.telriro.teacher.ui.account.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import app.util2.getValueOrDefault
import app.util2.loadHolderImage as loadHolderImageDefault

class AgencyManagerRcvAdapter(data: MutableList<Map<String, Any?>>) : BaseQuickAdapter<Map<String, Any?>, BaseViewHolder>(
    R.layout.item_vip_agency_manager, data) {
    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {
        holder.setText(R.id.tv_orz_name,item.getValueOrDefault("orzName", ""))
        holder.setText(R.id.tv_login_phone,"登录手机号："+item.getValueOrDefault("phone", ""))

        // The count is appended to its label as getValueOrDefault returns it, with an empty-string
        // default.
        holder.setText(R.id.tv_teacher_count,"旗下教师数："+item.getValueOrDefault("teacherCount", ""))

        holder.loadHolderImageDefault(context,item.getValueOrDefault("logoPath", ""),R.id.iv_avatar)

    }
}
