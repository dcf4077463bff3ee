/*
 * Hosts a stack of grammar-picking fragments in frg_container, driven by GrammarEvent messages
 * handled on the main thread. Type 1 adds the grade list as the root, type 2 pushes one lexicon's
 * grammar overview, type 3 pushes a grammar type's list and type 4 pushes a single grammar's
 * detail. Each step records a title under the fragment's class simple name. loadData posts type 1
 * to start the flow. The associate button stays disabled until a detail is pushed; tapping it
 * sends a LinkGrammarEvent built from that detail, then closes the screen. Back first leaves the
 * grade fragment's search mode, otherwise pops a fragment or finishes.
 */
package com.telriro.teacher.ui.questionAnalyze.activity

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.transition.Slide
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.event.GrammarEvent
import com.telriro.teacher.base.event.LinkGrammarEvent
import com.telriro.teacher.ui.questionAnalyze.fragment.GrammarDetailFragment
import com.telriro.teacher.ui.questionAnalyze.fragment.GrammarDetailListFragment
import com.telriro.teacher.ui.questionAnalyze.fragment.GrammarGradeFragment
import com.telriro.teacher.ui.questionAnalyze.fragment.GrammarTotalFragment
import com.telriro.teacher.view.customView.RTextView
import com.blankj.utilcode.util.FragmentUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.analyze.listener.BackStackListener
import app.util2.getValueOrDefault
import app.util2.setVisible
import app.callback.ActivityRoute

@ActivityRoute
class AssociateGrammarActivity : BaseWhiteStatusActivity(), View.OnClickListener {
    /**
     * Read from the intent and handed to GrammarDetailFragment in the type 4 step; stays null when
     * the extra is absent.
     */
    private var questionId: String? = null
    /**
     * Caller's item position, -1 when not supplied; it is echoed back in LinkGrammarEvent so the
     * receiver can match the result to its item.
     */
    private var position: Int = -1

