/*
 * Shows a document inside an X5 TbsReaderView, taking either a local path or a network URL from
 * the launching intent. loadData decides whether the X5 core is usable from a persisted MMKV flag
 * plus QbSdk.canLoadX5. If it is not usable, loadData either re-initialises the core directly or
 * shows a two-button dialog: the ok button hands pdf/txt files to TxtResourcePreviewActivity and
 * closes, and the cancel button starts the core download. Core setup finishes asynchronously
 * through a TBSSdkInitEvent on the event bus, which records success and calls loadFile. loadFile
 * caches remote files under a digest of their URL before showDocument attaches a reader view,
 * which onDestroy detaches and stops.
 */
package com.telriro.teacher.base

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.LinearLayout
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.telriro.teacher.R
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.event.TBSSdkInitEvent
import com.telriro.teacher.ui.eduResource.activity.TxtResourcePreviewActivity
import com.telriro.teacher.utils.okhttp.OkHttpUtils
import com.telriro.teacher.utils.okhttp.callback.FileCallBack as MyFileCallBack
import com.telriro.teacher.view.customView.TitleBackView
import com.tencent.mmkv.MMKV
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.TbsReaderView
import app.dialog6.showDoubleToast
import app.export.AgreementStore
import app.export.SignUtils
import okhttp3.Call as ExportCallTag
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.presenter2.BundleBuilder
import app.presenter2.TbsInitAction
import app.presenter2.TbsPreInitCallback
import app.callback.ActivityRoute
import storage.FileUtils
import app.export.StoragePaths
import app.util2.postDelayed
import app.util2.runOnMain
import java.io.File
import java.io.UnsupportedEncodingException
import java.util.HashMap
import java.util.Locale

@ActivityRoute
class BaseFileBrowserActivity : BaseWhiteStatusActivity() {
    /**
     * Intent extras are read once in initData; fileNetUrl may later be rewritten to an absolute
     * URL when it lacks an http prefix.
     */
    private var fileNetUrl: String? = null
    private var filePath: String? = null
    private var fileName: String? = null
    private var fileSuffix: String? = null
    /**
     * A new instance is created by each showDocument call; the last one is released in onDestroy.
     */
    private var tbsReaderView: TbsReaderView? = null
    override fun getLayoutId(): Int {
        return 2131492910
    }

    /**
     * Missing extras leave the fields null; loadData treats that as an error only when both path
     * and URL are empty.
     */
    override fun initData() {
        val intent = intent
        if (intent != null) {
            fileNetUrl = intent.getStringExtra("fileNetUrl")
            filePath = intent.getStringExtra("filePath")
            fileName = intent.getStringExtra("fileName")
            fileSuffix = intent.getStringExtra("fileSuffix")
        }
    }

    override fun initView() {
        if (!fileName.isNullOrEmpty()) {
            findViewById<TitleBackView>(R.id.title_view).setTitle(fileName!!)
        }
    }

    override fun loadData() {
        // Either source is enough to continue; loadFile prefers the local filePath when both are
        // set.
        if (fileNetUrl.isNullOrEmpty() && filePath.isNullOrEmpty()) {
            ToastUtils.showShort("文件预览异常!")
            finish()
            return
        }
        // The stored flag is not enough on its own; canLoadX5 must also confirm the core. Setting
        // AgreementStore.agreed lets later calls in this process skip the prompt.
        if (MMKV.defaultMMKV().decodeBool("X5Downloaded", false) && QbSdk.canLoadX5(this)) {
            AgreementStore.agreed = true
            loadFile()
        } else {
            // Once agreed is set, the file is loaded even though the core check above failed.
            if (AgreementStore.agreed) {
                loadFile()
                return
            }

            // The core was downloaded before but cannot load now, so it is re-initialised without
            // the loading overlay and without asking.
            if (MMKV.defaultMMKV().decodeBool("X5Downloaded", false)) {
                initX5Core(false)
            } else {
                // The Wi-Fi result only changes the dialog text. No connectivity service, no
                // active network or a non-Wi-Fi network all add the mobile-data warning.
                var isWifi = false
                val connectivityManager =
                    Utils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                if (connectivityManager != null) {
                    val activeNetworkInfo = connectivityManager.activeNetworkInfo
                    isWifi = activeNetworkInfo != null && activeNetworkInfo.type == ConnectivityManager.TYPE_WIFI
                }
                supportFragmentManager.showDoubleToast(
                    "toastTips",
                    "温馨提示",
                    "文档预览需要下载所需的插件环境，下载时间可能较长，请等待下载完成${if (isWifi) "" else "（提醒：当前设备处于移动网络状态下，请注意流量消耗）"}",
                    "下次再说",
                    "开始下载",
                    false,
                    okCallback = {
                        if (!fileNetUrl.isNullOrEmpty()) {
                            // The check is case-insensitive and matches "http" anywhere, so both
                            // http and https URLs are kept as they are; anything else gets the
                            // fixed media host prepended.
                            if (!fileNetUrl!!.contains("http", true)) fileNetUrl =
                                "https://media.files.example" + fileNetUrl

                            val suffix = fileSuffix?.lowercase(Locale.CHINA)
                            // For any other suffix, or with no URL, the activity only closes.
                            if (suffix == "pdf" || suffix == "txt") {
                                val intent = Intent(this, TxtResourcePreviewActivity::class.java)
                                intent.putExtra("filePath", fileNetUrl!!)
                                intent.putExtra("title", fileName ?: "")
                                intent.putExtra("fileSuffix", fileSuffix ?: "txt")
                                startActivity(intent)
                            }
                        }
                        finish()
                    }, cancelCallback = {
                        initX5Core(true)
                    })

            }
        }
    }

