package app.export

import android.content.Context
import android.content.Intent
import android.view.View
import app.util2.getValueOrDefault
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.base.BaseFileBrowserActivity
import com.telriro.teacher.base.BaseVideoPlayActivity
import com.telriro.teacher.ui.eduResource.activity.AudioResourcePreviewActivity
import imageviewer.ImageViewerLauncher
import java.util.Locale

object FilePreviewHelper {

    /**
     * 打开文件
     */
    fun openFile(context: Context?, data: Map<String, Any?>, mView: View, playMode:Int=0, isLocal: Boolean= false) {
        // Missing keys fall back to empty strings, so an empty map produces the name "." and the
        // unsupported-type toast.
        if (context == null) return
        val fileSuffix = getValueOrDefault(data, "fileSuffix", "") as String
        // Local paths are used as given, and remote ones get the media host prefixed.
        val fileNetUrl = if (isLocal){
            getValueOrDefault(data, "filePath", "") as String
        }else{
            "https://media.example" + getValueOrDefault(data, "filePath", "") as String
        }
        val fileName = getValueOrDefault(data, "fileName", "") as String + "." + fileSuffix
        // Matching ignores case, so "PDF" still opens the file browser.
        when (fileSuffix.toLowerCase(Locale.CHINA)) {
            "jpg", "png", "jpeg" -> {
                ImageViewerLauncher.openViewer(context, fileNetUrl,"",mView,false)
            }
            "pdf", "doc", "txt", "ppt", "pptx", "docx", "xlsx", "xls" -> {
                val intent = Intent(context, BaseFileBrowserActivity::class.java)
                intent.apply {
                    if (fileNetUrl.isNotEmpty()) {
                        putExtra("fileNetUrl", fileNetUrl)
                    }
                    if (fileName.isNotEmpty()) {
                        putExtra("fileName", fileName)
                    }
                    putExtra("fileSuffix", fileSuffix)
                }
                context.startActivity(intent)
            }
            "mp4", "wav" -> {
                // wav goes to the video player, and isLocalResource is always false here, even
                // when isLocal is set.
                val intent = Intent(context, BaseVideoPlayActivity::class.java)
                intent.putExtra("videoPath", fileNetUrl)
                intent.putExtra("videoName", fileName)
                intent.putExtra("isLocalResource", false)
                intent.putExtra("playMode", playMode)
                context.startActivity(intent)
            }
            "mp3", "aac", "amr" -> {
                val intent = Intent(context, AudioResourcePreviewActivity::class.java)
                intent.putExtra("audioPath", fileNetUrl)
                intent.putExtra("title", fileName)
                context.startActivity(intent)
            }
            else -> {
                ToastUtils.showShort("该文件类型暂不支持预览!")
            }
        }
    }

    /**
     * fileModel "0" gives 0 for a previewable suffix, else 2; "1" gives 1 or 3; any other value
     * gives 3.
     */
    fun getPreviewStatus(fileSuffix: String, fileModel: String): Int {
        // Holds the same sixteen suffixes that openFile can open.
        val previewingType = arrayListOf("jpg", "png", "jpeg", "mp3", "amr", "aac", "doc", "docx", "ppt",
            "pptx", "xls", "xlsx", "pdf", "txt", "mp4", "wav")
        return if (fileModel == "0") {
            if (previewingType.contains(fileSuffix.toLowerCase(Locale.getDefault()))) {
                0
            } else {
                2
            }
        } else if (fileModel == "1") {
            if (previewingType.contains(fileSuffix.toLowerCase(Locale.getDefault()))) {
                1
            } else {
                3
            }
        } else {
            3
        }
    }

    fun getFileIconRes(fileSuffix: String): Int {
        // Suffixes not listed, including amr and wav, get the default icon.
        return when (fileSuffix.toLowerCase(Locale.getDefault())) {
            "doc" -> 2131558505
            "docx" -> 2131558506
            "pdf" -> 2131558512
            "ppt" -> 2131558514
            "pptx" -> 2131558515
            "txt" -> 2131558518
            "xls" -> 2131558519
            "xlsx" -> 2131558520
            "rar" -> 2131558517
            "mp4" -> 2131558509
            "jpg","jpeg" -> 2131558507
            "png" -> 2131558513
            "mp3","aac" -> 2131558508
            "zip" -> 2131558521
            else -> 2131558511
        }
    }

    //01:22 或 01分22秒
    fun formatDuration(durationMillis: Long, mark: Boolean): String {
        // The sub-second remainder is dropped: 82500 ms is 82 s, giving "01:22" or "01分22秒".
        // Minutes never roll into hours, so 3725000 ms gives "62:05".
        val dur = (durationMillis / 1000).toInt()
        val minur = dur / 60
        val second = dur % 60
        return if (mark) {
            "${formatTwoDigits(minur)}分${formatTwoDigits(second)}秒"
        } else {
            "${formatTwoDigits(minur)}:${formatTwoDigits(second)}"
        }
    }

    fun formatTwoDigits(i: Int): String {
        // Only 0..9 get padded; negative values stay unpadded.
        return if (i in 0..9) "0$i" else i.toString()
    }
}
