package com.telriro.teacher.ui.classManager.activity

import android.content.Context
import androidx.fragment.app.FragmentManager
import app.dialog6.showSingleToastNoTitle
import app.popup.DatePickerPopup
import request.JsonUtils
import request.RequestParams
import java.util.Date

/*
 * Call forms the class record screens of this package use, over the shared helpers.
 */

/** The page number of a list request, the same field as [RequestParams.page]. */
var RequestParams.pageNo: Int
    get() = page
    set(value) {
        page = value
    }

/** The number of records a list reply counts, the same field as [RequestParams.total]. */
val RequestParams.recordCount: Int
    get() = total

/** A cached JSON array read back as a list of maps, as [JsonUtils.parseList] does; null if it is not one. */
fun JsonUtils.fromJson(json: String?): MutableList<Any?>? = parseList(json)

/** The plain-call form of [FragmentManager.showSingleToastNoTitle]. */
fun showSingleToastNoTitle(
    fm: FragmentManager,
    tag: String?,
    content: String?,
    leftText: String?,
    isCancelable: Boolean,
    okCallback: (() -> Unit)? = null,
) = fm.showSingleToastNoTitle(tag, content, leftText, isCancelable, okCallback)

/**
 * A [DatePickerPopup] opening on [year], with [listener] told the picked date; the range runs from
 * [yearOffset] years before today (a negative number) up to today.
 */
fun DatePickerPopup(
    mActivity: Context,
    year: Date,
    listener: DatePickerPopup.DateSelectListener?,
    yearOffset: Int,
): DatePickerPopup = DatePickerPopup(mActivity, year, listener, null, yearOffset)
