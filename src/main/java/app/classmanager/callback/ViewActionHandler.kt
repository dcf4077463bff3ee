/*
 * Serves as one callback object shared by several screens. Each public constructor stores its
 * target with a kind number, and each callback casts target back to the type it expects. Long
 * presses open a file action menu, and tab setup reads titles from a string list. Item clicks
 * branch on kind to open another screen or move into a folder. Child clicks confirm removing a
 * group member, the input view's request opens member selection, and apply reads one DataStore
 * key. Only onItemClick checks kind, so register a handler only for the callback that matches its
 * constructor's target.
 */
package app.classmanager.callback

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.datastore.preferences.core.Preferences
import androidx.recyclerview.widget.RecyclerView
import com.androidkun.xtablayout.XTabLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.telriro.teacher.R
import com.telriro.teacher.ui.account.activity.AccountDetailActivity
import com.telriro.teacher.ui.account.activity.AgencyAccountVipActivationActivity
import com.telriro.teacher.ui.account.activity.AgencyManagerActivity
import com.telriro.teacher.ui.account.activity.TeacherManagerActivity
import com.telriro.teacher.ui.classManager.ClassCanExchangeStudentsActivity
import com.telriro.teacher.ui.classManager.activity.BaseClassFileActivity
import com.telriro.teacher.ui.classManager.activity.ClassCanTransferOutStudentActivity
import com.telriro.teacher.ui.classManager.activity.ClassDetailActivity
import com.telriro.teacher.ui.classManager.activity.ClassManagerMainActivity
import com.telriro.teacher.ui.eduResource.activity.EducationResourcesDescActivity
import com.telriro.teacher.ui.eduResource.fragment.EducationResourcesDescFragment
import com.telriro.teacher.ui.index.fragment.HomePageFragment
import com.telriro.teacher.ui.makePaper.activity.PaperBookQuestionListActivity
import com.telriro.teacher.ui.makePaper.activity.PaperLexiconDetailActivity
import com.telriro.teacher.ui.makePaper.activity.PaperRecordListActivity
import com.telriro.teacher.ui.makePaper.activity.PaperLexiconQuestionTypeActivity
import com.telriro.teacher.ui.makePaper.activity.PaperSelectedQuestionsActivity
import com.telriro.teacher.ui.orzCourse.activity.CourseListActivity
import com.telriro.teacher.ui.promoCode.activity.PromoCodeActivity
import com.telriro.teacher.ui.questionAnalyze.activity.BookChoiceActivity
import com.telriro.teacher.ui.questionAnalyze.activity.QuestionChoiceActivity
import com.telriro.teacher.ui.questionAnalyze.fragment.BookSearchFragment
import com.telriro.teacher.ui.txIM.activity.GroupConversationActivity
import com.telriro.teacher.ui.txIM.activity.GroupMemberSelectActivity
import com.telriro.teacher.ui.txIM.activity.GroupMembersRemoveListActivity
import com.telriro.teacher.ui.vocabulary.activity.VocabularyVoiceRecordListActivity
import com.telriro.teacher.view.customView.RTextView
import com.tencent.qcloud.tuikit.tuichat.ui.view.input.InputView
import com.tencent.qcloud.tuikit.tuichat.util.DataStoreUtil
import app.util2.getValueOrDefault
import app.util2.moveCursorToEnd
import app.util2.isVisible
import app.dialog3.IntentFactory
import app.ui.listener.ActivityLauncher
import app.presenter2.ActivityExtraLauncher
import app.export.ClickGuard
import app.export.FilePreviewHelper
import app.util2.showConfirmDialog
import app.chat.callback2.KickMemberAction
import app.widget.XTabLayoutMediator
import com.blankj.utilcode.util.FragmentUtils
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnItemLongClickListener

/**
 * 多个界面共用的回调：kind 决定 target 的类型以及各回调的处理方式。
 */