    private fun initX5Core(isShowLoading: Boolean) {
        // The overlay stays up until handleEvent calls setLoadStatus when the init event arrives.
        if (isShowLoading) showLoading(
            "正在下载插件，请稍等...",
            LoadStatus.OPERATE
        )

        val mctx = MyApplication.getInstance()
        QbSdk.setTbsLogClient(null)
        val map: HashMap<String, Any?> = HashMap()
        map["use_speedy_classloader"] = true
        map["use_dexloader_service"] = true
        QbSdk.initTbsSettings(map)
        val ctx = mctx.applicationContext

        val params = Bundle()
        // Whitespace is stripped from the device model; the serial is just the current time in
        // milliseconds.
        params.putString("model", (android.os.Build.MODEL ?: "").trim().replace("\\s*".toRegex(), ""))
        params.putString("serial", System.currentTimeMillis().toString())
        QbSdk.setUserID(ctx, params)
        QbSdk.setDownloadWithoutWifi(true) // 强制非WiFi网络环境下安装内核

        //x5内核初始化接口
        QbSdk.initX5Environment(mctx.applicationContext, TbsPreInitCallback(mctx))
        // Scheduled 5000 ms later regardless of whether the init callback has fired yet.
        postDelayed(5000, action = TbsInitAction)
    }

