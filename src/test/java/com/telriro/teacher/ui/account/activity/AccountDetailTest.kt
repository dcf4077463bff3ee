/*
 * Robolectric tests of the account screen reached from home tile 3, run against the rule's
 * in-process API server. Each test signs in with privilege 3 and fills the server's books for the
 * signed-in phone (the info map, orders, drawings). It then opens the screen from the home tile's
 * intent and follows its rows to the income and withdrawal screens, or to dialog fragments looked
 * up by tag. Values the account screen shows must be seeded before it opens, because open() idles
 * through its first load. Orders and drawings can be added after openAccount(), because the child
 * screen opened later loads them itself.
 */
package com.telriro.teacher.ui.account.activity

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import apiserver.AccountEndpoints
import apiserver.Reply
import com.classic.common.MultipleStatusView
import com.telriro.teacher.R
import com.telriro.teacher.testing.ApiServerRule
import com.telriro.teacher.testing.idle
import com.telriro.teacher.testing.latestToast
import com.telriro.teacher.ui.account.activity.SignedIn.open
import com.telriro.teacher.ui.account.activity.SignedIn.tapHomeTile
import com.telriro.teacher.view.dialog.ShowOrzInfoDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import com.telriro.teacher.testing.rowText
import com.telriro.teacher.testing.signInWithPassword

/**
 * My account (home tile 3): balance, earning rules and organisation, the Alipay binding, order
 * income by date range, and the withdrawals.
 */
@RunWith(RobolectricTestRunner::class)
class AccountDetailTest {

    /**
     * The rule supplies the server that signInWithPassword, SignedIn.books and api.server.register
     * all act on.
     */
    @get:Rule
    val api = ApiServerRule()

    /**
     * One hour in milliseconds, for createTime values set back from now; for example, 3 * 24 *
     * hour is 259,200,000 ms, which is three days back.
     */
    private val hour = 60 * 60 * 1000L

    /**
     * Granting privilege 3 gives the home screen tile 3; nothing is seeded before open(), so use
     * this only where the account screen's own values are not asserted.
     */
    private fun openAccount(): AccountDetailActivity {
        signInWithPassword(api, listOf(3))
        return open(tapHomeTile(3))
    }