class ViewActionHandler private constructor(
    private val kind: Int,
    private val target: Any
) : OnItemLongClickListener,
    OnItemClickListener,
    XTabLayoutMediator.TabConfigurationStrategy,
    InputView.OnStartActivityListener,
    OnItemChildClickListener,
    io.reactivex.functions.Function<Preferences, Any> {

    /**
     * Kind numbers are fixed per target type. The string-list constructor takes 3, so the numbers
     * do not follow declaration order.
     */
    constructor(target: BaseClassFileActivity) : this(kind = 0, target = target)

    constructor(target: ClassCanTransferOutStudentActivity) : this(kind = 1, target = target)

    constructor(target: ClassManagerMainActivity) : this(kind = 2, target = target)

    constructor(target: EducationResourcesDescFragment) : this(kind = 4, target = target)

    constructor(target: HomePageFragment) : this(kind = 5, target = target)

    constructor(target: PaperLexiconDetailActivity) : this(kind = 6, target = target)

    constructor(target: PaperSelectedQuestionsActivity) : this(kind = 7, target = target)

    constructor(target: BookSearchFragment) : this(kind = 8, target = target)

    constructor(target: GroupConversationActivity) : this(kind = 9, target = target)

    constructor(target: GroupMembersRemoveListActivity) : this(kind = 10, target = target)

    /**
     * Target for apply, which looks up this key in each Preferences snapshot.
     */
    constructor(target: Preferences.Key<*>) : this(kind = 11, target = target)

    /**
     * Target for onConfigureTab, which reads one title per tab position.
     */
    constructor(target: List<String>) : this(kind = 3, target = target)

    /**
     * Returns true so the adapter treats the long press as handled. The activity receives the
     * pressed view and the item position.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean {
        val activity = target as BaseClassFileActivity
        activity.showFileActionMenu(view, position)
        return true
    }

    /**
     * The mediator calls this once per tab. position indexes the title list directly, so the list
     * needs at least as many entries as there are tabs, or get throws IndexOutOfBoundsException.
     * Tab 0 shows titleList[0].
     */
    @Suppress("UNCHECKED_CAST")
    override fun onConfigureTab(tab: XTabLayout.Tab, position: Int) {
        val titleList = target as List<String>
        tab.setText(titleList[position])
    }

    /**
     * Branches on kind. Kinds 1, 2, 4, 5 and 6 each have their own branch, and every other kind
     * reaches the last branch, which expects a BookSearchFragment target. Items are read by
     * position from the target's adapter, so an out-of-range position throws.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (kind) {
            1 -> {
                val activity = target as ClassCanTransferOutStudentActivity
                val adapter = activity.adapter
                // Nothing happens when the activity has no adapter or the item at position is
                // null.
                if (adapter != null) {
                    val item = adapter.data[position]
                    if (item != null) {
                        // Missing keys give empty strings, so the next screen always receives both
                        // extras, possibly blank.
                        val classId = getValueOrDefault(key = "classId", query = item, defaultValue = "")
                        val className = getValueOrDefault(key = "className", query = item, defaultValue = "")
                        val intent = android.content.Intent(activity, ClassCanExchangeStudentsActivity::class.java).apply {
                            putExtra("classId", classId)
                            putExtra("className", className)
                        }
                        activity.startActivity(intent)
                    }
                }
            }
            2 -> {
                val activity = target as ClassManagerMainActivity
                val adapter = activity.classListAdapter
                if (adapter != null) {
                    val item = adapter.data[position]
                    if (item != null) {
                        // Only classId is passed, and the detail screen gets an empty string when
                        // the item has none.
                        val classId = getValueOrDefault(key = "classId", query = item, defaultValue = "")
                        val intent = android.content.Intent(activity, ClassDetailActivity::class.java).apply {
                            putExtra("classId", classId)
                        }
                        activity.startActivity(intent)
                    }
                }
            }
            4 -> {
                val fragment = target as EducationResourcesDescFragment
                // Unlike the other branches, a missing adapter throws here instead of being
                // skipped.
                val adapter = fragment.adapter!!
                val item = adapter.data[position]

                // fileId 为空表示点击的是文件夹
                val fileId = getValueOrDefault(key = "fileId", query = item, defaultValue = "")
                if (fileId.length == 0) {
                    // Folder clicks only navigate when the host is an
                    // EducationResourcesDescActivity. In any other host they do nothing.
                    val activity = fragment.activity
                    if (activity is EducationResourcesDescActivity) {
                        // Defaults to "0", the same id the home menu passes when it opens the
                        // resource root.
                        val folderId = getValueOrDefault(key = "folderId", query = item, defaultValue = "0")
                        val folderName = getValueOrDefault(key = "folderName", query = item, defaultValue = "")
                        // The search box is emptied, and its cursor moved to the end, on every
                        // folder change.
                        val inputView = activity.findViewById<EditText>(R.id.edt_input)
                        if (inputView != null) {
                            inputView.setText("")  // 清空输入框
                            inputView.moveCursorToEnd()
                        }
                        
                        // Each folder fragment is tagged with its folderId. A hit means that
                        // folder is already in the back stack, so the activity pops back to it
                        // rather than stacking a second copy.
                        val existingFragment = activity.supportFragmentManager.findFragmentByTag(folderId)
                        if (existingFragment != null) {
                            activity.popToFolder(folderId, false)
                        } else {
                            // Puts a new fragment for the folder into fl_container, tagged with
                            // folderId and added to the back stack. It slides in from the right on
                            // both push and pop.
                            FragmentUtils.replace(
                                activity.supportFragmentManager,
                                EducationResourcesDescFragment().apply {
                                    arguments = Bundle().apply { putString("id", folderId) }
                                },
                                R.id.fl_container,
                                folderId,
                                true,
                                R.anim.anim_fragment_slide_in_right,
                                R.anim.anim_fragment_slide_out_left,
                                R.anim.anim_fragment_slide_in_right,
                                R.anim.anim_fragment_slide_out_left
                            )
                            
                            // Appends a breadcrumb and selects it. newSize is read before the add,
                            // so it is the new entry's index: with 3 breadcrumbs, the new one
                            // lands at 3 and selectedPosition becomes 3. The list is redrawn only
                            // when the selection actually moves.
                            val adapter = activity.navigationAdapter
                            if (adapter != null) {
                                val newItem = mapOf("content" to folderName, "id" to folderId)
                                val newSize = adapter.data.size
                                adapter.data.add(newItem)
                                if (adapter.selectedPosition != newSize) {
                                    adapter.selectedPosition = newSize
                                    adapter.notifyDataSetChanged()
                                }
                            }
                            // Scrolls the breadcrumb list to the selected entry, or to 0 if there
                            // is no navigation adapter.
                            activity.findViewById<RecyclerView>(R.id.rcv_folder_list)
                                .smoothScrollToPosition(activity.navigationAdapter?.selectedPosition ?: 0)
                            activity.findViewById<RTextView>(R.id.rtv_parent_folder).isSelected = false
                        }
                    }
                } else {
                    // A file opens only while its row's image_view_1 is visible. If the row is not
                    // laid out, the lookup gives null and the click is ignored.
                    val isValidItem = fragment.adapter?.getViewByPosition(position, R.id.image_view_1)?.isVisible == true
                    if (isValidItem) {
                        FilePreviewHelper.openFile(fragment.context, item, view, 1)
                    }
                }
            }
            5 -> {
                val fragment = target as HomePageFragment
                
                // ClickGuard.lastClickTime is shared with the last branch and is updated even for
                // rejected taps. Each tap is measured from the one before it, on either screen.
                // After an accepted tap at 0 ms, taps at 500 and 1000 ms are both dropped, since
                // each is under 800 ms from its predecessor.
                val now = System.currentTimeMillis()
                val isClickAllowed = now - ClickGuard.lastClickTime >= 800 // 800ms 防抖
                ClickGuard.lastClickTime = now
                if (!isClickAllowed) return
                
                // No adapter or data ends the click quietly, but a position past the end of the
                // list still throws.
                val menuItem = fragment.adapter?.data?.get(position) ?: return
                // Menu ids 1 to 11 each open one screen, and any other id does nothing. A fragment
                // without a context also does nothing.
                when (menuItem.id) {
                    1 -> ActivityLauncher.start(fragment.context ?: return, AgencyManagerActivity::class.java)
                    2 -> ActivityLauncher.start(fragment.context ?: return, TeacherManagerActivity::class.java)
                    3 -> ActivityLauncher.start(fragment.context ?: return, AccountDetailActivity::class.java)
                    4 -> ActivityLauncher.start(fragment.context ?: return, PromoCodeActivity::class.java)
                    5 -> ActivityLauncher.start(fragment.context ?: return, AgencyAccountVipActivationActivity::class.java)
                    6 -> ActivityLauncher.start(fragment.context ?: return, ClassManagerMainActivity::class.java)
                    7 -> ActivityLauncher.start(fragment.context ?: return, VocabularyVoiceRecordListActivity::class.java)
                    8 -> ActivityLauncher.start(fragment.context ?: return, BookChoiceActivity::class.java)
                    9 -> {
                        val context = fragment.context ?: return
                        val intent = IntentFactory.create(
                            context,
                            EducationResourcesDescActivity::class.java,
                            "id",
                            "0"
                        )
                        // Only this entry needs an extra beyond the key and value given to
                        // IntentFactory, so it builds and starts its own intent.
                        intent.putExtra("folderName", "资源根目录")
                        context.startActivity(intent)
                    }
                    10 -> ActivityLauncher.start(fragment.context ?: return, CourseListActivity::class.java)
                    11 -> ActivityLauncher.start(fragment.context ?: return, PaperRecordListActivity::class.java)
                }
            }
            6 -> {
                val activity = target as PaperLexiconDetailActivity
                val adapter = activity.adapter
                if (adapter != null) {
                    val map = adapter.data[position]
                    if (map != null) {
                        // An item without an id counts as "1" and opens the level bank. Ids other
                        // than 1 to 3 do nothing.
                        when (getValueOrDefault(key = "id", query = map, defaultValue = "1")) {
                            "1" -> {
                                // 闯关题库
                                val intent = android.content.Intent(
                                    activity,
                                    PaperBookQuestionListActivity::class.java
                                ).apply {
                                    // paperId, bookId and courseId are put as null, so those keys
                                    // exist but carry no value. The activity's paperId goes under
                                    // totalPaperId instead.
                                    putExtra("totalPaperId", activity.paperId)
                                    putExtra("paperId", null as String?)
                                    putExtra("bookId", null as String?)
                                    putExtra("courseId", null as String?)
                                    putExtra("lexiconId", activity.lexiconId)
                                    // Titles grow as paths: a screen titled A opens the next one
                                    // as A/闯关题库, and the other two entries follow the same
                                    // pattern.
                                    putExtra("titleName", "${activity.titleName}/闯关题库")
                                }
                                activity.startActivity(intent)
                            }
                            "2" -> {
                                // 真题
                                val intent = android.content.Intent(
                                    activity,
                                    PaperLexiconQuestionTypeActivity::class.java
                                ).apply {
                                    // Entries 2 and 3 open the same screen with the same ids. They
                                    // differ only in title and in type, which is 0 here and 1 for
                                    // the mock bank.
                                    putExtra("paperId", activity.paperId)
                                    putExtra("lexiconId", activity.lexiconId)
                                    putExtra("titleName", "${activity.titleName}/历年真题")
                                    putExtra("type", 0)
                                }
                                activity.startActivity(intent)
                            }
                            "3" -> {
                                // 模拟题
                                val intent = android.content.Intent(
                                    activity,
                                    PaperLexiconQuestionTypeActivity::class.java
                                ).apply {
                                    putExtra("paperId", activity.paperId)
                                    putExtra("lexiconId", activity.lexiconId)
                                    putExtra("titleName", "${activity.titleName}/模拟题库")
                                    putExtra("type", 1)
                                }
                                activity.startActivity(intent)
                            }
                        }
                    }
                }
            }
            else -> {
                // Reached by kind 8 and by every kind without its own branch above.
                val fragment = target as BookSearchFragment
                
                val now = System.currentTimeMillis()
                val isClickAllowed = now - ClickGuard.lastClickTime >= 800 // 800ms 防抖
                ClickGuard.lastClickTime = now
                if (!isClickAllowed) return
                
                // Runs after the shared 800 ms guard above. A missing bookId still opens the next
                // screen with an empty string, and a fragment without a context opens nothing.
                val item = fragment.adapter?.data?.get(position) ?: return
                val bookId = getValueOrDefault(key = "bookId", query = item, defaultValue = "")
                fragment.context?.let { ActivityExtraLauncher.start(it, QuestionChoiceActivity::class.java, "bookId", bookId) }
            }
        }
    }

    /**
     * Asks for confirmation before removing the member in the clicked row. Nothing is removed
     * here.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val activity = target as GroupMembersRemoveListActivity
        // Only the remove button acts. A click on any other child view in the row returns at once.
        if (view.id != R.id.tvRemoveMember) return

        val item = activity.adapter?.data?.get(position) ?: return
        val logId = getValueOrDefault(key = "logId", query = item, defaultValue = "")
        val imId = getValueOrDefault(key = "imId", query = item, defaultValue = "")

        // A member without a name is shown as 群员 in the prompt.
        val name = getValueOrDefault(
            key = "name",
            query = item,
            defaultValue = "群员"
        )
        
        // Only the dialog's confirm button runs KickMemberAction, with the imId and logId read
        // above. Either may be empty when the item lacks it.
        activity.supportFragmentManager.showConfirmDialog(
            tag = "operateTips",
            msg = "确定要将“$name”移除群聊吗？",
            cancelText = "取消",
            confirmText = "确定",
            block = KickMemberAction(activity, imId, logId)
        )
    }

    /**
     * Opens member selection for this conversation's group. The chosen members come back through
     * the activity's result callback under request code 1.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onStartGroupMemberSelectActivity() {
        val activity = target as GroupConversationActivity
        val intent = android.content.Intent(activity, GroupMemberSelectActivity::class.java).apply {
            putExtra("groupId", activity.groupId)
        }
        activity.startActivityForResult(intent, 1)
    }

    /**
     * Lets the handler serve as an RxJava mapper. Each Preferences snapshot maps to whatever
     * DataStoreUtil.readValueOrEmpty returns for the stored key.
     */
    @Suppress("UNCHECKED_CAST")
    override fun apply(preferences: Preferences): Any {
        val key = target as Preferences.Key<*>
        return DataStoreUtil.readValueOrEmpty(key, preferences)
    }
}
