/*
 * Hosts the login screen: it sets up slide transitions and a translucent status bar with dark
 * icons, then sizes the header views from the status bar and screen height. It builds agreement
 * text with two clickable links and shows SMS and password login fragments in tabbed pages. The
 * tab that opens first comes from the last login type stored in MMKV. initData must store
 * targetTab before loadData builds the fragments, because both fragments receive that value. A
 * loading dialog is shown or dismissed through LoginDialogShowEvent on the main thread.
 */
package com.telriro.teacher.ui.login.activity

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.transition.Slide
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText

import androidx.fragment.app.Fragment

import app.export.StatusBarUtils

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseActivity
import com.telriro.teacher.base.PdfHtml5Activity
import com.telriro.teacher.base.MyApplication
import com.telriro.teacher.base.adapter.ViewPagerFragmentStateAdapter
import com.telriro.teacher.base.event.LoginDialogShowEvent
import com.telriro.teacher.ui.login.fragment.NumberLoginFragment
import com.telriro.teacher.ui.login.fragment.PhoneLoginFragment
import com.telriro.teacher.ui.user.activity.PasswordResetActivity
import com.telriro.teacher.view.dialog.LoadingNormalDialogFragment
import com.tencent.mmkv.MMKV

import kotlinx.android.synthetic.main.activity_login.*

import n1.ScreenUtils

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import app.util2.getDimenPixelSize
import app.util2.setViewHeight
import app.util2.setVisible

import app.callback.ActivityRoute

/**
 * Use : 用户登陆
 */
@ActivityRoute
class LoginActivity : BaseActivity(), View.OnClickListener {

    /**
     * Null until the first show event, then reused for every later show and dismiss.
     */
    private var loadingDialog: LoadingNormalDialogFragment? = null

    //跳转目标，传给登录页面
    private var targetTab: Int = -1

