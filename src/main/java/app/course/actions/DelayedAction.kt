/*
 * Posts screen-specific work as one Runnable: each public constructor tags its target with a kind,
 * and run casts the target back by that kind. The branches refresh a course item's cached playback
 * data, ask for microphone access, route the welcome screen by login state, or report an upload
 * failure.
 */
package app.course.actions

import android.Manifest
import android.content.Intent
import app.callback.UploadCallback
import app.file.FileNameHelper
import app.player.PlayProgress
import app.util2.checkLogin
import app.util2.getValueOrDefault
import com.telriro.teacher.base.MyApplication
import com.telriro.teacher.ui.index.activity.MainActivity
import com.telriro.teacher.ui.orzCourse.activity.CourseVideoListActivity
import com.telriro.teacher.ui.vocabulary.activity.VocabularyVoiceRecordDetailActivity
import com.telriro.teacher.ui.welcome.activity.WelcomeActivity
import com.tencent.mmkv.MMKV
import com.vmadalin.easypermissions.EasyPermissions

// Runs one of four deferred actions, chosen by the constructor that was used.
class DelayedAction private constructor(val kind: Int, val target: Any) : Runnable {
    constructor(d: CourseVideoListActivity) : this(KIND_0, d)
    constructor(d: VocabularyVoiceRecordDetailActivity) : this(KIND_1, d)
    constructor(d: WelcomeActivity) : this(KIND_2, d)
    constructor(d: UploadCallback) : this(KIND_3, d)

    override fun run() {
        when (kind) {
            KIND_0 -> {
                val d = target as CourseVideoListActivity
                // Works on the row at selectedPosition; changes to this map only show after
                // notifyItemChanged below.
                val videoItem = d.videoAdapter?.getItem(d.selectedPosition) as HashMap<String, Any>
                val audioPath = "https://media.example" + videoItem.getValueOrDefault("videoPath", "")
                val video_duration_file = MMKV.mmkvWithID("video_duration_file")
                val duration = video_duration_file.decodeLong(FileNameHelper.fileName(audioPath), 0L)
                // Zero is the default for a missing key, so items with no stored duration stay
                // unchanged.
                if (duration != 0L) {
                    videoItem["isStartLearn"] = true
                    videoItem["duration"] = duration
                    val progress = PlayProgress.getProgress(MyApplication.getAppContext(), audioPath)
                    videoItem["progress"] = progress
                    d.videoAdapter?.notifyItemChanged(d.selectedPosition)
                }
            }

            KIND_1 -> {
                val d = target as VocabularyVoiceRecordDetailActivity
                // Request code 200 identifies this request when the permission result comes back.
                EasyPermissions.requestPermissions(d, "申请麦克风权限，用于使用录音功能!", 200, Manifest.permission.RECORD_AUDIO)
            }

            KIND_2 -> {
                val d = target as WelcomeActivity
                val isLogin = d.checkLogin(false, 0)
                // Both paths finish the welcome screen; only a logged-in user is sent to
                // MainActivity first.
                if (isLogin) {
                    d.startActivity(Intent(d, MainActivity::class.java))
                    d.finish()
                } else {
                    d.finish()
                }
            }

            else -> {
                (target as UploadCallback).onFail()
            }
        }
    }

    /**
     * KIND_3 has no branch of its own in run, so it falls to the else case.
     */
    companion object {
        private const val KIND_0 = 0
        private const val KIND_1 = 1
        private const val KIND_2 = 2
        private const val KIND_3 = 3
    }
}
