/*
 * Robolectric tests of the VIP places screen (home tile 5) against the rule's API server. openVip
 * signs in with privilege 5 and seeds the place count and rule before the first load. Activation
 * goes in steps. Typing a phone and tapping activate looks the member up. A popup lists the match
 * and takes a remark, and its cancel button leads on to a confirm dialog fragment. That dialog's
 * activate button sends the request, and a result dialog found by tag reports the outcome. The
 * activation records and purchase records screens open from links on the VIP screen, and each
 * loads its own list from the server.
 */
package com.telriro.teacher.ui.account.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import apiserver.AccountEndpoints
import com.classic.common.MultipleStatusView
import com.telriro.teacher.R
import com.telriro.teacher.testing.ApiServerRule
import com.telriro.teacher.testing.idle
import com.telriro.teacher.ui.account.activity.SignedIn.open
import com.telriro.teacher.ui.account.activity.SignedIn.tapHomeTile
import com.telriro.teacher.view.dialog.VipActivationUserInfoConfirmDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.telriro.teacher.testing.rowText
import com.telriro.teacher.testing.signInWithPassword

/**
 * VIP places (home tile 5): finding a member by phone and activating VIP for them, and the
 * activation and places purchase records the screen links to.
 */
@RunWith(RobolectricTestRunner::class)
class VipActivationTest {

    @get:Rule
    val api = ApiServerRule()

    /**
     * The place count and rule text are seeded before open() so that the screen's first load shows
     * them.
     */
    private fun openVip(places: Int): AgencyAccountVipActivationActivity {
        signInWithPassword(api, listOf(5))
        SignedIn.books(api).availablePlaces = places
        SignedIn.books(api).vipRule = "每个名额可为一位会员激活一年VIP"
        return open(tapHomeTile(5))
    }

    /**
     * The view is nullable because DialogFragment.view is; a null view fails the test through !!.
     */
    private fun text(view: View?, id: Int) = view!!.findViewById<TextView>(id).text.toString()

    /** Types [phone] and taps "find member and activate". */
    private fun search(vip: AgencyAccountVipActivationActivity, phone: String) {
        // idle() lets the lookup request and its reply run before the caller looks for the popup
        // or a result dialog.
        vip.findViewById<EditText>(R.id.edt_phone).setText(phone)
        vip.findViewById<View>(R.id.rtv_activation).performClick()
        idle()
    }

    /** The message of the screen's result dialog under [tag]; taps its button. */
    private fun resultDialog(vip: AgencyAccountVipActivationActivity, tag: String): String {
        // The result dialog is committed as a fragment; executing pending transactions makes it
        // findable by its tag.
        vip.supportFragmentManager.executePendingTransactions()
        val dialog = vip.supportFragmentManager.findFragmentByTag(tag) as DialogFragment
        // The message is read before the left button is tapped and the looper is idled.
        val message = text(dialog.view, R.id.tv_toast_content)
        dialog.requireView().findViewById<View>(R.id.tv_toast_left).performClick()
        idle()
        return message
    }

    @Test
    fun aMemberFoundByPhoneIsActivatedWithARemark() {
        val members = AccountEndpoints.storeOf(api.server)
        // Members are kept in the account store itself, not in the signed-in phone's books; M001
        // is the id the confirm dialog shows.
        members.addMember("13700000001", "小明", "M001")
        val vip = openVip(3)
        assertEquals("3", text(vip.window.decorView, R.id.tv_account_count))
        assertEquals("每个名额可为一位会员激活一年VIP", text(vip.window.decorView, R.id.tv_rule))
        val button = vip.findViewById<View>(R.id.rtv_activation)
        vip.findViewById<EditText>(R.id.edt_phone).setText("1370000")
        // A seven-digit phone leaves the activate button disabled.
        assertFalse(button.isEnabled)

        search(vip, "13700000001")
        // The member match appears in a PopupWindow rather than a fragment, so it is read through
        // Robolectric's latest popup.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
        val rcv = popup.contentView.findViewById<RecyclerView>(R.id.rcv)
        assertEquals("小明", rowText(rcv, 0, R.id.tv_user_name))
        popup.contentView.findViewById<EditText>(R.id.et_content).setText("暑期班")
        // In this popup, tv_cancel leads on to the confirm dialog and carries the typed remark
        // with it.
        popup.contentView.findViewById<View>(R.id.tv_cancel).performClick()
        vip.supportFragmentManager.executePendingTransactions()

        val confirm = vip.supportFragmentManager.findFragmentByTag("VipActivationDialog") as VipActivationUserInfoConfirmDialog
        assertEquals("手机号：13700000001", text(confirm.view, R.id.tv_phone))
        assertEquals("ID：M001", text(confirm.view, R.id.tv_uid))
        assertEquals("暑期班", text(confirm.view, R.id.rtv_remark))
        // A successful activation spends one place, so the count goes from 3 to 2. The member is
        // marked vip, and the remark is logged with the activation.
        confirm.requireView().findViewById<View>(R.id.rtv_activation).performClick()
        idle()

        assertEquals("激活成功", resultDialog(vip, "ActivateVipResult"))
        assertEquals("2", text(vip.window.decorView, R.id.tv_account_count))
        assertEquals(true, members.members.single()["vip"])
        assertEquals("暑期班", SignedIn.books(api).activateLogs.single()["remark"])
        // Confirming the result closes the popup and the member dialog.
        assertFalse(popup.isShowing)
        vip.supportFragmentManager.executePendingTransactions()
        // Executing pending transactions applies the dialog's removal before the tag lookup
        // expects null.
        assertNull(vip.supportFragmentManager.findFragmentByTag("VipActivationDialog"))
    }

