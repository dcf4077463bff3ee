/*
 * Shows the resource-package categories as a three-column grid that cannot be refreshed or paged.
 * loadData sends the stored token to getTypeList, and the result arrives in submitPage, not
 * submit. The first successful result builds the adapter, and later results only replace its list.
 * Item taps go through ViewEventListener to this activity. The presenter is bound at construction
 * and detached in onDestroy.
 */
package com.telriro.teacher.ui.eduResource.activity

import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.dialog.ViewEventListener
import app.util2.buildSignedForm
import app.util2.getDimenPixelSize
import app.util2.reLogin
import app.util2.getMapList
import app.load.TypeLoadPresenter
import app.rx.ApiServiceHolder
import app.helpers.SchedulerUtil

import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.MyApplication
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.ui.eduResource.adapter.EducationResourcesTypeAdapter
import com.telriro.teacher.view.customView.TitleBackView
import com.tencent.mmkv.MMKV

import contract.PagedDataView

import json.RequestParams

/**
 * Description: 教学资源包
 */
class EducationResourcesMainActivity : BaseWhiteStatusActivity(), PagedDataView {

    var typeAdapter: EducationResourcesTypeAdapter? = null

    val presenter: TypeLoadPresenter by lazy { TypeLoadPresenter() }

    /**
     * Attaching during construction binds the view before loadData calls checkViewAttached.
     */
    init {
        presenter.attachView(this)
    }

    override fun getLayoutId(): Int
        = R.layout.activity_education_resources_main


    override fun initView() {
        findViewById<TitleBackView>(R.id.title_view)?.setTitle("教学资源包")
        findViewById<LinearLayout>(R.id.ll_root)?.setBackgroundColor(MyApplication.getAppContext().resources.getColor(com.tencent.qcloud.tuicore.R.color.white))

        // These two sizes are applied as padding around the grid: vertical on top and bottom,
        // horizontal on left and right.
        val spacingVertical = getDimenPixelSize(this@EducationResourcesMainActivity, R.dimen.dp_22)//上下间距
        val spacingHorizontal = getDimenPixelSize(this@EducationResourcesMainActivity, R.dimen.dp_26)//左右间距
        findViewById<ViewGroup>(R.id.rcv)?.run {
            setPadding(spacingHorizontal, spacingVertical, spacingHorizontal, spacingVertical)
        }

        // Refresh and load-more are both turned off, so loadData is the only way the grid gets
        // filled; over-scroll dragging is kept just for feel.
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setEnableRefresh(false)
        refreshLayout?.setEnableOverScrollDrag(true)
    }

    override fun initData() {
    }

    override fun submit(data: RequestParams) {
    }

    /**
     * Code "0000" fills or refills the grid, with an empty list showing the empty status. Code
     * "0003" triggers reLogin; any other code toasts the server message.
     */
    override fun submitPage(data: RequestParams) {
        when (data.code) {
            "0000" -> {
                val typeList = data.getMapList()
                if (typeList.isEmpty()) {
                    statusView?.showEmpty()
                } else {
                    statusView?.showContent()
                }
                if (typeAdapter == null) {
                    // Each grid item click goes to ViewEventListener, built with this activity.
                    typeAdapter = EducationResourcesTypeAdapter(typeList).also {
                        it.setOnItemClickListener(ViewEventListener(this))
                    }
                    findViewById<RecyclerView>(R.id.rcv).run {
                        layoutManager = GridLayoutManager(MyApplication.getAppContext(), 3)
                        adapter = typeAdapter
                    }
                } else {
                    typeAdapter?.setList(typeList)
                }
            }

            "0003" -> {
                reLogin()
                statusView?.showError()
            }

            else -> {
                ToastUtils.showShort(data.message)
                statusView?.showError()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun loadData() {
        val params = RequestParams(null).apply {
            // Uses an empty token when none is stored; the request is sent anyway.
            put("token", MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", ""))
        }
        presenter.run {
            checkViewAttached()
            view?.showLoading("请求中...", LoadStatus.LAYOUT)
            val value = model
            val disposable = ApiServiceHolder.service.getTypeList(params.buildSignedForm())
                .compose(SchedulerUtil.ioToMain())
                .subscribe({
                    view?.submitPage(it)
                }, {
                    view?.showErrorLayout()
                    loadError(it)
                })
            addSubscription(disposable)
        }
    }

}
