/*
 * Shows the questions already chosen for one paper and lets the teacher remove them, either one at
 * a time by long press or in bulk through a selection mode, preview the paper, or generate it.
 * Three server calls (listing, deletion and generation) each send their response back through the
 * presenter's attached view into a different QuestionStatusView override:
 * showLoading(RequestParams) renders the list, showContent applies a deletion and showEmpty
 * finishes generation. Rows are mutable maps, and their "isCheck" flag is the state shared by
 * selection, long-press deletion and the row removal that follows server confirmation. The adapter
 * and the selection bar are built only on the first successful list response, so actions taken
 * before that find them null. The title count comes from a disk cache keyed by paper id, from the
 * list total, and from UpdateQuestionCountEvent.
 */
package com.telriro.teacher.ui.makePaper.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import bean.RequestParams
import com.blankj.utilcode.util.CacheDiskStaticUtils
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.event.MakePaperSuccessEvent
import com.telriro.teacher.base.event.UpdateQuestionCountEvent
import com.telriro.teacher.ui.makePaper.adapter.PaperSelectedQuestionsAdapter
import com.telriro.teacher.view.LinearItemDecoration
import com.telriro.teacher.view.customView.RTextView
import com.telriro.teacher.view.customView.TitleBackView
import com.tencent.mmkv.MMKV
import app.quiz.bank.QuestionStatusView
import app.dialog6.showDoubleToast
import app.util2.getDimenPixelSize
import app.util2.getMapList
import app.util2.getValueOrDefault
import app.util2.reLogin
import app.util2.setViewSize
import app.util2.buildSignedForm
import app.export.ClickGuard
import app.export.SelectModeBar
import app.rx.ApiServiceHolder
import app.helpers.SchedulerUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import presenter.ListPresenter
import app.callback.ActivityRoute

/**
 * Acts as the click listener for its own bottom buttons and as the view of its own presenter, so
 * every network result comes back into one of this class's overrides.
 */