    /**
     * The text is read as a String so it can be compared with literals; a missing id fails the
     * test with a NullPointerException on .text.
     */
    private fun text(activity: AccountDetailActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun balanceRulesAndOrganisationAreShown() {
        signInWithPassword(api, listOf(3))
        // books(api) is the store kept for SignedIn.PHONE; seeding it after sign-in but before
        // open() lets the screen's first load read these fields.
        SignedIn.books(api).info.putAll(
            mapOf(
                "account" to 128.5, "usableAccount" to 100, "teacherEarningsRuleTitle" to "收益规则",
                "teacherEarningsRule" to "每单结算后入账", "orzName" to "星光教育",
            )
        )
        val account = open<AccountDetailActivity>(tapHomeTile(3))
        // 128.5 is shown with two decimals; the integer 100 is also shown with two decimals,
        // inside the label prefixed with the yuan sign.
        assertEquals("128.50", text(account, R.id.tv_total_amount))
        assertEquals("可提现金额（元）：¥100.00", text(account, R.id.rtv_withdrawal_amount))
        assertEquals("收益规则", text(account, R.id.tv_rule_title))
        assertEquals("每单结算后入账", text(account, R.id.tv_rule))
        // No alipayAccount was seeded, so the binding row shows its not-bound text.
        assertEquals("未授权绑定", text(account, R.id.tv_ali_account))

        account.findViewById<View>(R.id.ll_agency).performClick()
        // The click commits a DialogFragment; executing pending transactions makes it findable by
        // tag at once. With orzName present the tag is OrzInfoToast.
        account.supportFragmentManager.executePendingTransactions()
        val info = account.supportFragmentManager.findFragmentByTag("OrzInfoToast") as ShowOrzInfoDialog
        assertEquals("星光教育", info.requireView().findViewById<TextView>(R.id.tv_orz_name).text.toString())
    }

    @Test
    fun withoutOrganisationTheAgencyRowSaysSoAndABoundAlipayAccountIsShown() {
        signInWithPassword(api, listOf(3))
        // Only alipayAccount is seeded; orzName is absent, and that sends the agency tap to the
        // noOrzToast dialog instead of the organisation info.
        SignedIn.books(api).info["alipayAccount"] = "wang***@163.com"
        val account = open<AccountDetailActivity>(tapHomeTile(3))
        assertEquals("wang***@163.com", text(account, R.id.tv_ali_account))

        account.findViewById<View>(R.id.ll_agency).performClick()
        account.supportFragmentManager.executePendingTransactions()
        val dialog = account.supportFragmentManager.findFragmentByTag("noOrzToast") as DialogFragment
        assertEquals("您当前没有所属机构", dialog.requireView().findViewById<TextView>(R.id.tv_toast_content).text.toString())
    }

    @Test
    fun alipayBindingAsksTheServerForTheAuthInfoAndHandsItToAlipay() {
        val account = openAccount()
        account.findViewById<View>(R.id.ll_ali_account).performClick()
        account.supportFragmentManager.executePendingTransactions()
        val ask = account.supportFragmentManager.findFragmentByTag("getAlipayAuthStr") as DialogFragment
        assertEquals("是否拉起支付宝授权进行绑定账号？", ask.requireView().findViewById<TextView>(R.id.tv_toast_content).text.toString())
        // The Alipay row first asks for confirmation; tv_toast_right is the button that goes on to
        // request the auth info from the server.
        ask.requireView().findViewById<View>(R.id.tv_toast_right).performClick()
        idle()

        // The Alipay SDK takes the server's auth info on its own thread; with no Alipay app here
        // it answers "cancelled", and nothing is bound.
        val deadline = System.currentTimeMillis() + 30_000
        // Polls both clocks: idleFor runs main-looper work posted back from the SDK's thread, and
        // sleep lets that thread progress. After 30 s the loop gives up and the assertion below
        // sees null.
        while (latestToast() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
        }
        assertEquals("授权取消", latestToast())
        assertEquals("未授权绑定", text(account, R.id.tv_ali_account))
        // After the cancelled authorisation the server's field is expected as an empty string, not
        // as a missing key.
        assertEquals("", SignedIn.books(api).info["alipayAccount"])
    }

    @Test
    fun orderIncomeIsListedAndNarrowedToADateRange() {
        val account = openAccount()
        val now = System.currentTimeMillis()
        // Orders are added after the account screen opened; the income screen opened below fetches
        // them itself. One is 3 days old, the other 2 hours old.
        SignedIn.books(api).orders.addAll(
            listOf(
                mutableMapOf("orderName" to "VIP月卡", "createTime" to now - 3 * 24 * hour, "orderPrice" to 30.0, "amount" to 6.0, "creaditedStatus" to 1),
                mutableMapOf("orderName" to "VIP年卡", "createTime" to now - 2 * hour, "orderPrice" to 298.0, "amount" to 59.6, "creaditedStatus" to 0),
            )
        )
        account.findViewById<View>(R.id.ll_income_detail).performClick()
        val income = open<OrderIncomeDetailActivity>(shadowOf(account).nextStartedActivity)
        val rcv = income.findViewById<RecyclerView>(R.id.rcv)
        assertEquals(2, rcv.adapter!!.itemCount)
        // Row 0 is VIP年卡, the newer order, so income is listed newest first; 298.0 is shown as "¥
        // 298.00" with a space after the sign.
        assertEquals("VIP年卡", rowText(rcv, 0, R.id.tv_title))
        assertEquals("¥ 298.00", rowText(rcv, 0, R.id.tv_price))

        // The calendar button opens the range picker (yesterday to now); confirming narrows the list.
        income.findViewById<View>(R.id.rl_btn).performClick()
        // Confirming the picker without changing anything accepts its initial range, yesterday to
        // now.
        income.dateRangePicker!!.contentView.findViewById<View>(R.id.tv_confirm).performClick()
        // Two seconds of looper time let the refresh run. The 2-hour-old order falls inside the
        // range and the 3-day-old one does not, so one row remains; beginTime > 0 shows a start
        // bound was applied.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(income.beginTime > 0)
        assertEquals(1, rcv.adapter!!.itemCount)
        assertEquals("VIP年卡", rowText(rcv, 0, R.id.tv_title))
    }

    @Test
    fun aRefusedLoadMoreOfIncomeDoesNotSkipAPage() {
        val account = openAccount()
        val now = System.currentTimeMillis()
        // Twenty-five orders an hour apart, with 订单0 the newest; a first page of 20 leaves 5 for
        // page two.
        SignedIn.books(api).orders.addAll((0 until 25).map {
            mutableMapOf<String, Any?>("orderName" to "订单$it", "createTime" to now - it * hour, "orderPrice" to 1.0, "amount" to 1.0, "creaditedStatus" to 1)
        })
        account.findViewById<View>(R.id.ll_income_detail).performClick()
        val income = open<OrderIncomeDetailActivity>(shadowOf(account).nextStartedActivity)
        val rcv = income.findViewById<RecyclerView>(R.id.rcv)
        assertEquals(20, rcv.adapter!!.itemCount)
        // The server refuses the second page once; the next load-more asks for it again.
        api.server.register("teacher/teacherEarningsInfo") { Reply.fail("0001", "系统繁忙") }
        income.refreshLayout!!.autoLoadMore()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        AccountEndpoints.register(api.server)
        income.refreshLayout!!.autoLoadMore()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Twenty-five rows, with 订单20 at position 20, show that the retry asked for page two
        // again. Had the refused call moved the page on, it would have asked for page three, which
        // is empty with 25 orders, and the count would stay 20.
        assertEquals(25, rcv.adapter!!.itemCount)
        assertEquals("订单20", rowText(rcv, 20, R.id.tv_title))
    }

    @Test
    fun incomeWithNoOrdersShowsTheEmptyView() {
        val account = openAccount()
        account.findViewById<View>(R.id.ll_income_detail).performClick()
        val income = open<OrderIncomeDetailActivity>(shadowOf(account).nextStartedActivity)
        // With no orders the first load returns nothing, and the status view switches to its empty
        // state.
        assertEquals(MultipleStatusView.STATUS_EMPTY, income.statusView!!.viewStatus)
    }

    @Test
    fun withdrawalsAreListed() {
        val account = openAccount()
        val now = System.currentTimeMillis()
        // Two withdrawals: one 48 hours old that succeeded (resultStatus 0), and one an hour old
        // that failed (resultStatus -1) with a failDesc.
        SignedIn.books(api).drawings.addAll(
            listOf(
                mutableMapOf("createTime" to now - 48 * hour, "amount" to 100.0, "accountAddress" to "wang***@163.com", "resultStatus" to 0, "resultUpdateTime" to now - 40 * hour, "failDesc" to ""),
                mutableMapOf("createTime" to now - hour, "amount" to 50.0, "accountAddress" to "wang***@163.com", "resultStatus" to -1, "failDesc" to "账户异常"),
            )
        )
        account.findViewById<View>(R.id.ll_withdrawal).performClick()
        val withdrawals = open<WithdrawalDetailActivity>(shadowOf(account).nextStartedActivity)
        val rcv = withdrawals.findViewById<RecyclerView>(R.id.rcv)
        assertEquals(2, rcv.adapter!!.itemCount)
        // Row 0 is the newer, failed withdrawal. 50.0 is shown as "¥50.00" with no space, unlike
        // the income list, and failDesc fills the reason field.
        assertEquals("¥50.00", rowText(rcv, 0, R.id.tv_withdrawal_amount))
        assertEquals("提现失败", rowText(rcv, 0, R.id.tv_result))
        assertEquals("账户异常", rowText(rcv, 0, R.id.tv_fail_reason))
        // Row 1 is the older one: status 0 reads as success, and the account is shown with an
        // Alipay suffix.
        assertEquals("提现成功", rowText(rcv, 1, R.id.tv_result))
        assertEquals("到账账户：wang***@163.com（支付宝）", rowText(rcv, 1, R.id.tv_withdrawal_account))
    }
}
