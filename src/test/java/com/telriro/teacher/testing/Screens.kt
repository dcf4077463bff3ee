package com.telriro.teacher.testing

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiStore
import app.export.LoginHelper
import app.rx.ApiServiceHolder
import app.util2.buildSignedForm
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import request.RequestParams

/** Delivers what the main thread has waiting (request results, posted work). */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * The text of the toast shown last, after what the main thread has waiting is delivered. The app's
 * toasts (utilcode's ToastUtils) draw their text in a view of their own, so it is read from that view.
 */
fun latestToast(): String? {
    idle()
    ShadowToast.getTextOfLatestToast()?.let { return it.toString() }
    val view = ShadowToast.getLatestToast()?.view ?: return null
    return (view as? TextView ?: view.findViewById(android.R.id.message))?.text?.toString()
}

/**
 * Adds a teacher account ([rule] "orz" for an organisation) with [privileges] (home tiles) and signs it
 * in with its password as the login page does, the app saving the reply; returns the server's account.
 */
fun signInWithPassword(
    api: ApiServerRule, privileges: List<Int> = listOf(6), phone: String = "13800000001",
    rule: String = "teacher", name: String = "王老师",
): ApiStore.Account {
    val account = api.store.addAccount(phone, "secret1", name, privileges).also { it.rule = rule }
    val params = RequestParams(null)
    params.put("phone", phone)
    params.put("password", "secret1")
    val reply = ApiServiceHolder.service.login(params.buildSignedForm()).blockingFirst()
    assertEquals("0000", reply.getCode())
    LoginHelper.checkLoginResult(reply.outPojoWhole())
    return account
}

/** The row view at [position], scrolled to and laid out first when it is not bound. */
fun row(rcv: RecyclerView, position: Int): View {
    rcv.findViewHolderForAdapterPosition(position)?.let { return it.itemView }
    rcv.scrollToPosition(position)
    rcv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
    rcv.layout(0, 0, 1080, 6000)
    return rcv.findViewHolderForAdapterPosition(position)!!.itemView
}

fun tapRow(rcv: RecyclerView, position: Int) {
    row(rcv, position).performClick()
    idle()
}

/** The text of view [id] in the row at [position]. */
fun rowText(rcv: RecyclerView, position: Int, id: Int): String =
    row(rcv, position).findViewById<TextView>(id).text.toString()
