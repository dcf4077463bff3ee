package com.telriro.teacher.view.customView

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.telriro.teacher.R

/**
 * 标题栏：左侧返回、居中标题、右侧按钮区 rl_btn（页面自己往里放按钮）
 *
 * The back button calls the hosting activity's onBackPressed. The title comes from the
 * tbv_title attribute or [setTitle].
 */
class TitleBackView(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    private lateinit var backView: ImageView
    lateinit var titleView: TextView
    private val initialTitle: String? = attrs?.let {
        val ta = context.obtainStyledAttributes(it, R.styleable.TitleBackView)
        val title = ta.getString(R.styleable.TitleBackView_tbv_title)
        ta.recycle()
        title
    }

    init {
        if (attrs == null) bindChildren()
    }

    /**
     * A layout may give the bar its children itself (the views of layout_title_back, written inline so
     * that its ids are the screen's own); otherwise the bar inflates them.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        bindChildren()
    }

    private fun bindChildren() {
        if (childCount == 0) View.inflate(context, R.layout.layout_title_back, this)
        backView = findViewById(R.id.iv_back)
        titleView = findViewById(R.id.tv_title)
        titleView.text = initialTitle ?: ""
        backView.setOnClickListener { (it.context as? Activity)?.onBackPressed() }
    }

    fun setTitle(title: CharSequence) {
        titleView.text = title
    }

    /**
     * true: transparent bar with a white back button and title, for a bar over a picture;
     * false: white bar with dark ones.
     */
    fun setTheme(transparent: Boolean) {
        setBackgroundColor(if (transparent) Color.TRANSPARENT else Color.WHITE)
        val content = if (transparent) Color.WHITE else context.resources.getColor(R.color.ui_text_dark)
        titleView.setTextColor(content)
        backView.setColorFilter(content)
    }
}
