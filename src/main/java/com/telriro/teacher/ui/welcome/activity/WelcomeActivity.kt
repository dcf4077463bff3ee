/*
 * Splash screen that first checks the stored agreeToTheAgreement flag in MMKV. When the flag is
 * false it shows the agreement dialog; otherwise it prepares the temp directory and, after one
 * second, runs DelayedAction. The dialog reports back through the two listener interfaces. The
 * index callback stores acceptance, calls initTuiSdk and continues the same delayed path. The
 * string callback closes the app.
 */
package com.telriro.teacher.ui.welcome.activity

import app.course.actions.DelayedAction
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.callback.OnIndexClickListener
import app.callback.OnStringClickListener
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ThreadUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.MyApplication
import com.telriro.teacher.view.dialog.UserAgreementTipsDialog
import com.tencent.mmkv.MMKV
import app.export.StoragePaths
import utils.FileUtils

/**
 * 闪屏页
 */
class WelcomeActivity : AppCompatActivity(), OnStringClickListener, OnIndexClickListener {

    private var agreementDialog: UserAgreementTipsDialog? = null

    companion object {
        const val initialIndex = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the system brought an existing task to the front, this new splash instance finishes
        // at once and leaves the running screens untouched.
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
            return
        }
        setContentView(R.layout.activity_welcome)
        // The default of false means the dialog shows until acceptance has been stored.
        if (!MMKV.defaultMMKV().decodeBool("agreeToTheAgreement", false)) {
            val agreementDialog = agreementDialog
            if (agreementDialog == null) {
                val titles = arrayOf("温馨提示")
                this.agreementDialog = UserAgreementTipsDialog().apply {
                    arguments = Bundle().apply {
                        putBoolean("cancelAble", false)
                        // With initialIndex 0 the loop runs only for index 0, so only the title is
                        // put into the arguments.
                        for (index in 0 until initialIndex + 1) {
                            when (index) {
                                initialIndex -> putString("title", titles[initialIndex])
                                initialIndex + 1 -> putString("content", titles[initialIndex + 1])
                            }
                        }
                    }
                }
                this.agreementDialog!!.show(supportFragmentManager, "UserAgreement")
            } else {
                agreementDialog.dismiss()
                this.agreementDialog?.show(supportFragmentManager, "UserAgreement")
            }
        } else {
            launchMainAfterDelay()
        }

    }

    override fun onClick(index: Int) {
        // The flag is stored before continuing, so later launches pass the check in onCreate and
        // skip the dialog.
        MMKV.defaultMMKV().encode("agreeToTheAgreement", true)
        MyApplication.getInstance().initTuiSdk()
        launchMainAfterDelay()
    }

    /** 创建临时目录后, 延迟1秒执行欢迎页结束操作 */
    fun launchMainAfterDelay() {
        FileUtils.createOrExistsDir(FileUtils.getFileByPath(StoragePaths.tempDir))
        // DelayedAction receives this activity, and the main handler holds that reference for the
        // 1000 ms delay.
        ThreadUtils.getMainHandler().postDelayed(DelayedAction(this), 1000L)
    }

    /**
     * Declining ends the app: the activity finishes, ActivityUtils.a() runs, and then the process exits.
     */
    override fun onClick(value: String) {
        finish()
        ActivityUtils.finishAllActivities()
        System.exit(0)
    }


}
