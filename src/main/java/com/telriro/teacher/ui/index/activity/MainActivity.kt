/*
 * Hosts the home and message tabs as fragments in one container. It switches between them by
 * showing and hiding, so each fragment keeps its state. initData sends the app version code for an
 * update check, and MyApplication handles the reply. onUpdateEvent is a sticky main-thread
 * subscriber, so an UpdateEvent posted before the subscription still reaches it.
 */
package com.telriro.teacher.ui.index.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.callback.ActivityRoute
import app.export.AppUpdater
import app.helpers.SchedulerUtil
import app.rx.ApiServiceHolder
import app.util2.buildSignedForm
import com.blankj.utilcode.util.AppUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.MyApplication
import com.telriro.teacher.base.bean.AppUpdateInfo
import com.telriro.teacher.base.event.UpdateEvent
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import request.RequestParams
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.ui.index.fragment.HomePageFragment
import com.telriro.teacher.ui.setting.activity.SettingMainActivity
import com.telriro.teacher.ui.txIM.activity.MyGroupListActivity
import com.telriro.teacher.ui.txIM.fragment.ConversationListFragment

/**
 * 主页：首页与消息两个标签；打开时检查新版本
 */
@ActivityRoute
class MainActivity : BaseWhiteStatusActivity(), View.OnClickListener {

    /**
     * The fragment saved under its tag is looked up first, so after recreation the existing
     * instance is reused instead of a duplicate being added.
     */
    private val homeFragment by lazy { supportFragmentManager.findFragmentByTag("tab_home") as? HomePageFragment ?: HomePageFragment() }
    private val messageFragment by lazy { supportFragmentManager.findFragmentByTag("tab_message") as? ConversationListFragment ?: ConversationListFragment() }

    companion object {
        /**
         * 打开主页
         */
        @JvmStatic
        fun launch(activity: Activity?) {
            activity?.startActivity(Intent(activity, MainActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initView() {
        findViewById<View>(R.id.tv_tab_home).setOnClickListener(this)
        findViewById<View>(R.id.tv_tab_message).setOnClickListener(this)
        findViewById<View>(R.id.iv_setting).setOnClickListener(this)
        findViewById<View>(R.id.tv_my_group).setOnClickListener(this)
        // The screen opens on the home tab, which adds that fragment on first use.
        showTab(0)
    }

    /**
     * 检查新版本：有新版本时 [MyApplication.handleUpdateInfo] 保存更新信息并发出 [UpdateEvent]
     */
    override fun initData() {
        val params = RequestParams(null)
        params.put("version", AppUtils.getAppVersionCode())
        // The result arrives on the main thread; errors are only logged, so a failed check leaves
        // the screen as it is.
        ApiServiceHolder.service.checkUpdate(params.buildSignedForm())
            .compose(SchedulerUtil.ioToMain())
            .subscribe({ MyApplication.handleUpdateInfo(it) }, { MyApplication.logError(it) })
    }

    /**
     * 有新版本：弹出更新提示，确认后下载并安装
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onUpdateEvent(event: UpdateEvent) {
        // Removing the sticky event keeps it from being delivered again to a later subscriber,
        // such as a recreated MainActivity.
        EventBus.getDefault().removeStickyEvent(event)
        // The info is read from what was saved under SAVE_KEY, not from the event; if nothing was
        // saved, no dialog appears.
        val info = MMKV.defaultMMKV().decodeParcelable(AppUpdateInfo.SAVE_KEY, AppUpdateInfo::class.java) ?: return
        AppUpdater(this, info).showDialog(true)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_tab_home -> showTab(0)
            R.id.tv_tab_message -> showTab(1)
            R.id.iv_setting -> startActivity(Intent(this, SettingMainActivity::class.java))
            R.id.tv_my_group -> startActivity(Intent(this, MyGroupListActivity::class.java))
        }
    }

    /**
     * 切换标签：0 首页，1 消息
     */
    private fun showTab(index: Int) {
        // Index 0 means home; any other index is treated as the message tab.
        val shown: Fragment = if (index == 0) homeFragment else messageFragment
        val hidden: Fragment = if (index == 0) messageFragment else homeFragment
        val transaction = supportFragmentManager.beginTransaction()
        // The fragment is added under the same tag the lazy lookups use, so it can be found again
        // after recreation.
        if (!shown.isAdded) transaction.add(R.id.fl_container, shown, if (index == 0) "tab_home" else "tab_message")
        transaction.show(shown)
        if (hidden.isAdded) transaction.hide(hidden)
        // commitNow applies the change synchronously, so isAdded is already current for the next
        // switch.
        transaction.commitNow()
        findViewById<TextView>(R.id.tv_title).text = if (index == 0) "首页" else "消息"
        // The my-groups entry is visible only on the message tab.
        findViewById<View>(R.id.tv_my_group).visibility = if (index == 1) View.VISIBLE else View.GONE
        findViewById<View>(R.id.tv_tab_home).isSelected = index == 0
        findViewById<View>(R.id.tv_tab_message).isSelected = index == 1
    }
}