@ActivityRoute
class PaperSelectedQuestionsActivity : BaseWhiteStatusActivity(), QuestionStatusView,
    View.OnClickListener {

    /**
     * Stays null until the first "0000" list response, so every use goes through a safe call.
     */
    private var adapter: PaperSelectedQuestionsAdapter? = null
    /**
     * Set in initData to the "paperId" extra, or to "" when that extra is missing. It is sent with
     * every request and used as the suffix of the cached count key.
     */
    private var paperId: String? = null
    /**
     * Created once, together with the adapter. It holds that same adapter, and onQuestionClick and
     * the bulk delete read selection state through it.
     */
    private var operateBar: SelectModeBar<PaperSelectedQuestionsAdapter>? = null
    /**
     * Filled lazily by findCachedView, mapping each view id to the view already found.
     */
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()
    val presenter: ListPresenter by lazy { ListPresenter() }

    /**
     * Touching the lazy presenter here creates it and attaches this activity as soon as the object
     * is constructed, before any lifecycle callback runs.
     */
    init {
        presenter.attachView(this)
    }

    override fun getLayoutId(): Int = 2131492969

    override fun initData() {
        paperId = intent?.getStringExtra("paperId") ?: ""
    }

    override fun initView() {
        // The selection-toggle container has its padding cleared and gets a programmatically added
        // icon, which is sized as a square from a single dimension resource.
        val imageView = ImageView(this)
        imageView.setImageResource(2131558493)
        (this.findCachedView(R.id.rl_btn) as RelativeLayout).setPadding(0, 0, 0, 0)
        (this.findCachedView(R.id.rl_btn) as RelativeLayout).addView(imageView)
        val iconSize = this.getDimenPixelSize(2131165819)
        imageView.setViewSize(iconSize, iconSize)
        (this.findCachedView(R.id.rcv) as RecyclerView?)?.itemAnimator?.let {
            (it as SimpleItemAnimator).supportsChangeAnimations = false
        }
        // Shows the cached count for this paper, or "0" when nothing is cached. The list response
        // may overwrite it later, but only with a non-zero total.
        paperId?.let { id ->
            val countText = CacheDiskStaticUtils.getString("key_cache_paper_question_count_$id", "0")
            (this.findCachedView(R.id.title_view) as TitleBackView)
                .setTitle("\u5df2\u9009\u9898\u76ee\uFF08$countText\uFF09")
        }
    }

    override fun initListener() {
        // The delete button starts disabled. All four buttons route to onClick.
        super.initListener()
        (this.findCachedView(R.id.rl_btn) as RelativeLayout).setOnClickListener(this)
        (this.findCachedView(R.id.rtv_preview) as RTextView).setOnClickListener(this)
        (this.findCachedView(R.id.rtv_generate) as RTextView).setOnClickListener(this)
        (this.findCachedView(R.id.rtv_delete) as RTextView).setOnClickListener(this)
        (this.findCachedView(R.id.rtv_delete) as RTextView).isEnabled = false
    }

    override fun loadData() = loadQuestions()

    /**
     * Fetches the selected questions for paperId using the stored login token, where a missing
     * token is sent as "". The result is handed to showLoading(RequestParams).
     */
    private fun loadQuestions() {
        val params = RequestParams(null)
        params.put("paperId", paperId)
        val token: String = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "") ?: ""
        params.put("token", token)
        // Checks the presenter still has its view before showing the loading state.
        presenter.checkViewAttached()
        presenter.view?.showLoading("\u52a0\u8f7d\u4e2d...")
        val disposable = ApiServiceHolder.service.selectPaperQuestions(params.buildSignedForm())
            .compose(SchedulerUtil.ioToMain())
            .subscribe({ result ->
                presenter.view?.apply {
                    setLoadStatus()
                    showLoading(result)
                }
            }, {
                // On network failure only the loading state and the status view change. The
                // current list and adapter stay as they were.
                presenter.view?.setLoadStatus()
                statusView?.showError()
            })
        presenter.addSubscription(disposable)
    }

    /**
     * Handles the list response. "0000" renders rows, "0003" sends the user to log in again, and
     * any other code shows the server message. The last two also switch to the error view.
     */
    override fun showLoading(data: RequestParams) {
        when (data.getCode()) {
            "0000" -> {
                val records = data.getMapList()
                if (records.isEmpty()) {
                    statusView?.showEmpty()
                } else {
                    statusView?.showContent()
                }
                // A total of 0 leaves whatever title was already shown, for example the cached
                // count from initView.
                val totalCount = data.getTotal()
                if (totalCount != 0 && paperId != null) {
                    (this.findCachedView(R.id.title_view) as TitleBackView)
                        .setTitle("\u5df2\u9009\u9898\u76EE\uFF08$totalCount\uFF09")
                }
                // The first successful response wires the adapter, listeners, layout manager,
                // divider and selection bar. Later responses only replace the rows.
                if (adapter == null) {
                    adapter = PaperSelectedQuestionsAdapter(records)
                    // Taps and long presses on these child views go to the same handlers as taps
                    // on the whole row.
                    adapter?.addChildClickViewIds(2131297329, 2131297669)
                    adapter?.getChildClickViewIds()?.add(2131297669)
                    adapter?.setOnItemClickListener { _, _, position ->
                        onQuestionClick(position)
                    }
                    // Returning true consumes the long press so it does not also count as a normal
                    // click.
                    adapter?.setOnItemLongClickListener { _, _, position ->
                        onQuestionLongClick(position)
                        true
                    }
                    adapter?.setOnItemChildClickListener { _, _, position ->
                        onQuestionClick(position)
                    }
                    adapter?.setOnItemChildLongClickListener { _, _, position ->
                        onQuestionLongClick(position)
                        true
                    }
                    (this.findCachedView(R.id.rcv) as RecyclerView)
                        .layoutManager = LinearLayoutManager(this)
                    (this.findCachedView(R.id.rcv) as RecyclerView)
                        .addItemDecoration(
                            LinearItemDecoration(this.getDimenPixelSize(2131165814)).apply {
                                showFirstDivider = true; showLastDivider = true
                            }
                        )
                    (this.findCachedView(R.id.rcv) as RecyclerView)
                        .adapter = adapter
                    // The bar needs the delete button non-null, so it can only be built once the
                    // layout is inflated.
                    if (operateBar == null) {
                        operateBar = SelectModeBar(
                            this.findCachedView(R.id.ll_operate) as LinearLayout?,
                            this.findCachedView(R.id.ll_bottom_button) as LinearLayout?,
                            (this.findCachedView(R.id.rtv_delete) as RTextView?)!!,
                            this.findCachedView(R.id.rl_btn) as RelativeLayout?,
                            adapter!!
                        )
                    }
                } else {
                    // On reloads the existing adapter, listeners and bar are kept, and only the
                    // data changes.
                    adapter?.setList(records)
                }
            }

            "0003" -> {
                this.reLogin()
                statusView?.showError()
            }

            else -> {
                ToastUtils.showShort(data.getMessage())
                statusView?.showError()
            }
        }
    }

    /**
     * In selection mode a tap toggles the row's selection and refreshes the bar's enabled state.
     * Otherwise it opens the detail page for that row.
     */
    fun onQuestionClick(position: Int) {
        if (adapter?.selectMode == true) {
            operateBar?.let { bar ->
                bar.adapter.toggleItemSelected(position)
                bar.updateSaveEnabled()
            }
        } else {
            adapter?.let { currentAdapter ->
                val item = currentAdapter.data[position]
                if (item != null) {
                    (item as HashMap<String, Any>)["isCheck"] = true
                    val paperId = this@PaperSelectedQuestionsActivity.paperId
                    val questionId = item.getValueOrDefault("questionId", "")
                    val questionType: Int = item.getValueOrDefault("iden", 0)
                    val titleName = item.getValueOrDefault("questionName", "")
                    // The detail page receives the paper id, the question id, the question type
                    // taken from "iden", the question name and the adapter position.
                    val intent = Intent(
                        this@PaperSelectedQuestionsActivity,
                        PaperQuestionDetailActivity::class.java
                    )
                    intent.putExtra("paperId", paperId)
                    intent.putExtra("questionId", questionId)
                    intent.putExtra("type", questionType)
                    intent.putExtra("titleName", titleName)
                    intent.putExtra("position", position)
                    this@PaperSelectedQuestionsActivity.startActivity(intent)
                }
            }
        }
    }

    /**
     * Ignored in selection mode. Otherwise it asks for confirmation and then deletes just this
     * row.
     */
    fun onQuestionLongClick(position: Int) {
        if (adapter?.selectMode == true) {
            return
        }
        supportFragmentManager.showDoubleToast(
            "delTips",
            "\u786E\u5B9A\u5C06\u5F53\u524D\u9898\u76EE\u4ECE\u8BD5\u5377\u4E2D\u79FB\u9664?",
            "\u53D6\u6D88",
            "\u786E\u5B9A"
        ) {
            // The position is the one captured at long-press time and is looked up again when the
            // confirmation action runs.
            adapter?.getItem(position)?.let { item ->
                clearCheckedFlags()
                // Flagged like a selected row, so the list drops it once the server agrees.
                (item as HashMap<String, Any>)["isCheck"] = true
                deleteQuestions(
                    arrayListOf(
                        hashMapOf<String, Any>(
                            "questionId" to item.getValueOrDefault("questionId", ""),
                            "questionType" to item.getValueOrDefault("iden", 0)
                        )
                    )
                )
            }
        }
    }

    /**
     * Posts the question id and type pairs to remove from paperId. The result goes to showContent.
     */
    private fun deleteQuestions(list: List<Map<String, Any>>) {
        val params = RequestParams(null)
        val token: String = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "") ?: ""
        params.put("token", token)
        params.put("paperId", paperId)
        params.putList(list)
        presenter.checkViewAttached()
        presenter.view?.showLoading("\u79fb\u9664\u4e2d...")
        val disposable = ApiServiceHolder.service.paperDelQuestion(params.buildSignedForm())
            .compose(SchedulerUtil.ioToMain())
            .subscribe({ result ->
                presenter.view?.apply {
                    setLoadStatus()
                    showContent(result)
                }
            }, {
                // On failure the loading state is cleared but the "isCheck" flags stay set, so the
                // next successful deletion would also remove those rows from the list.
                presenter.view?.setLoadStatus()
            })
        presenter.addSubscription(disposable)
    }

    /**
     * Handles the deletion response, removing locally every row whose "isCheck" is true.
     */
    override fun showContent(data: RequestParams) {
        when (data.getCode()) {
            "0000" -> {
                ToastUtils.showShort("\u9898\u76ee\u79FB\u9664\u6210\u529F!")
                // "-1" marks an absent count. Only a real count updates the disk cache and is
                // broadcast as UpdateQuestionCountEvent.
                val updatedCount = data.getString("questionCount", "-1")
                if (updatedCount != "-1") {
                    paperId?.let { id ->
                        CacheDiskStaticUtils.put("key_cache_paper_question_count_$id", updatedCount)
                        UpdateQuestionCountEvent(count = updatedCount).sendEvent()
                    }
                }
                // Collects flagged positions first and removes them afterwards, because removing
                // while iterating would change the indices.
                val selectedPositions = ArrayList<Int>()
                adapter?.data?.let { dataList ->
                    dataList.forEachIndexed { index, item ->
                        if (item.getValueOrDefault("isCheck", false)) {
                            selectedPositions.add(index)
                        }
                    }
                }
                // Remove from the end so earlier positions stay valid
                selectedPositions.sortDescending()
                selectedPositions.forEach { position ->
                    adapter?.removeAt(position)
                }
                // Leaves selection mode after a successful deletion.
                operateBar?.setSelected(false)
            }

            "0003" -> this.reLogin()
            else -> ToastUtils.showShort(data.getMessage())
        }
    }

    /**
     * Handles the generation response. On "0000" it notifies listeners with MakePaperSuccessEvent,
     * opens the paper record list and closes this screen.
     */
    override fun showEmpty(data: RequestParams) {
        when (data.getCode()) {
            "0000" -> {
                ToastUtils.showShort("\u8BD5\u5377\u751F\u6210\u6210\u529F!")
                MakePaperSuccessEvent().sendEvent()
                this.startActivity(Intent(this, PaperRecordListActivity::class.java))
                this.finish()
            }

            "0003" -> this.reLogin()
            else -> ToastUtils.showShort(data.getMessage())
        }
    }

    override fun onClick(v: View?) {
        when (v?.id ?: -1) {
            R.id.rl_btn -> {
                // Selection mode needs rows. Before the first successful load the adapter is null,
                // which also counts as empty here.
                if (adapter?.data.isNullOrEmpty()) {
                    ToastUtils.showShort("\u6570\u636E\u5217\u8868\u4E3A\u7A7A!")
                    return
                }
                operateBar?.setSelected(true)
            }

            R.id.rtv_generate -> {
                // Ignore clicks within 800 ms of the previous one
                val currentTime = System.currentTimeMillis()
                // ClickGuard.lastClickTime is shared by generate and delete, and it is updated
                // even when a click is ignored. For example, clicks at 1000, 1500 and 2400 ms give
                // accepted, ignored (500 < 800) and accepted (900 ≥ 800).
                val clickable = currentTime - ClickGuard.lastClickTime >= 800L
                ClickGuard.lastClickTime = currentTime
                if (clickable) {
                    supportFragmentManager.showDoubleToast(
                        "submitConfirm",
                        "\u751F\u6210word\u8BD5\u5377\u540E\uFF0C\u6B64\u8BD5\u5377\u4E0D\u53EF\u518D\u6B21\u6DFB\u52A0\u9898\u76EE\u3002",
                        "\u53D6\u6D88",
                        "\u786E\u5B9A\u751F\u6210"
                    ) {
                        // This runs in the block passed to the confirmation dialog. It posts the
                        // generate request for paperId, and the result goes to showEmpty.
                        val params = RequestParams(null)
                        val token: String =
                            MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "") ?: ""
                        params.put("token", token)
                        params.put("paperId", paperId)
                        presenter.view?.showLoading("\u751f\u6210\u4e2d...")
                        val disposable = ApiServiceHolder.service.generatePaper(params.buildSignedForm())
                            .compose(SchedulerUtil.ioToMain())
                            .subscribe({ result ->
                                presenter.view?.apply {
                                    setLoadStatus()
                                    showEmpty(result)
                                }
                            }, {
                                presenter.view?.setLoadStatus()
                            })
                        presenter.addSubscription(disposable)
                    }
                }
            }

            // Opens the preview page for this paper with a fixed title.
            R.id.rtv_preview -> this.jumpToPreviewPage()

            R.id.rtv_delete -> {
                // Ignore clicks within 800 ms of the previous one
                val currentTime = System.currentTimeMillis()
                val clickable = currentTime - ClickGuard.lastClickTime >= 800L
                ClickGuard.lastClickTime = currentTime
                if (clickable) {
                    supportFragmentManager.showDoubleToast(
                        "delConfirm",
                        "\u786E\u8BA4\u5220\u9664\u5F53\u524D\u9009\u4E2D\u7684\u8BB0\u5F55?",
                        "\u53D6\u6D88",
                        "\u5220\u9664"
                    ) {
                        // Builds the deletion list from flagged rows only while the bar's adapter
                        // is in selection mode. Otherwise the list stays empty.
                        operateBar?.let { bar ->
                            val selectedItems = ArrayList<HashMap<String, Any>>()
                            if (bar.adapter.selectMode) {
                                for (item in bar.adapter.data) {
                                    if (item.getValueOrDefault("isCheck", false)) {
                                        selectedItems.add(
                                            hashMapOf<String, Any>(
                                                "questionId" to item.getValueOrDefault("questionId", ""),
                                                "questionType" to item.getValueOrDefault("iden", 0)
                                            )
                                        )
                                    }
                                }
                            }
                            deleteQuestions(selectedItems)
                        }
                    }
                }
            }
        }
    }

    /**
     * Resets "isCheck" on every row that is a HashMap and skips any other map type.
     */
    private fun clearCheckedFlags() {
        adapter?.data?.forEach { row ->
            (row as? HashMap<String, Any>)?.put("isCheck", false)
        }
    }

    /**
     * Passes the paper id as it is, which may be "" when the screen was opened without one.
     */
    private fun jumpToPreviewPage() {
        val currentPaperId = paperId
        val intent = Intent(this@PaperSelectedQuestionsActivity, PaperDetailPreviewActivity::class.java)
        intent.putExtra("paperId", currentPaperId)
        intent.putExtra("paperName", "\u8BD5\u5377\u9884\u89C8")
        this.startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in init, so the presenter no longer holds this activity after
        // destruction.
        presenter.detachView()
    }

    /**
     * Delivered on the main thread because it changes the title and the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: UpdateQuestionCountEvent?) {
        // Only events with type 0 update the title, using the event's count.
        if (event?.type == 0) {
            (this.findCachedView(R.id.title_view) as TitleBackView)
                .setTitle("\u5DF2\u9009\u9898\u76EE\uFF08${event.count}\uFF09")
            // A position of -1 means no row should be removed. Any other value is removed from the
            // adapter directly.
            val adapterPosition = event.position
            if (adapterPosition != -1) {
                adapter?.removeAt(adapterPosition)
            }
        }
    }

    /**
     * Looks each id up once and then reuses it. A null result is not cached, so ids with no view
     * are searched again on every call.
     */
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
}
