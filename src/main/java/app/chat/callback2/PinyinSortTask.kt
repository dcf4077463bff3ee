/*
 * Turns one page of group members into GroupMemberModel entries on a worker thread and appends
 * them to the activity's shared memberList. Each entry takes its display name, face URL and user
 * id from the SDK info. It gets an index letter taken from the first character of a string built
 * from the name character by character with pinyin4j, with # as the fallback. Only the task for
 * the last page sorts the whole list with the activity's indexer and posts ConversationTimerTask
 * to the UI thread, so earlier pages just accumulate.
 */
package app.chat.callback2

import android.text.TextUtils
import com.telriro.teacher.base.bean.GroupMemberModel
import com.telriro.teacher.ui.txIM.activity.GroupMemberSelectActivity
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo
import app.analyze.listener.ConversationTimerTask
import java.util.Collections
import java.util.Locale
import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination

class PinyinSortTask(
    private val fullInfoList: MutableList<V2TIMGroupMemberFullInfo>,
    private val activity: GroupMemberSelectActivity,
    private val isLast: Boolean
) : Runnable {
    override fun run() {
        val count = fullInfoList.size
        for (i in 0 until count) {
            // nameCard is used only when nickName is empty. If both are empty, the built string is
            // empty and the letter falls back to #.
            val name =
                if (TextUtils.isEmpty(fullInfoList[i].nickName)) fullInfoList[i].nameCard else fullInfoList[i]
                    .nickName
            val userId = fullInfoList[i].userID
            val pic = fullInfoList[i].faceUrl
            val model = GroupMemberModel()
            model.name = name
            model.headPicture = pic
            model.userId = userId
            // The output format is rebuilt for every member: lowercase, no tone marks, and ü
            // written as v.
            val defaultFormat = HanyuPinyinOutputFormat()
            defaultFormat.caseType = HanyuPinyinCaseType.LOWERCASE
            defaultFormat.toneType = HanyuPinyinToneType.WITHOUT_TONE
            defaultFormat.vCharType = HanyuPinyinVCharType.WITH_V
            // Trimming removes every leading and trailing character up to and including space,
            // control characters too, so the letter comes from the first character past them.
            val inputCharArray = name.trim { it <= ' ' }.toCharArray()
            var tmpSB = StringBuilder()
            try {
                for (ch in inputCharArray) {
                    if (ch.toString().matches("".toRegex())) {
                        val pys = PinyinHelper.toHanyuPinyinStringArray(ch, defaultFormat)
                        // pinyin4j returns null for characters it has no reading for, and those
                        // are kept as they are. Otherwise only the first reading is used, so a
                        // character with two readings contributes just its first.
                        if (pys == null) {
                            tmpSB.append(ch.toString())
                        } else {
                            tmpSB.append(pys[0])
                        }
                    } else {
                        tmpSB.append(ch.toString())
                    }
                }
            } catch (badHanyuPinyinOutputFormatCombination: BadHanyuPinyinOutputFormatCombination) {
                badHanyuPinyinOutputFormatCombination.printStackTrace()
            }
            val tempStr = tmpSB.toString()
            if (TextUtils.isEmpty(tempStr)) {
                model.onwer = false
                model.letters = "#"
                activity.memberList!!.add(model)
            } else {
                // Only the first character of the built string decides the letter; it is
                // uppercased with the default locale.
                var check = tempStr.substring(0, 1)
                check = check.uppercase(Locale.getDefault()) // 转大写

                model.onwer = false
                if (check.matches("".toRegex())) { //这里使用了正则表达式
                    model.letters = check.uppercase(Locale.getDefault())
                } else {
                    model.letters = "#"
                }
                activity.memberList!!.add(model)
            }
        }

        // Sorting and the UI task wait for the last page, so the indexer sees members from every
        // page at once.
        if (this.isLast) {
            val memberList = activity.memberList
            if (memberList != null) {
                Collections.sort(memberList, activity.indexer)
                activity.runOnUiThread(ConversationTimerTask(activity))
            }
        }
    }
}