    /**
     * Maps each pushed fragment's class simple name to its header title; pushing the same fragment
     * class again overwrites its entry.
     */
    val fragmentTitles: HashMap<String, String> = HashMap()
    /**
     * Kept so onDestroy can remove the same listener instance that initView registered.
     */
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: GrammarEvent?) {
        // A null event matches no branch, so nothing is shown.
        when (event?.type) {
            1 -> {
                fragmentTitles[GrammarGradeFragment::class.java.simpleName] = "选择关联语法"
                // The root is added untagged, not hidden and without a back-stack entry, so a
                // later popBackStackImmediate with only this fragment left returns false and the
                // screen finishes.
                FragmentUtils.add(supportFragmentManager, GrammarGradeFragment(), R.id.frg_container, null, false, false)
            }

            2 -> {
                val dataMap = event?.dataMap
                // The title is the lexicon name followed by the grammar suffix, and both lexicon
                // values travel to the fragment as arguments.
                fragmentTitles[GrammarTotalFragment::class.java.simpleName] = dataMap?.getValueOrDefault("lexiconName", "") + "语法"
                val fragment = GrammarTotalFragment()
                val bundle = Bundle()
                bundle.putString("lexiconId", dataMap?.getValueOrDefault("lexiconId", ""))
                bundle.putString("lexiconName", dataMap?.getValueOrDefault("lexiconName", ""))
                fragment.arguments = bundle
                // Added with the class simple name as tag, the true flag puts it on the back
                // stack, and the four animations cover enter, exit, pop-enter and pop-exit.
                FragmentUtils.add(
                    supportFragmentManager, fragment, R.id.frg_container, GrammarTotalFragment::class.java.simpleName, true,
                    R.anim.push_left_in_300, R.anim.zoom_out_exit, R.anim.push_right_in, R.anim.pop_right_out
                )
            }

            3 -> {
                val dataMap = event?.dataMap
                // The title falls back to an empty string when the map or the typeName entry is
                // missing.
                fragmentTitles[GrammarDetailListFragment::class.java.simpleName] = dataMap?.getValueOrDefault("typeName", "") ?: ""
                val fragment = GrammarDetailListFragment()
                val bundle = Bundle()
                bundle.putString("lexiconId", dataMap?.getValueOrDefault("lexiconId", ""))
                bundle.putString("typeId", dataMap?.getValueOrDefault("typeId", ""))
                bundle.putString("typeName", dataMap?.getValueOrDefault("typeName", ""))
                fragment.arguments = bundle
                FragmentUtils.add(
                    supportFragmentManager,
                    fragment,
                    R.id.frg_container, GrammarDetailListFragment::class.java.simpleName, true,
                    R.anim.push_left_in_300, R.anim.zoom_out_exit, R.anim.push_right_in, R.anim.pop_right_out
                )
            }

            4 -> {
                val dataMap = event?.dataMap
                // The detail page gets an empty title.
                fragmentTitles[GrammarDetailFragment::class.java.simpleName] = ""
                FragmentUtils.add(
                    supportFragmentManager,
                    GrammarDetailFragment.newInstance(
                        dataMap?.getValueOrDefault("lexiconId", ""),
                        dataMap?.getValueOrDefault("typeId", ""),
                        dataMap?.getValueOrDefault("grammarId", ""),
                        questionId
                    ),
                    R.id.frg_container, GrammarDetailFragment::class.java.simpleName, true,
                    R.anim.push_left_in_300, R.anim.zoom_out_exit, R.anim.push_right_in, R.anim.pop_right_out
                )
                // A detail is now showing, so the associate button becomes tappable at full
                // opacity.
                findViewById<FrameLayout>(R.id.fl_associate).isEnabled = true
                findViewById<RTextView>(R.id.rtv_associate).alpha = 1.0f
                setSubmitEnabled(true)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_associate_grammar
    }

    override fun initData() {
        questionId = intent?.getStringExtra("questionId")
        // A missing intent or extra both yield -1.
        position = intent?.getIntExtra("position", -1) ?: -1
        setRefreshEnabled(false)
    }

    override fun initView() {
        // Registered so it sees every back-stack change of this activity's fragment manager;
        // onDestroy removes it.
        backStackListener = BackStackListener(this).also {
            supportFragmentManager.addOnBackStackChangedListener(it)
        }
    }

    override fun loadData() {
        // Shows the root by posting type 1 rather than adding it directly, so every step goes
        // through handleEvent.
        GrammarEvent(1).sendEvent()
    }

    override fun initListener() {
        super.initListener()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_associate).setOnClickListener(this)
        // Starts disabled; only the type 4 branch re-enables it.
        setSubmitEnabled(false)
    }

    @Suppress("DEPRECATION")
    override fun initWindow(savedInstanceState: Bundle?) {
        // Slide enter and exit transitions and a white navigation bar are set only on API 21 and
        // above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.enterTransition = Slide()
            window.exitTransition = Slide()
            window.navigationBarColor = Color.WHITE
        }
    }

    @Suppress("DEPRECATION")
    private fun popOrFinish() {
        // popBackStackImmediate returns false when nothing is on the back stack, so the screen
        // closes instead, with the exit transition on API 21+.
        if (!supportFragmentManager.popBackStackImmediate()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) finishAfterTransition() else finish()
        }
    }

    override fun onBackPressed() {
        //搜索状态下先退出搜索，否则回退Fragment或关闭页面
        notGrammarArranged()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> onBackPressed()
            R.id.tv_cancel -> {
                // Cancel closes the whole screen whatever fragments are stacked.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) finishAfterTransition() else finish()
            }

            R.id.fl_associate -> {
                //⚠️关联语法
                val frg = supportFragmentManager.findFragmentByTag(GrammarDetailFragment::class.java.simpleName)
                if (frg is GrammarDetailFragment) {
                    // Type 0 marks a link made from this picker, while GrammarDetailActivity sends
                    // type 1; the screen closes only after the event is sent.
                    LinkGrammarEvent(0, position, frg.buildRequestParams()).sendEvent()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) finishAfterTransition() else finish()
                } else {
                    // Without a detail fragment nothing is sent and a failure toast is shown.
                    ToastUtils.showShort("关联失败!")
                }
            }
        }
    }

    /**
     * 处理返回键
     */
    private fun notGrammarArranged() {
        //当前显示的Fragment
        val frg = supportFragmentManager.fragments.last()
        if (frg is GrammarGradeFragment) {
            var finish = true
            //取消搜索状态
            if (frg.showingDetail) {
                frg.statusView?.showContent()
                //搜索列表-隐藏
                frg.requireView().findViewById<RecyclerView>(R.id.rcv_grammar).setVisible(false)
                //语法列表-显示
                frg.requireView().findViewById<RecyclerView>(R.id.rcv).setVisible(true)
                //清空输入框内容
                frg.requireView().findViewById<EditText>(R.id.edt_input).setText("")
                frg.requireView().findViewById<EditText>(R.id.edt_input).clearFocus()
                frg.showingDetail = false
                finish = false
            }
            // Outside search mode the back press falls through to popping or finishing.
            if (finish) {
                popOrFinish()
            }
        } else {
            // For any other fragment on top, back pops it or closes the screen.
            popOrFinish()
        }
    }

    /** Turns pull-to-refresh of the screen's refresh layout on or off. */
    fun setRefreshEnabled(enabled: Boolean) {
        refreshLayout?.setEnableRefresh(enabled)
    }

    /**
     * Disabling also drops the label to half opacity, so its state is visible; enabling restores
     * full opacity.
     */
    fun setSubmitEnabled(submitEnabled: Boolean) {
        if (submitEnabled) {
            findViewById<FrameLayout>(R.id.fl_associate).isEnabled = true
            findViewById<RTextView>(R.id.rtv_associate).alpha = 1.0f
        } else {
            findViewById<FrameLayout>(R.id.fl_associate).isEnabled = false
            findViewById<RTextView>(R.id.rtv_associate).alpha = 0.5f
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the listener prevents the fragment manager from calling back into a destroyed
        // activity.
        backStackListener?.let { supportFragmentManager.removeOnBackStackChangedListener(it) }
    }
}