    /**
     * Opens a local path directly; otherwise resolves the URL, reuses a cached copy if one exists,
     * or downloads it first.
     */
    private fun loadFile() {
        if (!filePath.isNullOrEmpty()) {
            showDocument(filePath!!)
        } else if (!fileNetUrl.isNullOrEmpty()) {
            if (!fileNetUrl!!.contains("http", true)) fileNetUrl =
                "https://media.files.example" + fileNetUrl

            val netFilePath = fileNetUrl!!
            // 以URL的摘要作为本地缓存文件名
            var encil: String? = null
            if (netFilePath.trim().isNotEmpty()) {
                try {
                    val bytes = netFilePath.toByteArray(charset("UTF-8"))
                    // The cache name is the digest of the URL's UTF-8 bytes, so the same URL maps
                    // to the same file on every visit.
                    encil = SignUtils.digest(bytes)
                } catch (e: UnsupportedEncodingException) {
                    throw RuntimeException(e.message, e)
                }
            }
            // For example, rootDir "/r", digest "ab12" and suffix "pdf" give "/r/ab12.pdf". When
            // that file exists, it opens with no network request.
            val downPath = StoragePaths.rootDir + File.separator + encil + "." + fileSuffix
            val yc = FileUtils.isFileExists(downPath)
            if (yc) {
                showDocument(downPath)
            } else {
                showLoading("正在加载文件，请稍后...", LoadStatus.OPERATE)

                LogUtils.d("savePath:$downPath")
                val requestUrl = fileNetUrl
                val downFileCallBack = object : MyFileCallBack() {
                    override fun onError(
                        call: ExportCallTag,
                        e: Exception,
                        id: Int
                    ) {
                        // On failure the overlay is cleared and the activity closes, so the user
                        // is not left on an empty reader.
                        super.onError(call, e, id)
                        LogUtils.e("downLoadFile,onError:$e")
                        ToastUtils.showShort("文件加载失败!")
                        this@BaseFileBrowserActivity.setLoadStatus()
                        finish()
                    }

                    override fun onResponse(file: File?, id: Int) {
                        super.onResponse(file, id)
                        // The loading overlay is cleared before the downloaded file is handed to
                        // showDocument.
                        this@BaseFileBrowserActivity.setLoadStatus()
                        file?.absolutePath?.let { showDocument(it) }
                    }
                }
                if (!TextUtils.isEmpty(downPath)) {
                    val file = File(downPath)
                    // Splitting the path into directory and name makes the callback write to
                    // exactly the cache path checked above.
                    downFileCallBack.setDestFile(file.parent, file.name)
                    val runableRequest = OkHttpUtils.get()
                        .url(requestUrl)
                        .tag(requestTag)
                        .build()
                    runableRequest?.execute(downFileCallBack)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view is removed from its parent before onStop so the layout no longer holds it.
        if (tbsReaderView != null) {
            if (tbsReaderView!!.parent != null) {
                (tbsReaderView!!.parent as ViewGroup).removeView(tbsReaderView)
            }
            tbsReaderView!!.onStop()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: TBSSdkInitEvent?) {
        // A null event is ignored; otherwise setLoadStatus clears the overlay shown by initX5Core.
        if (event == null) return
        val isSucceed = event.isSucceed
        runOnMain {
            setLoadStatus()
            if (isSucceed) {
                // Persisting the flag lets later launches take the direct path in loadData,
                // provided canLoadX5 also agrees.
                MMKV.defaultMMKV().encode("X5Downloaded", true)
                loadFile()
            } else {
                ToastUtils.showShort("文档预览所需的插件内核下载失败，请稍后重试!")
                // A retry is scheduled 800 ms later, but the activity stays open, and pdf/txt URLs
                // are also opened in the text preview meanwhile.
                postDelayed(800, action = TbsDownloadTask(this))
                if (!fileNetUrl.isNullOrEmpty()) {
                    if (!fileNetUrl!!.contains("http", true)) {
                        fileNetUrl =
                            "https://media.files.example" + fileNetUrl
                    }
                    val suffix = fileSuffix?.lowercase(Locale.CHINA)
                    if (suffix == "pdf" || suffix == "txt") {
                        TxtResourcePreviewActivity.start(
                            this@BaseFileBrowserActivity,
                            fileNetUrl!!,
                            fileName ?: "",
                            fileSuffix ?: "txt"
                        )
                    }
                }
            }
        }
    }

    override fun onPermissionsGranted(
        requestCode: Int, perms: List<String>
    ) {
        super.onPermissionsGranted(requestCode, perms)
        // Only request code 100 starts the core setup, and it does so with the loading overlay.
        if (requestCode == 100) {
            initX5Core(true)
        }
    }

    private fun showDocument(filePathStr: String) {
        val mParam = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Each call creates a new reader view and adds it to web_layout; the field keeps only the
        // newest one.
        tbsReaderView = TbsReaderView(this) { _, _, _ -> }
        tbsReaderView!!.layoutParams = mParam
        val webLayout = findViewById<LinearLayout>(R.id.web_layout)
        webLayout?.addView(tbsReaderView)

        // The reader needs a temp directory under rootDir; a failed mkdir is only logged, and
        // opening continues anyway.
        val mTemp = "${StoragePaths.rootDir}${File.separator}bsReaderTemp"
        val bsReaderTemp = File(mTemp)
        if (!bsReaderTemp.exists()) {
            LogUtils.dTag("print", "准备创建/TbsReaderTemp！！")
            if (!bsReaderTemp.mkdir()) {
                LogUtils.dTag("print", "创建/TbsReaderTemp失败！！！！！")
            }
        }
        val bundle = BundleBuilder.create("filePath", filePathStr, "tempPath", mTemp)
        // preOpen checks the suffix against the reader's supported types; on false, a toast is
        // shown and the activity closes instead of showing an empty view.
        val openSucc = tbsReaderView!!.preOpen(fileSuffix, false)
        LogUtils.d("print", "查看文档---$openSucc")
        if (openSucc) tbsReaderView?.openFile(bundle) else {
            ToastUtils.showShort("文件预览插件加载失败!")
            finish()
        }
    }

    companion object

}
