/*
 * Applies a confirmed filter to the record list. The keyword, dictionary id and status are stored
 * on the activity, paging restarts at page 1 and the records reload.
 */
package voicerecord

import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.ui.vocabulary.activity.VocabularyVoiceRecordListActivity
import app.filter.OnInputConfirmListener

/**
 * 筛选确认回调实现
 */
class VoiceRecordListFilterCallback(
        private val activity: VocabularyVoiceRecordListActivity
) : OnInputConfirmListener {
    override fun onConfirmed(keyword: String?, dictId: String?, status: Int) {
        activity.keyword = keyword
        activity.lexiconId = dictId
        activity.wordStatusFilter = status
        activity.pageNo = 1
        activity.loadRecords(LoadStatus.OPERATE)
    }
}
