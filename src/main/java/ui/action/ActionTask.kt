/*
 * Packs a deferred action for one of several screens or callbacks into a Runnable, so it can be
 * posted and run later. Each constructor stores a target, an argument and a kind code, and run()
 * branches on the kind to cast both back to their real types. The member-filter action builds a
 * filtered list. It then posts a second ActionTask through runOnUiThread, and that task hands the
 * result to the adapter.
 */
package ui.action

import android.text.TextUtils
import android.view.View
import androidx.fragment.app.FragmentManager
import app.callback.UploadCallback
import app.dialog6.showSingleToast
import com.blankj.utilcode.util.LogUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.bean.GroupMemberModel
import com.telriro.teacher.base.bean.UploadFileInfo
import com.telriro.teacher.base.event.DownloadEvent
import com.telriro.teacher.ui.makePaper.activity.PaperRecordListActivity
import com.telriro.teacher.ui.orzCourse.activity.CourseVideoPlayActivity
import com.telriro.teacher.ui.txIM.activity.GroupMemberSelectActivity
import com.telriro.teacher.utils.okhttp.callback.Callback
import com.telriro.teacher.utils.okhttp.request.RequestCall
import com.tencent.mmkv.MMKV
import com.xiao.nicevideoplayer.NiceVideoPlayer
import pinyin.PinyinUtils
import java.util.Collections
import java.util.Locale

// Runs one of several deferred actions, chosen by kind.
class ActionTask : Runnable {
    /**
     * Holds the object the action works on, and its type depends on kind. For the filter action it
     * holds the filter string instead of the activity.
     */
    val target: Any?
    val kind: Int
    val argument: Any?

    constructor(paperRecordListActivity: PaperRecordListActivity, downloadEvent: DownloadEvent) {
        target = paperRecordListActivity
        argument = downloadEvent
        kind = FIT_CHECK_TEACHERLIST
    }

    constructor(courseVideoPlayActivity: CourseVideoPlayActivity, url: String) {
        target = courseVideoPlayActivity
        argument = url
        kind = FIT_CHECK_VIDEO_PLAYER
    }

    /**
     * The parameter order sets this constructor apart from the (activity, list) one. With the
     * string first, this is the filter action, so target is the filter text and argument is the
     * activity.
     */
    constructor(filterStr: String?, groupMemberSelectActivity: GroupMemberSelectActivity) {
        target = filterStr
        argument = groupMemberSelectActivity
        kind = MOSHI
    }

    constructor(groupMemberSelectActivity: GroupMemberSelectActivity, list: List<GroupMemberModel?>?) {
        target = groupMemberSelectActivity
        argument = list
        kind = ONLY_DOWNLOAD_SOURCE
    }

    constructor(response: Callback<Any?>, requestCall: RequestCall) {
        target = response
        argument = requestCall
        kind = STATISTIC_HISTORY
    }

