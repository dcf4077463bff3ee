/*
 * Fills in cached playback data for a list of course items and emits the list as one Rx value. For
 * each item, the media URL is built from videoPath and its stored duration is read from MMKV.
 * Items with a nonzero duration get isStartLearn, duration and progress set in place. The same
 * list is then emitted once, and the stream completes.
 */
package app.course.actions

import app.file.FileNameHelper
import app.player.PlayProgress
import io.reactivex.ObservableEmitter as DataEmitter
import io.reactivex.ObservableOnSubscribe as DataTask
import app.util2.getValueOrDefault
import com.blankj.utilcode.util.LogUtils
import com.telriro.teacher.base.MyApplication
import com.tencent.mmkv.MMKV

class DurationLoader(val dataList: List<HashMap<String, Any?>>) : DataTask<List<HashMap<String, Any?>>> {

    override fun subscribe(emitter: DataEmitter<List<HashMap<String, Any?>>>) {
        val video_duration_file = MMKV.mmkvWithID("video_duration_file")
        dataList.forEach {
            val videoPath = "https://media.example" + it.getValueOrDefault("videoPath", "")
            val duration = video_duration_file.decodeLong(FileNameHelper.fileName(videoPath), 0L)
            if (duration != 0L) {
                LogUtils.d("duration$duration")
                it["isStartLearn"] = true
                it["duration"] = duration
                it["progress"] = PlayProgress.getProgress(MyApplication.getAppContext(), videoPath)
            }
        }
        emitter.onNext(dataList)
        emitter.onComplete()
    }
}
