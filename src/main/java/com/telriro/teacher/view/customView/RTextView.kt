package com.telriro.teacher.view.customView

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.telriro.teacher.R

/**
 * A TextView that draws its own rounded background: a fill colour and a stroke per state
 * (normal, pressed, selected, disabled) and a text colour per state. Layouts set them with the
 * rtv_* attributes; code changes them with the setters, and each setter redraws at once.
 * A state colour that is not given falls back to the normal one.
 */
class RTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    /** Corner radius in pixels. */
    var cornerRadius = 0f
        set(value) {
            field = value
            applyStyle()
        }

    private var strokeWidth = 0
    private var strokeColor = Color.TRANSPARENT
    private var backgroundNormal = Color.TRANSPARENT
    private var backgroundPressed: Int? = null
    private var backgroundSelected: Int? = null
    private var backgroundUnable: Int? = null

    /** Text colour in the normal state. */
    var textColorNormal: Int = currentTextColor
        set(value) {
            field = value
            ownsTextColor = true
            applyStyle()
        }
    private var textColorPressed: Int? = null
    private var textColorSelected: Int? = null
    private var textColorUnable: Int? = null

    /** Whether the view draws its own background; false leaves the layout's background alone. */
    private var drawsBackground = false

    /** Whether the view sets its own text colours; false leaves android:textColor alone. */
    private var ownsTextColor = false

    init {
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.RTextView)
            cornerRadius = ta.getDimension(R.styleable.RTextView_rtv_cornerRadius, 0f)
            strokeWidth = ta.getDimensionPixelSize(R.styleable.RTextView_rtv_strokeWidth, 0)
            strokeColor = ta.getColor(R.styleable.RTextView_rtv_strokeColor, Color.TRANSPARENT)
            backgroundNormal = ta.getColor(R.styleable.RTextView_rtv_backgroundNormal, Color.TRANSPARENT)
            backgroundPressed = ta.colorOrNull(R.styleable.RTextView_rtv_backgroundPressed)
            backgroundSelected = ta.colorOrNull(R.styleable.RTextView_rtv_backgroundSelected)
            backgroundUnable = ta.colorOrNull(R.styleable.RTextView_rtv_backgroundUnable)
            if (ta.hasValue(R.styleable.RTextView_rtv_textColorNormal)) {
                textColorNormal = ta.getColor(R.styleable.RTextView_rtv_textColorNormal, currentTextColor)
            }
            textColorPressed = ta.colorOrNull(R.styleable.RTextView_rtv_textColorPressed)
            textColorSelected = ta.colorOrNull(R.styleable.RTextView_rtv_textColorSelected)
            textColorUnable = ta.colorOrNull(R.styleable.RTextView_rtv_textColorUnable)
            ownsTextColor = ownsTextColor || textColorPressed != null || textColorSelected != null ||
                textColorUnable != null
            drawsBackground = listOf(
                R.styleable.RTextView_rtv_cornerRadius, R.styleable.RTextView_rtv_strokeWidth,
                R.styleable.RTextView_rtv_strokeColor, R.styleable.RTextView_rtv_backgroundNormal,
                R.styleable.RTextView_rtv_backgroundPressed, R.styleable.RTextView_rtv_backgroundSelected,
                R.styleable.RTextView_rtv_backgroundUnable
            ).any { ta.hasValue(it) }
            ta.recycle()
        }
        applyStyle()
    }

    private fun android.content.res.TypedArray.colorOrNull(index: Int): Int? =
        if (hasValue(index)) getColor(index, 0) else null

    /** Fill colour in the normal state. */
    fun setBackgroundColorNormal(color: Int) {
        backgroundNormal = color
        drawsBackground = true
        applyStyle()
    }

    fun setStrokeColor(color: Int) {
        strokeColor = color
        // A stroke set from code without a width gets one pixel, so it shows.
        if (strokeWidth == 0) strokeWidth = 1
        drawsBackground = true
        applyStyle()
    }

    /** Text colour while pressed (also when the pressed state comes from the parent). */
    fun setTextColorPressed(color: Int) {
        textColorPressed = color
        ownsTextColor = true
        applyStyle()
    }

    /** Gap between the text and its compound drawable, in pixels. */
    fun setDefaultStyle(spacing: Int) {
        compoundDrawablePadding = spacing
    }

    /** Rebuilds the text colours and the background, for the parts this view draws itself. */
    fun applyStyle() {
        if (ownsTextColor) setTextColor(
            ColorStateList(
                arrayOf(
                    intArrayOf(-android.R.attr.state_enabled),
                    intArrayOf(android.R.attr.state_pressed),
                    intArrayOf(android.R.attr.state_selected),
                    intArrayOf()
                ),
                intArrayOf(
                    textColorUnable ?: textColorNormal,
                    textColorPressed ?: textColorNormal,
                    textColorSelected ?: textColorNormal,
                    textColorNormal
                )
            )
        )
        if (!drawsBackground) return
        background = StateListDrawable().apply {
            addState(intArrayOf(-android.R.attr.state_enabled), shape(backgroundUnable ?: backgroundNormal))
            addState(intArrayOf(android.R.attr.state_pressed), shape(backgroundPressed ?: backgroundNormal))
            addState(intArrayOf(android.R.attr.state_selected), shape(backgroundSelected ?: backgroundNormal))
            addState(intArrayOf(), shape(backgroundNormal))
        }
    }

    private fun shape(fill: Int): Drawable = GradientDrawable().apply {
        if (radius < 0f) {
            val tl = topLeftRadius.toFloat()
            val tr = topRightRadius.toFloat()
            val br = bottomRightRadius.toFloat()
            val bl = bottomLeftRadius.toFloat()
            cornerRadii = floatArrayOf(tl, tl, tr, tr, br, br, bl, bl)
        } else {
            cornerRadius = this@RTextView.cornerRadius
        }
        setColor(fill)
        if (strokeWidth > 0) setStroke(strokeWidth, strokeColor)
    }

    /** Fill colour in the normal state; the same as [setBackgroundColorNormal]. */
    fun setBgColor(color: Int) = setBackgroundColorNormal(color)

    /**
     * A negative radius makes the background use the four corner radii below (in pixels) in place
     * of [cornerRadius]. [updateBackground] redraws it.
     */
    var radius = 0f
    var topLeftRadius: Number = 0
    var topRightRadius: Number = 0
    var bottomLeftRadius: Number = 0
    var bottomRightRadius: Number = 0

    /** Redraws the background after the radii changed. */
    fun updateBackground() {
        drawsBackground = true
        applyStyle()
    }

    /** Icon drawn before the text in the normal state; [updateIcon] applies the state icons. */
    var iconNormal: Drawable? = null

    /** Icon while pressed; the normal icon when not given. */
    var iconPressed: Drawable? = null

    /** Icon while selected; the normal icon when not given. */
    var iconSelected: Drawable? = null

    /** The normal-state icon, [iconNormal]. */
    var normalIcon: Drawable?
        get() = iconNormal
        set(value) {
            iconNormal = value
        }

    /** The selected-state icon, [iconSelected]. */
    var selectedIcon: Drawable?
        get() = iconSelected
        set(value) {
            iconSelected = value
        }

    /** The icon of the current (selected) state, [iconSelected]. */
    var currentIcon: Drawable?
        get() = iconSelected
        set(value) {
            iconSelected = value
        }

    /** Puts the state icons before the text, each at its own size. */
    fun updateIcon() {
        val normal = iconNormal
        val icon = if (normal == null && iconPressed == null && iconSelected == null) null else
            StateListDrawable().apply {
                iconPressed?.let { addState(intArrayOf(android.R.attr.state_pressed), it) }
                iconSelected?.let { addState(intArrayOf(android.R.attr.state_selected), it) }
                addState(intArrayOf(), normal ?: iconSelected ?: iconPressed)
            }
        setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null)
    }

    /** Applies the state icons, as [updateIcon]. */
    fun refreshIcon() = updateIcon()

    /** Drawables left and right of the text; [refreshDrawables] applies them. */
    var drawableLeft: Drawable? = null
    var drawableRight: Drawable? = null

    /** Drawables at the start and end of the text (mirrored in right-to-left layouts). */
    var iconStart: Drawable? = null
    var iconEnd: Drawable? = null

    /**
     * Shows the side drawables at their own sizes: the start and end ones when either is set,
     * otherwise the left and right ones.
     */
    fun refreshDrawables() {
        if (iconStart != null || iconEnd != null) {
            setCompoundDrawablesRelativeWithIntrinsicBounds(iconStart, null, iconEnd, null)
        } else {
            setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, drawableRight, null)
        }
    }
}
