/*
 * Binds a list of question rows to a single layout, each showing an HTML question name. The name
 * uses one colour when "iden" is 1, and the other for any other value or a missing key, which
 * defaults to 0. The constructor accepts mutable maps and casts the list to the read-only map type
 * the base adapter expects.
 */
package com.telriro.teacher.ui.questionAnalyze.adapter

import app.util2.getValueOrDefault
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R.color
import com.telriro.teacher.R.id
import com.telriro.teacher.R.layout
import com.telriro.teacher.base.MyApplication
import org.sufficientlysecure.htmltextview.HtmlTextView

class QuestionChoiceRcvAdapter(data: MutableList<MutableMap<String, Any>>) :
    BaseQuickAdapter<Map<String, Any>, BaseViewHolder>(layout.item_text_question_choice_v, data as MutableList<Map<String, Any>>) {

    override fun convert(holder: BaseViewHolder, mMap: Map<String, Any>) {
        holder.getViewOrNull<HtmlTextView>(id.questionName)?.setHtml(mMap.getValueOrDefault("questionName", ""))
        // The colour is set on every bind, so a recycled row never keeps the previous row's
        // colour.
        holder.getViewOrNull<HtmlTextView>(id.questionName)?.setTextColor((
                if (mMap.getValueOrDefault("iden", 0) == 1)
                    MyApplication.getAppContext().resources.getColor(color.color_F0144F)
                else MyApplication.getAppContext().resources.getColor(color.color_414347)))
    }
}
