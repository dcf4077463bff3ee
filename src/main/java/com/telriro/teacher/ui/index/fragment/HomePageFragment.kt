/*
 * Home tab that shows the permitted function menu in a three-column grid. initView attaches the
 * presenter and sets up the adapter. loadData builds the menu items off the main thread through
 * PrivilegeMenuLoader and passes the result to ShareResultConsumer. The presenter is detached
 * together with the view.
 */
package com.telriro.teacher.ui.index.fragment

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.classmanager.callback.ViewActionHandler
import app.consumer.ShareResultConsumer
import app.helpers.SchedulerUtil
import app.main.contract.MainItemsView
import app.menu.privilege.PrivilegeMenuLoader
import app.presenter.ConfigPresenter
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseFragment
import com.telriro.teacher.mvp.user.model.bean.MainItemInfo
import com.telriro.teacher.ui.index.adapter.HomeMenuAdapter
import io.reactivex.Observable
import java.util.Objects

/**
 * 首页：按登录时保存的权限列出功能菜单
 */
class HomePageFragment : BaseFragment(), MainItemsView {

    val presenter by lazy { ConfigPresenter() }
    var adapter: HomeMenuAdapter? = null

    override fun getLayoutId(): Int = R.layout.fragment_home_page

    override fun initView() {
        presenter.attachView(this)
        adapter = HomeMenuAdapter(ArrayList())
        adapter?.setOnItemClickListener(ViewActionHandler(this))
        requireView().findViewById<RecyclerView>(R.id.rcv).apply {
            layoutManager = GridLayoutManager(context, 3)
            adapter = this@HomePageFragment.adapter
        }
    }

    override fun loadData() {
        presenter.checkViewAttached()
        // requireNonNull throws at once if the presenter has no api, before any work is
        // subscribed.
        Objects.requireNonNull(presenter.api)
        val disposable = Observable.create(PrivilegeMenuLoader)
            .compose(SchedulerUtil.ioToMain())
            .subscribe(ShareResultConsumer(presenter))
        // The disposable is registered with the presenter, so the load belongs to the presenter's
        // subscriptions.
        presenter.addSubscription(disposable)
    }

    override fun showMainItems(items: List<MainItemInfo>) {
        // setList replaces every row, so a reload never duplicates entries.
        adapter?.setList(items)
    }

    override fun onDestroyView() {
        // This detach pairs with the attach in initView.
        presenter.detachView()
        super.onDestroyView()
    }
}
