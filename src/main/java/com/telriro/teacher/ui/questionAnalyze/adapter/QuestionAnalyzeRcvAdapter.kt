/*
 * Renders a question-analysis list with two row layouts, chosen by each map's "type" entry: 1 is a
 * question card and 2 is a content block with optional HTML text and an image. The nested resolver
 * reads the same "type" key with the same default of 1 that convert switches on, so the two must
 * stay in step. For question rows, convert fills the stem HTML, an optional number, a nested
 * answer list, text and audio analysis, a playback animation driven by "KEY_IS_PLAY", and a
 * grammar link list. Nested adapters are created on the first bind of a holder and reused on later
 * binds.
 */
package com.telriro.teacher.ui.questionAnalyze.adapter

import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.classmanager.callback.ViewEventListener
import app.multitype.MultiTypeDelegate
import app.util2.dpToPx
import app.util2.getValueOrDefault
import app.util2.setTextColorRes
import app.util2.setVisible
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R.color
import com.telriro.teacher.R.id
import com.telriro.teacher.R.layout
import com.telriro.teacher.R.mipmap
import com.telriro.teacher.view.LinearItemDecoration
import com.telriro.teacher.view.customView.HtmlTextView2
import com.telriro.teacher.view.customView.RTextView
import org.sufficientlysecure.htmltextview.HtmlTextView