    /**
     * These Slide transitions pair with the scene-transition launch in startLoginActivity and with
     * finishAfterTransition in onBackPressed.
     */
    override fun initWindow(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {  //5.0以上设置转场动画和导航栏颜色
            window.run {
                exitTransition = Slide()
                enterTransition = Slide()
                navigationBarColor = Color.WHITE
            }
        }

        //透明状态栏
        window.attributes = window.attributes.apply {
            // OR-ing keeps the existing flags. With a translucent status bar the layout is drawn
            // under it, so initView sizes v_state to the status bar height.
            this.flags = this.flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        }

        //动态修改状态栏字体颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {  //5.0以上修改状态栏
            //将状态栏字体颜色设置为深色
            if (!StatusBarUtils.setMiuiStatusBarDarkMode(true, this@LoginActivity)) {
                // The fallbacks run in order: MIUI first, then Meizu, then the generic light
                // status bar. Each later call runs only when the earlier one returns false.
                if (!StatusBarUtils.setMeizuStatusBarDarkIcon(window, true)) {  //设置魅族状态栏字体颜色
                    StatusBarUtils.setLightStatusBar(true, this@LoginActivity)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        //登录页布局
        return 2131492958
    }

    override fun initView() {
        val context = MyApplication.getAppContext()
        // getIdentifier returns 0 when the dimen is missing, so statusBarHeight stays 0.
        val resourceId: Int = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        var statusBarHeight = 0
        if (resourceId > 0)
            statusBarHeight = context.resources.getDimensionPixelSize(resourceId)

        // Large screens and above give the header two fifths of the screen height, otherwise half,
        // using integer division. For example, a 2000 px screen gives 800 on a tablet and 1000 on
        // a phone.
        val displayWidthHeightRatio = if ((Resources.getSystem().configuration.screenLayout and   //屏幕尺寸大小
                    Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
        )  //平板大小及以上
            ScreenUtils.getScreenHeight() * 2 / 5
        else
            ScreenUtils.getScreenHeight() / 2

        v_state.setViewHeight(statusBarHeight)
        fl_login_bg.setViewHeight(displayWidthHeightRatio)

        //减去尺寸资源对应的高度
        val emptyViewHeight = displayWidthHeightRatio - statusBarHeight - this.getDimenPixelSize(2131165842)
        // The spacer fills the header below the status bar minus a dimension resource. For
        // example, with a 1000 px header and a 60 px status bar it is 940 px minus that dimension.
        v_empty.setViewHeight(emptyViewHeight)

        iv_close.setOnClickListener(this)
        tv_login_question.setOnClickListener(this)

        // Without LinkMovementMethod the ClickableSpans below would not receive taps.
        cb_user_agreement.movementMethod = LinkMovementMethod.getInstance()
        // SpanUtils applies color and click settings to the text appended just before them, so
        // each style call follows its link text. create() writes the result into the checkbox.
        SpanUtils.with(cb_user_agreement).run {
            append("已阅读并同意")
            //协议链接文字颜色
            val ss = MyApplication.getAppContext().resources.getColor(2131099703)
            append("《隐私政策》")
            setForegroundColor(ss)
            setClickSpan(object : ClickableSpan() {
                override fun onClick(view: View) {
                    //跳转至隐私政策
                    if (this@LoginActivity != null) {
                        PdfHtml5Activity.start(this@LoginActivity, "https://app.example/privacyProtocol", "《隐私政策》")
                    }
                }

                // Overrides the default link look: it keeps the configured color and removes the
                // underline.
                override fun updateDrawState(paint: TextPaint) {
                    paint.color = ss
                    paint.isUnderlineText = false
                }
            })
            append("与")
            val color = MyApplication.getAppContext().resources.getColor(2131099703)
            append("《用户使用协议》")
            setForegroundColor(color)
            setClickSpan(object : ClickableSpan() {
                override fun onClick(view: View) {
                    //跳转至用户使用协议
                    if (this@LoginActivity != null) {
                        PdfHtml5Activity.start(this@LoginActivity, "https://app.example/useProtocol", "《用户使用协议》")
                    }
                }

                override fun updateDrawState(paint: TextPaint) {
                    paint.color = color
                    paint.isUnderlineText = false
                }
            })
            create()
        }


    }

    override fun loadData() {
        // Titles and fragments are added in the same order, so page 0 is SMS login and page 1 is
        // password login. selectLoginTab relies on this order.
        val fragments = ArrayList<Fragment>()
        val titles = ArrayList<String>()
        titles.add("短信登录")
        fragments.add(PhoneLoginFragment().apply {
            arguments = Bundle().apply {
                putInt("toTarget", targetTab)
            }
        })

        titles.add("密码登录")
        fragments.add(NumberLoginFragment().apply {
            arguments = Bundle().apply {
                putInt("toTarget", targetTab)
            }
        })

        val adapter = ViewPagerFragmentStateAdapter(supportFragmentManager, fragments, titles)
        vp.run {
            this.adapter = adapter
        }
        tab_layout.setupWithViewPager(vp)

        //上次登录方式
        val lastLoginMethod = MMKV.defaultMMKV().getInt("LOGIN_TYPE", -1)
        val text: String
        when (lastLoginMethod) {
            2 -> {
                text = "上次登录方式：快捷登录"
                selectLoginTab(LoginType.PHONE_LOGIN)
            }

            3 -> {
                text = "上次登录方式：微信登录"
                selectLoginTab(LoginType.PHONE_LOGIN)
            }

            4 -> {
                text = "上次登录方式：QQ登录"
                selectLoginTab(LoginType.PHONE_LOGIN)
            }

            5 -> {
                text = "上次登录方式：华为账号登录"
                selectLoginTab(LoginType.PHONE_LOGIN)
            }

            1 -> {
                text = "上次登录方式：账号密码登录"
                selectLoginTab(LoginType.NUMBER_LOGIN)
            }

            else -> {
                text = "其它方式登录"
                selectLoginTab(LoginType.PHONE_LOGIN)
                tv_login_type.setVisible(false)
            }
        }

        // This runs in every branch, so the fallback text is set even when the label is hidden.
        tv_login_type.text = text
    }

    /**
     * This must run after the adapter is attached in loadData. The indices match the order in
     * which the fragments were added.
     */
    fun selectLoginTab(type: LoginType) {
        when (type) {
            LoginType.PHONE_LOGIN -> {
                vp.currentItem = 0
            }

            LoginType.NUMBER_LOGIN -> {
                vp.currentItem = 1
            }
        }
    }

    /**
     * 两种登录方式：账号密码登录、短信登录
     */
    enum class LoginType {

        NUMBER_LOGIN,
        PHONE_LOGIN;
    }

    //点击事件开始
    override fun onClick(v: View?) {
        // A null view matches no id and falls through to the empty branch.
        when (v?.id) {
            R.id.tv_login_question -> {
                //忘记密码
                val intent = Intent(this, PasswordResetActivity::class.java)
                startActivity(intent)
            }

            R.id.iv_close -> {
                //关闭当前界面
                onBackPressed()
            }

            else -> {}
        }
    }

    /**
     *  Describe:失去焦点时，键盘隐藏
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // The check runs only on ACTION_DOWN, and only when an EditText has focus. The keyboard
        // hides when the raw touch point is outside that field's on-screen bounds, and the
        // comparisons are strict, so a touch exactly on an edge counts as outside. The event is
        // always passed on to super.
        if (event != null && event.action == MotionEvent.ACTION_DOWN) {
            val view = currentFocus
            var isShouldHideKeyboard = false
            if (view is EditText) {
                val location = intArrayOf(0, 0)
                view.getLocationOnScreen(location)
                val left = location[0]
                val top = location[1]
                val bottom = top + view.height
                val right = left + view.width
                if (event.rawX > left && event.rawX < right && event.rawY > top && event.rawY < bottom)
                    isShouldHideKeyboard = false
                else
                    isShouldHideKeyboard = true
            }
            if (isShouldHideKeyboard)
                KeyboardUtils.hideSoftInput(this)
        }
        return super.dispatchTouchEvent(event)
    }

    override fun onResume() {
        super.onResume()
        // The safe call skips the animation when the view is absent. Resume and pause follow the
        // activity lifecycle.
        lottie_login?.resumeAnimation()
    }

    override fun onPause() {
        super.onPause()
        lottie_login?.pauseAnimation()
    }

    override fun initData() {
        intent?.run {
            // When no extra is present the value stays -1. Both fragments receive it as
            // "toTarget".
            this@LoginActivity.targetTab = this.getIntExtra("toTarget", -1)
        }
    }

    override fun onStop() {
        super.onStop()
        // Hides the keyboard whenever the screen leaves view, including when another activity
        // opens.
        KeyboardUtils.hideSoftInput(this)
    }

    override fun onBackPressed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            // Runs the exit Slide transition before finishing. The close button also routes here.
            finishAfterTransition()
        else
            super.onBackPressed()
    }

    /**
     * 判断是否勾选同意隐私政策和用户使用协议
     */
    fun isAgreementChecked(): Boolean {
        // When the box is unchecked, shows a toast and returns false.
        var isChecked = cb_user_agreement.isChecked
        if (!isChecked) {
            ToastUtils.showShort("勾选同意《用户使用协议》和《隐私政策》才能进行登录!")
        }
        return isChecked
    }

    //Loading显示动画
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: LoginDialogShowEvent) {
        if (event.isShow) {
            // Shows the dialog when no fragment exists yet, when its Dialog has not been created,
            // or when it is not showing, so a repeated show event does not add it twice. showNow
            // commits synchronously, so isShowing is accurate on the next event.
            if (loadingDialog == null || loadingDialog?.dialog == null || !loadingDialog?.dialog!!.isShowing) {  //加载框没有显示
                if (loadingDialog == null) {
                    loadingDialog = LoadingNormalDialogFragment(false, false)
                }
                loadingDialog?.showNow(supportFragmentManager, "LoginActivity")
            }
        } else {  //隐藏Loading显示动画
            loadingDialog?.dismiss()
        }
        if (!event.content.isNullOrEmpty()) {
            // Runs after both showing and dismissing. It does nothing while loadingDialog is still
            // null.
            loadingDialog?.setMessage(event.content)
        }
    }

    /**
     * 跳转至登陆界面
     * @param context
     */
    companion object {
        @JvmStatic
        fun startLoginActivity(context: Context?, toTarget: Int?) {
            // A null context returns without doing anything.
            if (context == null)
                return

            val loginIntent = Intent(context, LoginActivity::class.java).apply {
                putExtra("toTarget", toTarget)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop and later the context is cast to Activity for the scene transition,
                // so callers must pass an Activity there.
                context.startActivity(loginIntent, ActivityOptions.makeSceneTransitionAnimation(context as Activity).toBundle())
            } else {
                context.startActivity(loginIntent)
            }
        }
    }

}
