/*
 * Filter popup with a search field, a level list, a status list, and reset, submit and close
 * controls, shown over a multiple-status view. On creation it asks the server for the vocabulary
 * filter options and shows a loading state in the meantime; the reply and any error go to
 * consumers built with this popup. The handler of each control also receives this popup. The
 * callback field holds the listener that takes a keyword, a lexicon id and a status.
 */
package app.filter

import android.content.Context
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.consumer.SwitchConsumer
import app.consumer.ViewUpdateConsumer
import app.dialog.ClickListener
import app.dialog.DialogClickListener
import app.dialog3.ActionClickListener
import app.network.RequestParams
import app.popup.ResultDismissHandler
import app.presenter2.ClickHandler
import app.rx.ApiServiceHolder
import app.helpers.SchedulerUtil
import app.util2.buildSignedForm
import com.classic.common.MultipleStatusView
import com.telriro.teacher.R
import com.telriro.teacher.view.popupWind.StatusRcvAdapter
import com.telriro.teacher.view.popupWind.VocabularyLevelRcvAdapter

class VocabularyStatusPopup(
    context: Context,
    var callback: OnInputConfirmListener,
) : BasePopup(context) {
    /**
     * These references start as null and are filled by initViews; they sit above init so that
     * their initializers do not overwrite them.
     */
    var levelAdapter: VocabularyLevelRcvAdapter? = null
    var statusAdapter: StatusRcvAdapter? = null
    var searchEdit: EditText? = null
    var levelRecycler: RecyclerView? = null
    var statusRecycler: RecyclerView? = null
    var resetView: View? = null
    var closeView: View? = null
    var submitView: View? = null
    var statusView: MultipleStatusView? = null

    init {
        initPopup()
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun getLayoutId(): Int = R.layout.popup_vocabulary_choose

    override fun initViews(rootView: View?) {
        closeView = rootView?.findViewById(R.id.tv_close)
        submitView = rootView?.findViewById(R.id.tv_ok)
        resetView = rootView?.findViewById(R.id.tv_reset)
        levelRecycler = rootView?.findViewById(R.id.rcv_level)
        statusRecycler = rootView?.findViewById(R.id.rcv_status)
        searchEdit = rootView?.findViewById(R.id.edt_search)
        statusView = rootView?.findViewById(R.id.multipleStatusView)
    }

    override fun initData() {
        // RequestParams is built with null, and nothing is put into it before it is signed.
        val params = RequestParams(null)

        statusView?.showLoading()
        ApiServiceHolder.service.getVocabularyFilterOptions(params.buildSignedForm())
            .compose(SchedulerUtil.ioToMain())
            .subscribe(
                ViewUpdateConsumer(this),
                SwitchConsumer(this),
            )
    }

    /**
     * initPopup runs this before initData, so the retry listener is in place before the first load
     * starts.
     */
    override fun initListeners() {
        setOnDismissListener(ResultDismissHandler(this))
        closeView?.setOnClickListener(ActionClickListener(this))
        resetView?.setOnClickListener(DialogClickListener(this))
        submitView?.setOnClickListener(ClickListener(this))
        statusView?.setOnRetryClickListener(ClickHandler(this))
    }
}
