/*
 * Binds each ShareItemInfo to one list row, with its resId as the icon image and its name as the
 * share title; BaseQuickAdapter handles row recycling and holds the data list.
 */
package com.telriro.teacher.ui.promoCode.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import com.telriro.teacher.base.bean.ShareItemInfo

class SharePromoCodeAdapter(data: MutableList<ShareItemInfo>) : BaseQuickAdapter<ShareItemInfo, BaseViewHolder>(2131493226, data) {
    override fun convert(holder: BaseViewHolder, item: ShareItemInfo) {
        holder.setImageResource(R.id.iv_icon,item.resId).setText(R.id.tv_share_title,item.name)
    }
}
