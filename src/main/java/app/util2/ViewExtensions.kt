/*
 * Top-level Android view helpers: rich text with clickable spans, click blocks routed through
 * ClickDispatcher, visibility, size and cursor changes, Glide loading into list-item images, and
 * text colour and underline. Several helpers come in pairs: an extension, and a plain function
 * that only forwards to it. Both forms take the view as their first parameter on the JVM, so
 * @JvmName gives the plain form a distinct name. The size setters write the edited LayoutParams
 * back, because assigning them is what asks the view to lay out again.
 */
package app.util2

import android.content.Context
import android.graphics.Paint
import android.text.Selection
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.contrarywind.view.WheelView
import com.telriro.teacher.base.MyApplication
import app.presenter2.ClickDispatcher
import u4.RichTextBuilder
import app.span.SpannableScope as RichTextScope

/**
 * 视图相关扩展函数
 */

/**
 * 为TextView设置富文本
 * @param init 富文本配置回调
 */
fun TextView.setRichText(init: RichTextScope.() -> Unit) {
  // The builder is filled by the caller's block first. LinkMovementMethod is then set so that
  // clickable spans in the text react to taps.
  val richText = RichTextBuilder()
  richText.init()
  movementMethod = LinkMovementMethod.getInstance()
  text = richText.text
}

/** The plain-call form of [setOnClickBlock]. */
@JvmName("setOnClickBlockOf")
fun <T : View> setOnClickBlock(view: T, block: (T) -> Unit) = view.setOnClickBlock(block)

/**
 * View 点击扩展
 */
@Suppress("UNCHECKED_CAST")
fun <T : View> T.setOnClickBlock(block: (T) -> Unit) {
  // The block typed for T is cast to take any View, so that it fits ClickDispatcher's parameter.
  setOnClickListener(ClickDispatcher(block as (View) -> Unit))
}

/**
 * WheelView 获取指定位置的文本
 */
fun WheelView.getWheelItemText(position: Int): String {
  // A missing adapter or item yields an empty string. Non-string items are shown through their
  // toString.
  return this.getAdapter()?.getItem(position)?.toString() ?: ""
}

/**
 * View 可见性扩展属性
 */
val View.isVisible: Boolean
  get() = visibility == View.VISIBLE

/** The plain-call form of [View.setVisible]. */
@JvmName("setVisibleOf")
fun setVisible(view: View, visible: Boolean) = view.setVisible(visible)

fun View.setVisible(visible: Boolean) {
  // GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
  visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * View 设置高度
 */
fun View.setViewHeight(height: Int) {
  // If the view has no LayoutParams yet, nothing changes. Otherwise the same params object is
  // assigned back to trigger a relayout.
  layoutParams?.apply {
    this.height = height
    layoutParams = this
  }
}

/**
 * View 设置高度（带null检查的安全版本）
 */
fun View.setViewHeightChecked(height: Int) {
  // Same effect as setViewHeight, written with an early return when there are no params.
  val lp = layoutParams ?: return
  lp.height = height
  layoutParams = lp
}

/** The plain-call form of [View.setViewWidth]. */
@JvmName("setViewWidthOf")
fun setViewWidth(view: View, width: Int) = view.setViewWidth(width)

/**
 * View 设置宽度
 */
fun View.setViewWidth(width: Int) {
  layoutParams?.apply {
    this.width = width
    layoutParams = this
  }
}

/**
 * View 同时设置宽高（带null检查的安全版本）
 */
fun View.setViewSize(width: Int, height: Int) {
  // Both sizes are set before the single write-back, so the view lays out once with the new width
  // and height.
  val lp = layoutParams ?: return
  lp.width = width
  lp.height = height
  layoutParams = lp
}

/**
 * EditText 光标移到末尾
 */
fun EditText.moveCursorToEnd() {
  // On empty text the cursor goes to position 0.
  Selection.setSelection(text, text.length)
}

/**
 * 加载图片到列表项中的 ImageView，相对路径会补全为完整地址
 * @param errorId 占位与加载失败时显示的图片资源
 */
fun BaseViewHolder.loadHolderImage(
  context: Context?,
  imgPath: String?,
  @IdRes iconId: Int,
  errorId: Int = 2131558402
) {
  // A null context or a null or empty path returns quietly, leaving whatever image the view
  // already shows.
  if (context == null || imgPath.isNullOrEmpty()) {
    return
  }
  // The match ignores case and can fall anywhere in the path. For example, "/img/a.png" gets the
  // fixed base prefix, while a path starting "HTTPS:" is used as it stands.
  val url = if (imgPath.contains("http", ignoreCase = true)) imgPath else "https://media.example" + imgPath
  // A holder without a view for iconId is skipped.
  val imageView = getViewOrNull<ImageView>(iconId) ?: return
  // errorId serves as both the placeholder while loading and the image shown on failure.
  Glide.with(context)
    .load(url)
    .error(errorId)
    .placeholder(errorId)
    .into(imageView)
}

/** [loadHolderImage] with its default placeholder and error image. */
fun BaseViewHolder.loadHolderImageDefault(context: Context?, imgPath: String?, @IdRes iconId: Int) =
  loadHolderImage(context, imgPath, iconId)

fun TextView.setTextColorRes(@androidx.annotation.ColorRes colorRes: Int) {
  // The colour is resolved through the application context, not through this view's own context.
  this.setTextColor(MyApplication.getAppContext().resources.getColor(colorRes))
}

/**
 * 为TextView添加下划线
 */
fun TextView.setStrikeThrough() {
  // OR keeps the paint's existing flags and adds the underline flag. Anti-aliasing is switched on
  // alongside it.
  paint.flags = paint.flags or Paint.UNDERLINE_TEXT_FLAG
  paint.isAntiAlias = true
}
