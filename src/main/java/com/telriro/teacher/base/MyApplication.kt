/*
 * Sets up process-wide services when the app starts and exposes a few static helpers. onCreate
 * stores the application context and instance, then runs initMainProcess only in the main process.
 * initMainProcess configures MMKV, logging, toasts and the RxJava error handler, re-checks any
 * saved login token with the server, sets refresh-layout defaults, and starts the IM SDK only once
 * the agreement is accepted. The companion also builds the shared video cache lazily and stores
 * server update info for later readers.
 */
package com.telriro.teacher.base

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.text.TextUtils
import android.view.Gravity
import androidx.multidex.MultiDex
import app.rx.ApiServiceHolder
import c6.ErrorMapper
import app.export.AgreementStore
import app.export.LoginHelper
import app.export.ProcessUtils
import app.export.StoragePaths
import app.export.UserSessionStore
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.CrashUtils
import com.blankj.utilcode.util.Utils
import com.telriro.teacher.base.bean.AppUpdateInfo
import com.telriro.teacher.base.event.UpdateEvent
import com.telriro.teacher.ui.login.activity.LoginActivity
import com.telriro.teacher.ui.txIM.message.TIMSystemTextMessageBean
import com.telriro.teacher.ui.txIM.viewHolder.TIMSystemTextViewHolder
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.imsdk.v2.V2TIMSDKConfig
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import com.tencent.qcloud.tuicore.R
import com.tencent.qcloud.tuicore.TUIConfig
import com.tencent.qcloud.tuicore.TUILogin
import com.tencent.qcloud.tuikit.tuichat.TUIChatService
import app.helpers.SchedulerUtil
import com.danikula.videocache.HttpProxyCacheServer
import java.io.File
import n1.JsonUtils
import app.presenter2.ForegroundToastListener
import app.presenter2.ImConnectListener
import t8.RequestParams
import app.util2.buildSignedForm
import app.util2.dpToPx
import app.util2.getDimenFloat
import app.util2.showShortToast
import app.lifecycle.AppLifecycleObserver
import com.blankj.utilcode.util.LogUtils
import io.reactivex.plugins.RxJavaPlugins

/**
 * Suppresses the lint warning raised by the static Context field held in the companion.
 */
@SuppressLint("StaticFieldLeak")
class MyApplication : Application() {
    // 单例
    companion object {
        // 腾讯云 IM 的 SDKAppID
        private const val SDK_APP_ID = 0

        private var instance: MyApplication? = null
        /**
         * Returns the instance stored by onCreate; if called before that, it creates and caches a
         * plain MyApplication object instead.
         */
        fun getInstance() = instance ?: MyApplication().also { instance = it }

        /**
         * Assigned at the start of onCreate; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var context: Context

        @JvmStatic
        fun getAppContext(): Context = context

        /**
         * The cache is built on first call and kept on the application object, so every caller
         * shares one server; the context's applicationContext must be MyApplication or the cast
         * throws ClassCastException.
         */
        fun getVideoCache(context: Context): HttpProxyCacheServer {
            val application: MyApplication = context.applicationContext as MyApplication
            var videoCache: HttpProxyCacheServer? = application.videoCache
            if (videoCache == null) {
                videoCache = application.createVideoCache()
                application.videoCache = videoCache
            }
            return videoCache
        }

        /**
         * 保存接口返回的更新信息，并发送更新事件
         */
        fun handleUpdateInfo(data: RequestParams) {
            // Only a "0000" response with non-empty path and version is stored; anything else
            // saves nothing and sends no event.
            if (data.getCode() == "0000") {
                if (data.outPojoWithDef("path", "").isNotEmpty()
                    && data.outPojoWithDef("version", "").isNotEmpty()
                ) {
                    // Round-trips the whole payload map through JSON to turn it into an
                    // AppUpdateInfo.
                    val info = JsonUtils.fromJson(JsonUtils.toJson(data.outPojoWhole()), AppUpdateInfo::class.java)
                    MMKV.defaultMMKV().encode("updateInfo", info)
                    // Sent as a sticky event so subscribers that register later still receive it.
                    UpdateEvent(0).sendStickyEvent()
                }
            }
        }

        fun logError(e: Throwable) {
            LogUtils.e(ErrorMapper.map(e))
        }
    }


    override fun onCreate() {
        super.onCreate()
        // Context and instance are set first so the rest of initialisation can use getAppContext
        // and getInstance.
        context = applicationContext
        instance = this

        // 检测app当前进程，是否为主进程
        val currentProcessName: String? = ProcessUtils.getProcessName(this)
        // onCreate runs once in every process of the app; only the process named after the package
        // does the full setup.
        val mainProcessName: String = packageName
        if (mainProcessName == currentProcessName) {
            initMainProcess()
        }
    }

