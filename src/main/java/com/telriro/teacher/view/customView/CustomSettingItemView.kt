/*
 * Inflates view_setting_item into this LinearLayout and fills its main title, small title, tip
 * text and tag image from XML attributes. It then exposes setters and getters for those same child
 * views. All child access goes through findCachedView, which stores each looked-up view in
 * viewCache keyed by id, so repeated setters skip another findViewById. In the init block, the
 * small title and tips are only made visible when they are given non-empty text.
 */
package com.telriro.teacher.view.customView

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.util2.setVisible
import com.telriro.teacher.R

class CustomSettingItemView constructor(context: Context, attrs: AttributeSet?): LinearLayout(context, attrs) {
    /**
     * Maps view ids to children that have already been found; it is filled lazily by
     * findCachedView.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    init {
        View.inflate(context, R.layout.view_setting_item, this)
        if(attrs !== null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.CustomSettingItemView)
            val mainTitleStr = ta.getString(R.styleable.CustomSettingItemView_mainTitleContent)
            val smallTitleStr = ta.getString(R.styleable.CustomSettingItemView_smallTitleContent)
            val tipStr = ta.getString(R.styleable.CustomSettingItemView_tipStr)
            // The tag image is shown unless the XML sets tagVisible to false.
            val tagVisible = ta.getBoolean(R.styleable.CustomSettingItemView_tagVisible, true)
            // All values are read before recycle, since the TypedArray must not be used after it.
            ta.recycle()
            findCachedView<TextView>(R.id.tv_main_title)!!.text = mainTitleStr ?: ""
            if (!TextUtils.isEmpty(smallTitleStr)) {
                findCachedView<TextView>(R.id.tv_small_title)!!.text = smallTitleStr
                findCachedView<TextView>(R.id.tv_small_title)!!.setVisible(true)
            }
            if (!TextUtils.isEmpty(tipStr)) {
                findCachedView<RTextView>(R.id.tv_tips)!!.text = tipStr
                findCachedView<RTextView>(R.id.tv_tips)!!.setVisible(true)
            }
            findCachedView<ImageView>(R.id.iv_tag)!!.setVisible(tagVisible)
        }
    }

    fun getTipsTV() = findCachedView<RTextView>(R.id.tv_tips)!!


    fun getMainTitleTV() = findCachedView<TextView>(R.id.tv_main_title)!!


    fun getSmallTitleTV() = findCachedView<TextView>(R.id.tv_small_title)!!


    fun setContentStr(str: String?) {
        findCachedView<TextView>(R.id.tv_main_title)!!.text = str ?: ""
    }

    fun setSmallStr(str: String?) {
        findCachedView<TextView>(R.id.tv_small_title)!!.text = str ?: ""
        // Unlike the init block, this also hides the small title when the text is null or empty.
        findCachedView<TextView>(R.id.tv_small_title)!!.setVisible(str.isNullOrEmpty().not())
    }

    fun setTipStr(str: String?) {
        findCachedView<RTextView>(R.id.tv_tips)!!.text = str ?: ""
        findCachedView<RTextView>(R.id.tv_tips)!!.setVisible(str.isNullOrEmpty().not())
    }

    fun setItemTagShow(show: Boolean) {
        findCachedView<ImageView>(R.id.iv_tag)?.setVisible(show)
    }

    // Looks up a child view by id once and keeps it for later calls.
    fun<T: View?>  findCachedView(id : Int) : T? = viewCache.getOrPut(id){
        // A missing id returns null from findCachedView itself, so nothing is cached and a later
        // call searches again; a view of the wrong type gives null through the as? cast.
        findViewById<View>(id) ?: return null
    }as? T?
}