    constructor(callback: UploadCallback, urlList: List<*>?) {
        target = callback
        argument = urlList
        kind = NORMAL_DIALOG_STOP_LOCK
    }

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when{
            // Tells the user where the downloaded document was saved. The call passes a dialog
            // tag, the saved-path message, a note that the file must be opened and edited on a
            // computer before it works properly, and a button label.
            kind == FIT_CHECK_TEACHERLIST -> {
                val defaultFlag: Int = PaperRecordListActivity.DEFAULT_FLAG
                val supportFragmentManager: FragmentManager = (target as PaperRecordListActivity).getSupportFragmentManager()
                supportFragmentManager.showSingleToast(
                    "DownloadSuccessTips",
                    "文档已保存至：" + (argument as DownloadEvent).filePath,
                    "提示：文档在手机上直接打开会只显示一行代码，需要在电脑上打开编辑之后才能正常使用。",
                    "知道了",
                    false,
                    null
                )
            }

            kind == FIT_CHECK_VIDEO_PLAYER -> {
                val pageStart: Int = CourseVideoPlayActivity.PAGE_START
                val courseVideoPlayActivity: CourseVideoPlayActivity = target as CourseVideoPlayActivity
                // Playback length is recorded only when the activity is still alive and the player
                // is playing. It goes into the video_duration_file MMKV store, keyed by the URL
                // this task carries.
                if (!courseVideoPlayActivity.isDestroyed()) {
                    if ((courseVideoPlayActivity.findCachedViewById(R.id.nice_video_player) as NiceVideoPlayer).isPlaying) {
                        val duration2: Long = (courseVideoPlayActivity.findCachedViewById(R.id.nice_video_player) as NiceVideoPlayer  ).getDuration()
                        LogUtils.d("duration:$duration2")
                        MMKV.mmkvWithID("video_duration_file").encode(argument as String, duration2)
                    }
                }
            }

            kind == ONLY_DOWNLOAD_SOURCE -> {
                val adapter = (target as GroupMemberSelectActivity).adapter
                if (adapter != null) {
                    adapter.setList(argument as List<GroupMemberModel>?)
                }
            }

            kind == MOSHI -> {
                val filterStr: String? = target as String?
                val groupMemberSelectActivity: GroupMemberSelectActivity = argument as GroupMemberSelectActivity
                val requestCode: Int = GroupMemberSelectActivity.requestCode
                var list: List<GroupMemberModel?>?
                if (TextUtils.isEmpty(filterStr)) {
                    list = groupMemberSelectActivity.memberList
                } else {
                    val arrayList: ArrayList<GroupMemberModel> = arrayListOf<GroupMemberModel>()
                    arrayList.clear()
                    val memberList: List<GroupMemberModel?>? = groupMemberSelectActivity.memberList
                    for (groupMemberModel: GroupMemberModel? in memberList!!) {
                        val name: String = groupMemberModel!!.name!!
                        // A member matches if its name contains the filter, or if its first-spell
                        // string starts with it, checked as returned, lowercased and uppercased.
                        // For example, if that string were "ZS", filter "zs" matches through the
                        // lowercase form.
                        if (name.contains(filterStr!!) || PinyinUtils.getFirstSpell(name).startsWith(filterStr) || PinyinUtils.getFirstSpell(name)
                                .lowercase(Locale.getDefault())
                                .startsWith(filterStr) || PinyinUtils.getFirstSpell(name)
                                .uppercase(Locale.getDefault())
                                .startsWith(filterStr)
                        ) {
                            arrayList.add(groupMemberModel)
                        }
                    }
                    // Matches are ordered by the activity's indexer comparator before they are
                    // shown.
                    Collections.sort(arrayList, groupMemberSelectActivity.indexer)
                    list = arrayList
                }
                // The result goes back through runOnUiThread as an ONLY_DOWNLOAD_SOURCE task,
                // which puts it into the adapter.
                groupMemberSelectActivity.runOnUiThread(ActionTask(groupMemberSelectActivity, list))
            }

            kind == NORMAL_DIALOG_STOP_LOCK -> {
                // The cast is unchecked, so wrong element types fail only when the callback reads
                // them. A null list throws before the callback runs.
                var list2: List<UploadFileInfo>? = argument as List<UploadFileInfo>
                (target as UploadCallback).onFilesUploaded(list2!!)
            }

            kind == STATISTIC_HISTORY -> {
                RequestCall.deliverCallback(target as Callback<Any?>, argument as RequestCall)
            }
        }
    }
    companion object {
        private const val STATISTIC_HISTORY: Int = 6
        private const val ONLY_SOURCES_DOWNLOAD: Int = 7
        private const val FIT_CHECK_VIDEO_PLAYER: Int = 2
        private const val NORMAL_DIALOG_STOP_LOCK: Int = 5
        private const val FIT_CHECK_TEACHERLIST: Int = 1
        private const val MOSHI: Int = 3
        private const val VIEWPAGER: Int = 0
        private const val ONLY_DOWNLOAD_SOURCE: Int = 4
    }
}
