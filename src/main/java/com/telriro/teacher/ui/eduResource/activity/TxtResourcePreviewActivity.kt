/*
 * Previews one resource file in place: PDFs are drawn by a tiled PDF view, plain text goes into a
 * scrolling text view, and any other suffix gets the empty state. start packs the path, title and
 * suffix into intent extras, and initData copies them into fields that initView and loadData then
 * read. loadData reuses a copy already cached in the temp directory, or else downloads the file
 * there through PreviewDownloadCallback, which is handed this activity. showFile is public and
 * picks the renderer from fileSuffix alone.
 */
package com.telriro.teacher.ui.eduResource.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.widget.ScrollView
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.pdfview.PDFView
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.utils.okhttp.OkHttpUtils
import com.telriro.teacher.view.customView.TitleBackView
import common.sanitize
import com.pdfview.PdfRegionDecoderFactory
import download.PreviewDownloadCallback
import app.util2.setVisible
import com.davemorrissey.labs.subscaleview.ImageSource
import app.export.StoragePaths
import java.io.File

class TxtResourcePreviewActivity: BaseWhiteStatusActivity() {

    /**
     * Serves two roles: it is the download URL, and its sanitized form is the base name of the
     * cached copy.
     */
    var filePath : String? = null
    // Plain field, so no getter clashes with Activity.getTitle()
    @JvmField
    var title: String? = null
    /**
     * Compared exactly with "pdf" and "txt", so the match is case-sensitive; it also forms the
     * cached file's extension.
     */
    var fileSuffix : String? = null

    companion object {
        const val DEFAULT_INDEX = 0
        @JvmStatic
        fun start(context: Context?, filePath: String, title: String, fileSuffix: String) {
            if (context == null) return
            context.startActivity(Intent(context, TxtResourcePreviewActivity::class.java)
                .putExtra("filePath", filePath)
                .putExtra("title", title)
                .putExtra("fileSuffix", fileSuffix)
            )
        }
    }

    override fun getLayoutId() = R.layout.activity_txt_resource_preview
    override fun initData() {
        // With no intent, all three fields stay null.
        intent?.run {
            filePath = getStringExtra("filePath")
            title = getStringExtra("title")
            fileSuffix = getStringExtra("fileSuffix")
        }
    }

    override fun initView() {
        // A missing title extra falls back to the default heading.
        findViewById<TitleBackView>(R.id.title_view).setTitle(title ?: "文件预览")
    }

    /**
     * The cache key is the sanitized path plus the suffix, so the same URL with the same suffix
     * always maps to the same temp file; a null suffix turns into the literal text "null" in the
     * template.
     */
    override fun loadData() {
        showLoading(loadingStatus = LoadStatus.LAYOUT)
        val fileName = filePath.sanitize()
        val fileExtension = fileSuffix
        val completeFileName = "$fileName.$fileExtension"
        val tempFile = File(StoragePaths.tempDir, completeFileName)
        // Any existing file with that name is shown right away and no request is sent.
        if (tempFile.exists()) {
            showFile(tempFile)
            return
        }

        val downloadFile = tempFile.absolutePath
        val downLoadUrl: String? = filePath
        val previewDownloadCallback = PreviewDownloadCallback(this)
        val tag: Any = requestTag
        if (!TextUtils.isEmpty(downloadFile)) {
            val file = File(downloadFile)
            // The callback is given the target directory and name separately, taken from the temp
            // file path.
            previewDownloadCallback.setDestFile(file.parent, file.name)
            // Tagging with requestTag groups this request under the activity's tag; if build()
            // returns null, nothing is executed and the loading state stays up.
            OkHttpUtils.get().url(downLoadUrl).tag(tag).build()?.execute(previewDownloadCallback)
        }
    }

    fun showFile(tempFile: File) {
        if (fileSuffix == "pdf") {
            setLoadStatus(LoadStatus.LAYOUT)
            // Below this API level PDFs get the empty state and a toast instead of a preview.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                statusView?.showContent()
                findViewById<PDFView>(R.id.pdf_view).setDoubleTapZoomScale(1.5F)
                findViewById<PDFView>(R.id.pdf_view).setMaxScale(1.5F)
                // Hand the file to the PDF view and render it through its region decoder
                val pdfView = findViewById<PDFView>(R.id.pdf_view)
                pdfView.fromFile(tempFile)
                val imageSource = ImageSource.uri(tempFile.path)
                // The decoder factory is set before setImage, because setImage is what starts
                // decoding the source.
                pdfView.setRegionDecoderFactory(PdfRegionDecoderFactory(pdfView))
                pdfView.setImage(imageSource)
                findViewById<PDFView>(R.id.pdf_view).setVisible(true)
                findViewById<ScrollView>(R.id.scroll).setVisible(false)
            } else {
                statusView?.showEmpty()
                ToastUtils.showShort("当前系统版本不支持预览当前类型文件!")
            }
        } else if (fileSuffix == "txt") {
            setLoadStatus(LoadStatus.LAYOUT)
            statusView?.showContent()
            // Reads the whole file into memory as UTF-8, which is Kotlin's default for
            // bufferedReader; use closes the reader even if reading throws.
            findViewById<TextView>(R.id.tv_content).setText(
                tempFile.bufferedReader().use { it.readText() }
            )
            // Swaps which container is visible, the reverse of the PDF branch.
            findViewById<PDFView>(R.id.pdf_view).setVisible(false)
            findViewById<ScrollView>(R.id.scroll).setVisible(true)
        } else {
            setLoadStatus(LoadStatus.LAYOUT)
            // Suffixes other than pdf and txt finish loading and show the empty view.
            statusView?.showEmpty()
        }
    }


}
