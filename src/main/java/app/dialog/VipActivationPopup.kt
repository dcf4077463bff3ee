/*
 * Bottom popup that lists users in a single-choice list and closes itself when a type-1
 * ActivateVipEvent arrives on the main thread. The adapter is built once with a ViewEventListener
 * of kind 0 that tracks the selected row, and later initData calls only replace the list. Showing
 * the popup registers it with the default EventBus, guarded so repeated shows register it only
 * once.
 */
package app.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.filter.BasePopup
import app.presenter2.ClickHandler
import app.util2.getDimenPixelSize
import app.util2.setWindowAlpha
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import com.telriro.teacher.base.event.ActivateVipEvent
import com.telriro.teacher.ui.account.adapter.VipActivationUserListAdapter
import com.telriro.teacher.view.LinearItemDecoration
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Bottom popup listing users; it is dismissed when an [ActivateVipEvent] of type 1 arrives.
 */
class VipActivationPopup(context: Context, var userList: MutableList<Map<String, Any?>>?, var fragmentManager: FragmentManager) : BasePopup(context) {

    var viewHolder: BaseViewHolder? = null

    /**
     * Exposed so the kind-0 branch of ViewEventListener can read and update the selected position.
     */
    var adapter: VipActivationUserListAdapter? = null


    /**
     * Runs setup as soon as the popup is constructed, so userList must be set by then.
     */
    init {
        initPopup()
    }


    override fun getLayoutId(): Int {
        return R.layout.right_vip_selected_popup_style
    }

    override fun initViews(view: View?) {
        if (view != null) {
            viewHolder = BaseViewHolder(view)
        }
    }

    /**
     * The first call needs a non-null userList (it is asserted with !!), and the RecyclerView
     * setup runs only if the layout has an rcv view. Later calls only hand the current userList to
     * the existing adapter.
     */
    override fun initData() {
        if (adapter == null){
            val rcv = viewHolder?.getViewOrNull<RecyclerView>(R.id.rcv)
            adapter =
                VipActivationUserListAdapter(userList!!).apply {
                    setOnItemClickListener(ViewEventListener(this@VipActivationPopup))
                }
            if (rcv != null){
                rcv.layoutManager = LinearLayoutManager(context)
            }
            if (rcv != null){
                val dimenPixelSize = getDimenPixelSize(context, R.dimen.dp_5)
                val linearItemDecoration = LinearItemDecoration(dimenPixelSize)
                rcv.addItemDecoration(linearItemDecoration)
            }
            if (rcv != null){
                rcv.adapter = adapter
            }
        }else{
            adapter?.setList(userList)
        }
    }

    /**
     * The add and cancel buttons use different listener classes; a dismiss listener is also set
     * here.
     */
    override fun initListeners() {
        val tvAdd = viewHolder?.getViewOrNull<View>(R.id.tv_add)
        tvAdd?.setOnClickListener(ClickListener(this))

        val tvCancel = viewHolder?.getViewOrNull<View>(R.id.tv_cancel)
        tvCancel?.setOnClickListener(ClickHandler(this))

        setOnDismissListener(DismissListener(this))
    }

    /**
     * Dims the host window to 70% only when showAlpha is true.
     */
    override fun showAtBottom(view: View?, showAlpha: Boolean) {
        showAtLocation(view, Gravity.BOTTOM,0,0)
        if (showAlpha){
            context.setWindowAlpha(0.7f)

        }

        // EventBus throws if the same subscriber is registered twice, so registering only when not
        // yet registered makes repeated shows safe.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Only type 1 closes the popup; null events and other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: ActivateVipEvent?){
        if (event != null && event.type == 1){
            dismiss()
        }
    }

}
