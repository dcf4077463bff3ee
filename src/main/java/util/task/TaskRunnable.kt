/*
 * Runs one of four deferred jobs, picked by the type code the chosen constructor stores: a plain
 * lambda, sharing a lesson popup's layout as a bitmap, dropping the filter popup of the voice
 * record list, or clearing Glide's disk cache. Since the main constructor is private, each type is
 * paired with a target of the matching class, which keeps the casts in run valid.
 */
package util.task

import android.content.Context
import android.view.View
import app.consumer.ShareResultConsumer
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.operators.observable.ObservableCreate as DataOps
import com.blankj.utilcode.util.ImageUtils as ViewCapture
import com.bumptech.glide.util.Util as CacheInitializer
import app.helpers.SchedulerUtil
import app.lesson.LessonPopup
import lesson.BitmapSource
import com.bumptech.glide.Glide
import com.telriro.teacher.R
import com.telriro.teacher.ui.vocabulary.activity.VocabularyVoiceRecordListActivity

/**
 * One Runnable for three jobs. The constructor used fixes type, and run casts target back to match
 * it.
 */
class TaskRunnable private constructor(
    val type: Int,
    val target: Any
) : Runnable {

    // 2. 接收 Function0 / kotlin lambda () -> Unit
    constructor(action: () -> Unit) : this(1, action)

    // 3. 接收 LessonPopup
    constructor(popup: LessonPopup) : this(2, popup)

    // 4. 接收 Context
    constructor(context: Context) : this(3, context)

    // 5. 单词录音列表：显示筛选弹窗
    constructor(activity: VocabularyVoiceRecordListActivity) : this(20, activity)

    override fun run() {
        // Codes 1, 2 and 20 have their own branches; every other code, which here means 3 from the
        // Context constructor, falls to the cache branch.
        when (type) {
            1 -> {
                val func = target as () -> Unit
                func.invoke()
            }
            2 -> {
                val popup = target as LessonPopup
                // The share layout is captured into a bitmap on the thread running this job; only
                // the emission that follows is moved by ioToMain.
                val bitmap = ViewCapture.view2Bitmap(popup.viewHolder?.getView<View>(R.id.shareLayout))
                // The bitmap is emitted through an ObservableCreate over BitmapSource, and
                // ShareResultConsumer gets the result. The Disposable is stored on the popup so it
                // can be disposed with it.
                popup.disposable = DataOps(BitmapSource(bitmap))
                    .compose(SchedulerUtil.ioToMain())
                    .subscribe(
                        ShareResultConsumer(popup),
                        Functions.ERROR_CONSUMER,
                        Functions.EMPTY_ACTION,
                        Functions.emptyConsumer()
                    )
            }
            20 -> {
                // The filter popup drops down from the filter button of the word list.
                val activity = target as VocabularyVoiceRecordListActivity
                // A null filter shows nothing.
                activity.filter?.showDropDown(activity.findViewById(R.id.ll_filter))
            }
            else -> {
                val context = target as Context
                // Glide.get runs before the thread check, so the instance is obtained even when
                // the check then throws.
                val glide = Glide.get(context)
                // 清除 Glide 缓存, 只能在后台线程调用
                if (!CacheInitializer.isOnBackgroundThread()) {
                    // A Context-built TaskRunnable must therefore be run off the main thread, or
                    // it fails with this exception instead of clearing.
                    throw IllegalArgumentException("You must call this method on a background thread")
                }
                glide.clearDiskCache()
            }
        }
    }
}