    /**
     * 初始化腾讯 IM（TUIKit）
     */
    fun initTuiSdk() {
        // initMainProcess calls this only after the agreement is accepted. It initialises IM with
        // an ImConnectListener, registers AppLifecycleObserver, sets default group and user
        // avatars, and registers the "app:ImSystemText" custom message with its bean and view
        // holder.
        val config = V2TIMSDKConfig()
        config.logLevel = V2TIMSDKConfig.V2TIM_LOG_NONE // 不输出日志
        // 初始化 SDK
        TUILogin.init(this, SDK_APP_ID, config, ImConnectListener())
        // 注册AppLifecycle
        registerActivityLifecycleCallbacks(AppLifecycleObserver(context))
        //设置默认群图标
        TUIConfig.setDefaultGroupAvatarImage(R.drawable.core_default_group_icon_work_light)
        //设置默认用户图标
        TUIConfig.setDefaultAvatarImage(R.drawable.core_default_user_icon_light);

        // 注册自定义消息类型
        TUIChatService.getInstance().addCustomMessageType2(
            "app:ImSystemText",
            TIMSystemTextMessageBean::class.java,
            TIMSystemTextViewHolder::class.java,
        )
    }

    /**
     * 主进程中的初始化
     */
    private fun initMainProcess() {
        // Must run before any defaultMMKV call, such as the one in handleUpdateInfo.
        MMKV.initialize(this, MMKVLogLevel.LevelNone)
        // Utils.init comes before the CrashUtils, LogUtils and ToastUtils setup that follows.
        Utils.init(this)
        CrashUtils.init()
        val logConfig = LogUtils.getConfig()
        // With the switch off, LogUtils calls in this class print nothing.
        logConfig.setLogSwitch(false)
        logConfig.setGlobalTag("[demoTeacherLog]")
        logConfig.setBorderSwitch(false)
        val toastUtils = ToastUtils.getDefaultMaker()
        toastUtils.setBgColor(context.resources.getColor(2131100169))
        toastUtils.setTextColor(context.resources.getColor(R.color.white))
        // The next step divides the dimension's pixel size by scaledDensity and adds 0.5 before
        // truncating, rounding to the nearest sp: 44 px at 3.0 gives 14.67 + 0.5 = 15.17, so 15.
        toastUtils.setDurationIsLong(true)
        // 尺寸资源转换为 sp
        toastUtils.setTextSize((getDimenFloat(2131165714) / Resources.getSystem().displayMetrics.scaledDensity + 0.5f).toInt())
        // Toasts sit at the bottom, raised 80 dp.
        toastUtils.setGravity(Gravity.BOTTOM, 0, 80.dpToPx())
        AppUtils.registerAppStatusChangedListener(ForegroundToastListener())
        // RxJava sends errors it cannot deliver to a subscriber here; without a handler it
        // rethrows them and the app crashes.
        RxJavaPlugins.setErrorHandler {
            LogUtils.e(ErrorMapper.map(it))
        }
        val token = UserSessionStore.getToken()
        // Null or empty tokens skip the check, so a logged-out user triggers no request.
        if (!TextUtils.isEmpty(token)) {
            val params = RequestParams()
            params.put("token", token)
            // The signed request runs on an IO thread and its result arrives on the main thread.
            ApiServiceHolder.service.checkToken(params.buildSignedForm())
                .compose(SchedulerUtil.ioToMain()).subscribe(
                    {
                        // "0000" saves the returned user info and marks the token valid; "0001"
                        // shows the server message, invalidates and clears the login, and opens
                        // LoginActivity; other codes are ignored.
                        when (it.getCode()) {
                            "0000" -> {
                                LogUtils.d("checkToken：${it.outPojoWhole()}")
                                val map = it.outPojoWhole()
                                UserSessionStore.saveUserInfo(map)
                                LoginHelper.onTokenValid()
                            }
                            "0001" -> {
                                it.getMessage()?.let { msg -> showShortToast(msg) }
                                LoginHelper.onTokenInvalid()
                                UserSessionStore.clearLogin()
                                ActivityUtils.startActivity(LoginActivity::class.java)
                            }
                        }
                    }, {
                        // Network failures are only logged, so the saved session is kept.
                        LogUtils.e(ErrorMapper.map(it))
                    })
        }
        // Defaults apply to every SmartRefreshLayout created after this point.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ -> ClassicsHeader(context) }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ -> ClassicsFooter(context) }

        if (AgreementStore.isAgreed()) {  // 检测是否用户点了暂时不同意或同意协议
            initTuiSdk()
        }
    }

    /**
     * MultiDex is installed here, before onCreate, so classes in secondary dex files can be loaded
     * during initialisation.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
    }

    /**
     * Stays null until getVideoCache first asks for it.
     */
    private var videoCache: HttpProxyCacheServer? = null

    private fun createVideoCache(): HttpProxyCacheServer {
        val builder = HttpProxyCacheServer.Builder(context)
        // externalCacheDir can be null when external storage is unavailable; then
        // StoragePaths.videoCacheDir is used.
        val cacheDir = context.externalCacheDir
        val videoCacheDir = cacheDir?.let {
            // A "video" folder beside the external cache folder, inside the app's external
            // directory.
            val file = File(it.parentFile, "video")
            if (!file.exists()) {
                file.mkdir()
            }
            file
        } ?: File(StoragePaths.videoCacheDir)
        // mkdirs also creates missing parents, which the fallback path may need.
        if (!videoCacheDir.exists()) {
            videoCacheDir.mkdirs()
        }
        builder.cacheDirectory(videoCacheDir)
        // 512 × 1024 × 1024 = 536,870,912 bytes, computed as Long.
        builder.maxCacheSize(512 * 1024 * 1024.toLong())
        return builder.build()
    }
}