class QuestionAnalyzeRcvAdapter(data: MutableList<Map<String, Any>>) :
    BaseDelegateMultiAdapter<Map<String, Any>, BaseViewHolder>(data) {
    init {
        // 设置多类型代理
        setMultiTypeDelegate(ItemTypeResolver())
        // Only types 1 and 2 get a layout here, so any other "type" value has no registered
        // layout.
        getMultiTypeDelegate()?.let {
            it.addItemType(1, layout.item_text_analyze)
            it.addItemType(2, layout.item_text_htmltext)
        }
    }

    override fun convert(holder: BaseViewHolder, mMap: Map<String, Any>) {
        // A missing "type" falls back to 1, the same default ItemTypeResolver uses, so an untyped
        // map is drawn as a question card.
        val type = mMap.getValueOrDefault("type", 1)
        when (type) {
            // 题目
            1 -> {
                //题干内容，html
                val questionHtmlTV = holder.getViewOrNull<HtmlTextView2>(id.questionHtmlTV)
                questionHtmlTV?.setHtml(mMap.getValueOrDefault("question", ""))

                //题号
                val questionID = mMap.getValueOrDefault("questionId", "")
                val questionIdTV = holder.getViewOrNull<RTextView>(id.questionIdTV)
                // Holders are recycled, so visibility is set in both branches; otherwise a row
                // without an id could keep the previous row's number.
                if (questionID.isNotEmpty()) {
                    questionIdTV?.text = questionID
                    questionIdTV?.setVisible(true)
                } else {
                    questionIdTV?.setVisible(false)
                }

                //答案列表
                val answers = mMap["answers"]
                if (answers is List<*>) {
                    val answerRCV = holder.getViewOrNull<RecyclerView>(id.answerRCV)
                    val adapter = answerRCV?.adapter
                    // The nested RecyclerView is recycled along with its holder, so the layout
                    // manager and the 14dp decoration are added only once; adding the decoration
                    // on every bind would stack the spacing. Later binds only hand the new list
                    // over through setNewInstance.
                    if (adapter == null) {
                        answerRCV?.layoutManager = LinearLayoutManager(context)
                        answerRCV?.addItemDecoration(LinearItemDecoration(dpToPx(14)))
                        val examAnswerOptionAdapter = ExamAnswerOptionAdapter(answers as MutableList<Map<String, Any>>)
                        answerRCV?.adapter = examAnswerOptionAdapter
                    } else {
                        (adapter as ExamAnswerOptionAdapter).setNewInstance(answers as MutableList<Map<String, Any>>)
                    }
                }

                //文字解析
                val ttsAnalyze = mMap.getValueOrDefault("key_text_analyze", "")
                val textAnalyzeTV = holder.getViewOrNull<RTextView>(id.textAnalyzeTV)
                // An empty analysis shows the placeholder prompt in grey, and a filled one shows
                // the text in dark. The colour is set in both branches so a recycled row never
                // keeps the wrong one.
                if (ttsAnalyze.isEmpty()) {
                    textAnalyzeTV?.text = "在此输入解析内容"
                    textAnalyzeTV?.setTextColorRes(color.color_CCCCCC)
                } else {
                    textAnalyzeTV?.text = ttsAnalyze
                    textAnalyzeTV?.setTextColorRes(color.color_414347)
                }

                //音频解析
                val audioPath = mMap.getValueOrDefault("key_file_Path", "")
                val audioUnClickLayout = holder.getViewOrNull<View>(id.audioUnClickLayout)
                val voiceMarkAdd = holder.getViewOrNull<View>(id.voiceMarkAdd)
                if (audioPath.isNotEmpty()) {
                    audioUnClickLayout?.setVisible(true)
                    voiceMarkAdd?.setVisible(false)
                    // key_record_Time is in milliseconds and is divided as an integer, so 2500
                    // shows as "2s" and a missing value shows as "0s".
                    holder.setText(
                        id.audioDuration,
                        "${(mMap.getValueOrDefault("key_record_Time", 0L) / 1000)}s"
                    )
                    val voicePlayBg = holder.getViewOrNull<View>(id.voicePlayBg)
                    voicePlayBg?.setSelected(true)
                    val audioPlayLayout = holder.getViewOrNull<View>(id.audioPlayLayout)
                    audioPlayLayout?.setVisible(true)
                } else {
                    audioUnClickLayout?.setVisible(false)
                    voiceMarkAdd?.setVisible(true)
                }
                // getView is used here rather than getViewOrNull, and the background is cast
                // directly, so every type 1 layout must contain this view with an
                // AnimationDrawable background or binding throws.
                val voicePlayAnimForRCV = holder.getView<ImageView>(id.voicePlayAnimForRCV)
                val animationDrawable = voicePlayAnimForRCV.background as AnimationDrawable
                val play = mMap.getValueOrDefault("KEY_IS_PLAY", false)
                // While playing, the foreground image is cleared so the background frames are
                // visible, and start is skipped if the animation is already running so a rebind
                // does not restart it. When not playing, the static image is restored and the
                // animation is stopped and reset to frame 0, so the next start begins at the first
                // frame.
                if (play) {
                    if (!animationDrawable.isRunning) {
                        voicePlayAnimForRCV.setImageDrawable(null)
                        animationDrawable.start()
                    }
                } else {
                    voicePlayAnimForRCV.clearAnimation()
                    voicePlayAnimForRCV.setImageResource(mipmap.img_audio_point)
                    if (animationDrawable.isRunning) {
                        animationDrawable.stop()
                        animationDrawable.selectDrawable(0)
                    }
                }

                /**
                 * 语法
                 */
                val linkGrammarLayout = holder.getViewOrNull<View>(id.linkGrammarLayout)
                val grammars = mMap["grammars"]
                // The grammar section is hidden when the key is missing, when it is not a list, or
                // when the list is empty.
                if (grammars is List<*>) {
                    if (grammars.isEmpty()) {
                        linkGrammarLayout?.setVisible(false)
                    } else {
                        val adapter2 = holder.getViewOrNull<RecyclerView>(id.linkGrammarRCV)?.adapter
                        if (adapter2 == null) {
                            holder.getViewOrNull<RecyclerView>(id.linkGrammarRCV)?.layoutManager = LinearLayoutManager(context)
                            holder.getViewOrNull<RecyclerView>(id.linkGrammarRCV)?.addItemDecoration(LinearItemDecoration(dpToPx(8)))
                            val examAnswerOptionAdapter = AnalyzeLinkGrammarAdapter(grammars as MutableList<Map<String, Any?>>)
                            // The click listener is attached only when the adapter is first
                            // created, wrapping the holder that is current at that moment.
                            examAnswerOptionAdapter.setOnItemClickListener(ViewEventListener(holder))
                            holder.getViewOrNull<RecyclerView>(id.linkGrammarRCV)?.adapter = examAnswerOptionAdapter
                        } else {
                            val linkGrammarAdapter = adapter2 as AnalyzeLinkGrammarAdapter
                            // List equality compares elements in order, so an equal list only
                            // refreshes the existing rows, while a different list replaces the
                            // data through setList.
                            if (grammars == linkGrammarAdapter.data) {
                                linkGrammarAdapter.notifyDataSetChanged()
                            } else {
                                linkGrammarAdapter.setList(grammars as MutableList<Map<String, Any>>)
                            }
                        }
                        linkGrammarLayout?.setVisible(true)
                    }
                } else {
                    linkGrammarLayout?.setVisible(false)
                }
            }
            // 内容
            2 -> {
                // For content rows, the text and the image are each hidden on their own when their
                // entry is empty, so a row may show either one, both, or neither.
                val content = mMap.getValueOrDefault("content", "")
                if (content.isNotEmpty()) {
                    holder.getViewOrNull<HtmlTextView>(id.contentHtmlTV)?.setHtml(content)
                    holder.getViewOrNull<HtmlTextView>(id.contentHtmlTV)?.setVisible(true)
                } else {
                    holder.getViewOrNull<HtmlTextView>(id.contentHtmlTV)?.setVisible(false)
                }
                val imagePath = mMap.getValueOrDefault("imagePath", "")
                if (imagePath.isNotEmpty()) {
                    val context = this.context
                    val contentImage = holder.getViewOrNull<ImageView>(id.contentImage)
                    // Glide is called only when both the context and the view exist, and
                    // default_pic serves as both the loading placeholder and the fallback when
                    // loading fails.
                    if (context != null && contentImage != null) {
                        Glide.with(context).load(imagePath).placeholder(mipmap.default_pic).error(mipmap.default_pic)
                            .into(contentImage)
                    }
                    holder.getViewOrNull<ImageView>(id.contentImage)?.setVisible(true)
                } else {
                    holder.getViewOrNull<ImageView>(id.contentImage)?.setVisible(false)
                }
            }
        }
    }

    /**
     * This runs once per created holder. For question rows it turns off change animations on the
     * answer list, so updates pushed through notify calls redraw in place without the cross-fade.
     */
    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, itemViewType: Int) {
        when(itemViewType){
            1->{
                val recyclerView = viewHolder.getViewOrNull<RecyclerView>(id.answerRCV)
                val itemAnimator = recyclerView?.itemAnimator
                if (itemAnimator != null){
                    (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
                }
            }
        }
    }

    class ItemTypeResolver : MultiTypeDelegate<Map<String, Any>>() {
        /**
         * This uses the same key and the same default of 1 as convert, so both always pick the
         * same branch and layout for a row.
         */
        override fun getItemType(data: List<Map<String, Any>>, position: Int): Int {
            val type = data[position].getValueOrDefault("type", 1)
            return type
        }
    }
}
