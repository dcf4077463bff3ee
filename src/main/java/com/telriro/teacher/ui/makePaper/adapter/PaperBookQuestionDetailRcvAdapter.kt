/*
 * Renders two kinds of question-detail rows, chosen by the "type" key. Type 1, also the default,
 * is a question with HTML text, an optional id label and a nested list of answer options. Type 2
 * is a content block with optional HTML text and an image loaded with Glide. The nested resolver
 * and convert read the same key with the same default, and init registers one layout per type so
 * the delegate can inflate them. showIndex is read at each bind, so a change only shows on rows
 * bound afterward.
 */
package com.telriro.teacher.ui.makePaper.adapter

import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import com.telriro.teacher.ui.questionAnalyze.adapter.ExamAnswerOptionAdapter
import com.telriro.teacher.view.LinearItemDecoration
import com.telriro.teacher.view.customView.HtmlTextView2
import com.telriro.teacher.view.customView.RTextView
import app.multitype.MultiTypeDelegate
import org.sufficientlysecure.htmltextview.HtmlTextView
import app.util2.dpToPx
import app.util2.getValueOrDefault
import app.util2.setVisible

/**
 * Accepts a list of any map subtype and casts it to the adapter's element type.
 */
class PaperBookQuestionDetailRcvAdapter(data: MutableList<out Map<String, Any?>>, var showIndex: Boolean) : BaseDelegateMultiAdapter<Map<String, Any?>, BaseViewHolder>(data as MutableList<Map<String, Any?>>) {

    init {
        setMultiTypeDelegate(PaperBookQuestionTypeResolver())
        (getMultiTypeDelegate() as MultiTypeDelegate?)?.apply {
            layouts.put(1, R.layout.item_paper_book_question_detail_rcv)
            layouts.put(2, R.layout.item_paper_book_question_detail_pic_rcv)
        }
    }

    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        when (viewType) {
            // Turns off change animations on the nested options list so replacing its data rebinds
            // without the change animation; this runs once per created type-1 holder.
            1 -> viewHolder.getViewOrNull<RecyclerView>(R.id.rcv_answer_options)?.itemAnimator?.apply { (this as SimpleItemAnimator).supportsChangeAnimations = false }
        }
    }

    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {
        val itemType = item.getValueOrDefault("type", 1)
        when (itemType) {
            1 -> {
                if (showIndex) {
                    // The index is prefixed with a dot, so index "3" and question "<p>A</p>" give
                    // "3.<p>A</p>"; a missing index shows "_".
                    holder.getViewOrNull<HtmlTextView2>(R.id.tv_question)?.setHtml(item.getValueOrDefault("index", "_") + "." + item.getValueOrDefault("question", ""))
                } else {
                    holder.getViewOrNull<HtmlTextView2>(R.id.tv_question)?.setHtml(item.getValueOrDefault("question", ""))
                }
                item.getValueOrDefault("questionId", "").let { questionId ->
                    holder.getViewOrNull<RTextView>(R.id.tv_question_id)?.apply {
                        // An empty id hides the label, so a recycled holder does not keep a
                        // previous row's id.
                        if (questionId.isNotEmpty()) {
                            setText(questionId)
                            setVisible(true)
                        } else {
                            setVisible(false)
                        }
                    }
                }
                (item["answers"]).let { answers ->
                    if (answers is List<*>) {
                        holder.getViewOrNull<RecyclerView>(R.id.rcv_answer_options)?.apply {
                            // The layout manager, decoration and adapter are attached only the
                            // first time a nested list is bound; later binds replace the data
                            // through setNewInstance, so decorations do not pile up on reused
                            // holders.
                            if (adapter == null) {
                                layoutManager = LinearLayoutManager(this@PaperBookQuestionDetailRcvAdapter.context)
                                addItemDecoration(LinearItemDecoration(14.dpToPx()))
                                adapter = ExamAnswerOptionAdapter(answers as MutableList<Map<String, Any>>)
                            } else {
                                (adapter as ExamAnswerOptionAdapter).setNewInstance(answers as MutableList<Map<String, Any>>)
                            }
                        }
                    }
                }
            }
            2 -> {
                item.getValueOrDefault("content", "").let { content ->
                    holder.getViewOrNull<HtmlTextView>(R.id.tv_content)?.apply {
                        if (content.isNotEmpty()) {
                            setHtml(content)
                            setVisible(true)
                        } else {
                            setVisible(false)
                        }
                    }
                }
                item.getValueOrDefault("imagePath", "").let { imagePath ->
                    holder.getViewOrNull<ImageView>(R.id.iv_question_pic)?.apply {
                        // An empty path hides the image view; otherwise the same drawable is shown
                        // while loading and if loading fails.
                        if (imagePath.isNotEmpty()) {
                            this@PaperBookQuestionDetailRcvAdapter.context?.let {
                                Glide.with(it).load(imagePath).placeholder(R.drawable.ic_error_loading_card).error(R.drawable.ic_error_loading_card).into(this)
                            }
                            setVisible(true)
                        } else {
                            setVisible(false)
                        }
                    }
                }
            }
        }
    }

    class PaperBookQuestionTypeResolver : MultiTypeDelegate<Map<String, Any?>>() {

        override fun getItemType(data: List<Map<String, Any?>>, i: Int): Int {
            return data[i].getValueOrDefault("type", 1)
        }
    }
}
