/*
 * Shows one grammar's detail as a standalone screen. initData reads the lexicon, type, grammar and
 * question ids and the position from the intent, and loadData builds a GrammarDetailFragment from
 * them in frg_container. Cancel or close finishes the screen. Associate sends a LinkGrammarEvent
 * of type 1 with the position and the fragment's request params, then finishes.
 */
package com.telriro.teacher.ui.questionAnalyze.activity

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.transition.Slide
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.event.LinkGrammarEvent
import com.telriro.teacher.ui.questionAnalyze.fragment.GrammarDetailFragment
import com.blankj.utilcode.util.FragmentUtils

class GrammarDetailActivity : BaseWhiteStatusActivity(), View.OnClickListener {
    private var lexiconId: String? = null
    private var typeId: String? = null
    private var grammarId: String? = null
    private var questionId: String? = null
    /**
     * Set in loadData; while it is null an associate tap does nothing.
     */
    private var detailFragment: GrammarDetailFragment? = null
    /**
     * -1 when the caller passed no position.
     */
    private var position: Int = -1

    override fun getLayoutId(): Int = R.layout.activity_grammar_detail
    override fun initData() {
        // With a null intent every id stays null and the position stays -1.
        intent?.let {
            lexiconId = it.getStringExtra("lexiconId")
            typeId = it.getStringExtra("typeId")
            grammarId = it.getStringExtra("grammarId")
            questionId = it.getStringExtra("questionId")
            position = it.getIntExtra("position", -1)
        }
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_associate).setOnClickListener(this)
    }

    override fun loadData() {
        detailFragment = GrammarDetailFragment.newInstance(lexiconId, typeId, grammarId, questionId)
        // Replace leaves this detail as the only fragment in the container.
        FragmentUtils.replace(supportFragmentManager, detailFragment!!, R.id.frg_container)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_cancel, R.id.iv_close -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) finishAfterTransition() else finish()
            }
            R.id.fl_associate -> {
                // The screen closes only after the event carrying the fragment's request params is
                // sent.
                detailFragment?.let { it ->
                    LinkGrammarEvent(1, position,
                        it.buildRequestParams()).sendEvent()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) finishAfterTransition() else finish()
                }
            }
        }
    }

    override fun initWindow(savedInstanceState: Bundle?) {
        // Slide transitions and a white navigation bar are applied only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.enterTransition = Slide()
            window.exitTransition = Slide()
            window.navigationBarColor = Color.WHITE
        }
    }
}