    @Test
    fun anUnknownPhoneAndNoPlacesLeftShowTheServerMessage() {
        AccountEndpoints.storeOf(api.server).addMember("13700000001", "小明")
        // The member exists, but with zero places the activation is refused at the last step.
        val vip = openVip(0)

        search(vip, "13700000009")
        // An unknown phone gets the lookup's refusal message in the CheckMemberResult dialog.
        assertEquals("未找到该手机号的会员", resultDialog(vip, "CheckMemberResult"))

        search(vip, "13700000001")
        // These are the happy path's steps run straight through: the popup's cancel, then the
        // confirm dialog's activate.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.tv_cancel).performClick()
        vip.supportFragmentManager.executePendingTransactions()
        (vip.supportFragmentManager.findFragmentByTag("VipActivationDialog") as DialogFragment)
            .requireView().findViewById<View>(R.id.rtv_activation).performClick()
        idle()
        assertEquals("可激活名额不足", resultDialog(vip, "ActivateVipResult"))
        assertEquals("0", text(vip.window.decorView, R.id.tv_account_count))
        // The refusal leaves the count at 0 and logs no activation.
        assertTrue(SignedIn.books(api).activateLogs.isEmpty())
    }

    @Test
    fun activationRecordsArePagedTwentyAtATime() {
        val vip = openVip(0)
        val now = System.currentTimeMillis()
        // Twenty-five logs a minute apart; 会员0 is the newest and the only one with a remark.
        // Phones are zero-padded to four digits, so i = 7 gives 13700000007.
        repeat(25) { i ->
            SignedIn.books(api).activateLogs.add(
                mutableMapOf("nickName" to "会员$i", "phone" to "1370000%04d".format(i), "remark" to if (i == 0) "暑期班" else "", "createTime" to now - i * 60_000L, "activateStatus" to 0)
            )
        }
        vip.findViewById<View>(R.id.rtv_activation_record).performClick()
        val records = open<ActivationVipRecordActivity>(shadowOf(vip).nextStartedActivity)
        val rcv = records.findViewById<RecyclerView>(R.id.rcv)
        assertEquals(20, rcv.adapter!!.itemCount)
        assertEquals("会员0", rowText(rcv, 0, R.id.tv_user_name))
        assertEquals("暑期班", rowText(rcv, 0, R.id.tv_remark))
        // activateStatus 0 is shown as success.
        assertEquals("成功", rowText(rcv, 0, R.id.tv_activation_result))

        records.refreshLayout!!.autoLoadMore()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertEquals(25, rcv.adapter!!.itemCount)
        // Load-more fetches the remaining 5. tv_index counts from one, so position 20 reads "21".
        assertEquals("21", rowText(rcv, 20, R.id.tv_index))
    }

    @Test
    fun noActivationsShowTheEmptyViewAndPurchasesAreListed() {
        val vip = openVip(0)
        // A single purchase record, seeded before its screen is opened below.
        SignedIn.books(api).recharges.add(mutableMapOf("places" to 50, "availablePlaces" to 12, "createTime" to 1_700_000_000_000L, "deadline" to 1_800_000_000_000L))
        vip.findViewById<View>(R.id.rtv_activation_record).performClick()
        val records = open<ActivationVipRecordActivity>(shadowOf(vip).nextStartedActivity)
        // No activation logs were seeded, so the records screen shows its empty state.
        assertEquals(MultipleStatusView.STATUS_EMPTY, records.statusView!!.viewStatus)

        vip.findViewById<View>(R.id.rtv_recharge_record).performClick()
        // nextStartedActivity pops the earliest unread start, so the records intent read above is
        // not returned again.
        val purchases = open<AgencyVipRechargeRecordActivity>(shadowOf(vip).nextStartedActivity)
        val rcv = purchases.findViewById<RecyclerView>(R.id.rcv)
        assertEquals(1, rcv.adapter!!.itemCount)
        assertEquals("50", rowText(rcv, 0, R.id.tv_places))
        // The 50 places are shown bare; the 12 available places come with a label.
        assertEquals("剩于可用名额：12", rowText(rcv, 0, R.id.tv_available_places))
    }
}
