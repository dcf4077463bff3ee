/*
 * Browses education-resource folders: a root EducationResourcesDescFragment goes into
 * fl_container, and a horizontal breadcrumb adapter lists the subfolder levels beside a
 * root-folder label. Back presses, root-label clicks and popToFolder remove breadcrumb entries and
 * pop one fragment back-stack entry for each entry removed, so the code relies on the adapter's
 * item count matching the stacked levels. The search box mirrors the fileName of whichever
 * fragment is on top, and search actions write back into that fragment. Views are found through a
 * small id-keyed cache.
 */
package com.telriro.teacher.ui.eduResource.activity

import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.ui.eduResource.adapter.EducationResourceNavigationListAdapter
import com.telriro.teacher.ui.eduResource.fragment.EducationResourcesDescFragment
import com.telriro.teacher.view.customView.RTextView
import com.telriro.teacher.view.customView.TitleBackView

import titlebar.TitleRightClickListener

import app.classmanager.callback.ActivityClickListener

import popup.CustomPopupWindow

import fragment.FragmentUtils

import app.util2.getDimenPixelSize
import app.util2.getValueOrDefault
import app.util2.moveCursorToEnd
import app.util2.setViewSize

class EducationResourcesDescActivity : BaseWhiteStatusActivity(), View.OnClickListener {

    /**
     * 根文件夹的id
     */
    lateinit var id: String

    /**
     * 父文件夹的名称
     */
    lateinit var folderName: String

    /**
     * 子文件夹选择列表
     */
    var navigationAdapter: EducationResourceNavigationListAdapter? = null

    /**
     * Checked first in onBackPressed: while it is showing, a back press only dismisses it.
     */
    var popupWindow: CustomPopupWindow? = null

    override fun getLayoutId(): Int {
        return 2131492937
    }

    /**
     * A missing id extra becomes "0", so the empty check only catches an extra that is present but
     * empty. loadData repeats the same check, so nothing is added after finish().
     */
    override fun initData() {
        id = intent?.getStringExtra("id") ?: "0"
        folderName = intent?.getStringExtra("folderName") ?: ""
        if (id.isEmpty()) {
            ToastUtils.showShort("进入异常!")
            finish()
        }
    }

    /**
     * The root label starts selected, which marks the root level as current; onClick uses that
     * flag to ignore repeat clicks.
     */
    override fun initView() {
        (findViewCached(R.id.rcv_folder_list) as RecyclerView?)?.itemAnimator?.run {
            // The cast throws if the list's animator is not a SimpleItemAnimator; turning off
            // change animations affects rows redrawn after notifyDataSetChanged.
            this as SimpleItemAnimator
            supportsChangeAnimations = false
        }
        (findViewCached(R.id.rtv_parent_folder) as RTextView).text = folderName
        (findViewCached(R.id.rtv_parent_folder) as RTextView).isSelected = true
        // 标题栏右侧添加按钮
        val titleView = findViewCached(R.id.title_view) as TitleBackView
        // The title bar's right button is an image added into rl_btn with its padding cleared,
        // sized as a square from one dimension, and its clicks go to this listener built around
        // the activity.
        val rightClickListener = TitleRightClickListener(this)
        val rightView = ImageView(titleView.context)
        rightView.setImageResource(2131558523)
        titleView.findViewById<RelativeLayout>(R.id.rl_btn).setPadding(0, 0, 0, 0)
        titleView.findViewById<RelativeLayout>(R.id.rl_btn).addView(rightView)
        val size = titleView.context.getDimenPixelSize(2131165819)
        rightView.setViewSize(size, size)
        titleView.findViewById<RelativeLayout>(R.id.rl_btn).setOnClickListener(rightClickListener)
    }

    /**
     * Order matters: an open popup is closed first, then one folder level is popped, and only when
     * neither applies does the default back handling run.
     */
    override fun onBackPressed() {
        var isComplete = false
        if (popupWindow?.isShowing == true) {
            popupWindow?.dismiss()
            isComplete = true
        } else {
            val depth = navigationAdapter?.itemCount ?: 0
            when {
                // No subfolder is open, so isComplete stays false and the default back handling
                // runs.
                depth == 0 -> Unit
                // Leaving the only subfolder: its fragment and entry go, selection is cleared, the
                // root label is reselected and the search box takes the root fragment's word.
                depth == 1 -> {
                    isComplete = true
                    supportFragmentManager.popBackStackImmediate()
                    if (navigationAdapter?.selectedPosition != -1) {
                        navigationAdapter?.selectedPosition = -1
                    }
                    navigationAdapter?.removeAt(0)
                    (findViewCached(R.id.rtv_parent_folder) as RTextView).isSelected = true
                    syncSearchInput()
                }
                // With entries [a, b, c], depth is 3, so prevId is the id of entry 1 (b);
                // popToFolder removes c, pops one fragment and selects index 1.
                depth > 1 -> {
                    isComplete = true
                    val prevId = navigationAdapter!!.getItem(depth - 2).getValueOrDefault("id", "")
                    popToFolder(prevId, false)
                }
            }
        }
        if (!isComplete) {
            super.onBackPressed()
        }
    }

    /**
     * A click on the already-selected root label does nothing; otherwise every level above the
     * root is popped.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rtv_parent_folder -> {
                if ((findViewCached(R.id.rtv_parent_folder) as RTextView).isSelected) {
                    return
                }
                (findViewCached(R.id.rtv_parent_folder) as RTextView).isSelected = true
                // 返回根目录
                popToFolder(id, true)
            }
        }
    }

    /**
     * 返回到指定id的文件夹层级
     */
    fun popToFolder(id: String, isClickFirstFolderItem: Boolean) {
        val depth = navigationAdapter!!.data.size
        if (depth <= 0) {
            return
        }
        var targetIndex = 0
        for (index in depth - 1 downTo 0) {
            if (navigationAdapter!!.data[index]["id"] == id) {
                targetIndex = index
                break
            }
            // 移除后面层级文件夹
            navigationAdapter!!.data.removeAt(index)
            // 移除层级
            supportFragmentManager.popBackStackImmediate()
        }
        // A root click clears the selection and the whole list; otherwise the target entry is
        // selected, with notifyDataSetChanged only when that selection changes, and scrolled into
        // view.
        if (isClickFirstFolderItem) {
            if (navigationAdapter?.selectedPosition != -1) {
                navigationAdapter?.selectedPosition = -1
            }
            navigationAdapter?.setList(null)
        } else {
            if (navigationAdapter?.selectedPosition != targetIndex) {
                navigationAdapter?.selectedPosition = targetIndex
                navigationAdapter?.notifyDataSetChanged()
            }
            (findViewCached(R.id.rcv_folder_list) as RecyclerView).smoothScrollToPosition(targetIndex)
        }
        // The top fragment has changed, so the search box is refreshed from its fileName.
        syncSearchInput()
    }

    /**
     * The search action hides the keyboard and applies the typed text as the top fragment's
     * file-name filter; returning true consumes that action, and other actions are left to the
     * default handling.
     */
    override fun initListener() {
        super.initListener()
        (findViewCached(R.id.rtv_parent_folder) as RTextView).setOnClickListener(this)
        (findViewCached(R.id.edt_input) as EditText?)?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtils.hideSoftInput(findViewCached(R.id.edt_input) as EditText)
                    val input = findViewCached(R.id.edt_input) as EditText?
                    updateSearchWord(input?.text.toString(), true)
                    return true
                }
                return false
            }
        })
    }

    /**
     * Adds the root fragment with the root id as both its argument and its tag.
     */
    override fun loadData() {
        if (id.isEmpty()) {
            return
        }

        val educationFragment = EducationResourcesDescFragment()
        val arg = Bundle()
        arg.putString("id", id)
        educationFragment.arguments = arg
        FragmentUtils.add(
            supportFragmentManager,
            educationFragment,
            R.id.fl_container,
            id,
            false,
            false
        )

        // The adapter, its click listener and the horizontal layout manager are created only once,
        // even if loadData runs again.
        val adapter = navigationAdapter
        if (adapter == null) {
            val newAdapter = EducationResourceNavigationListAdapter(ArrayList()).also { navigationAdapter = it }
            newAdapter.setOnItemClickListener(ActivityClickListener(this))
            (findViewCached(R.id.rcv_folder_list) as RecyclerView).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            (findViewCached(R.id.rcv_folder_list) as RecyclerView).adapter = newAdapter
        }
    }

    /**
     * Copies the top fragment's fileName into the search box and puts the cursor at its end;
     * nothing happens if the top fragment is of another type.
     */
    fun syncSearchInput() {
        val fragment = FragmentUtils.getTop(supportFragmentManager)
        if (fragment is EducationResourcesDescFragment) {
            val curWord = fragment.fileName
            val input = findViewCached(R.id.edt_input) as EditText?
            if (input != null) {
                input.setText(curWord)
                input.moveCursorToEnd()
            }
        }
    }

    /**
     * isFileName picks which filter field of the top fragment is set. A reload with
     * LoadStatus.LAYOUT happens only when the value changes, so searching the same word twice
     * requests data once.
     */
    fun updateSearchWord(word: String, isFileName: Boolean) {
        val fragment = FragmentUtils.getTop(supportFragmentManager)
        if (fragment is EducationResourcesDescFragment) {
            if (isFileName){
                if (fragment.fileName != word) {
                    fragment.fileName = word
                    fragment.requestData(LoadStatus.LAYOUT)
                }
            } else {
                if (fragment.fileType != word) {
                    fragment.fileType = word
                    fragment.requestData(LoadStatus.LAYOUT)
                }
            }

        }
    }

    /**
     * Only ACTION_DOWN is checked. The focused EditText's bounds come from getLocationOnScreen and
     * are compared with raw screen coordinates using strict inequalities, so a touch exactly on an
     * edge counts as outside.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            val view = currentFocus
            // Stays true unless an EditText has focus, so KeyboardUtils.a only runs for a touch outside a
            // focused EditText.
            var isKeyboardShow = true
            if (view is EditText) {
                val location = intArrayOf(0, 0)
                view.getLocationOnScreen(location)
                val left = location[0]
                val top = location[1]
                val right = left + view.getWidth()
                val bottom = top + view.getHeight()

                // 当前获得焦点的View的区域
                isKeyboardShow =
                    ev.rawX > left && ev.rawX < right && ev.rawY > top && ev.rawY < bottom
            }

            if (!isKeyboardShow) {
                KeyboardUtils.hideSoftInput(this)
            }
        }
        // The touch is always passed on, whether or not KeyboardUtils.a ran.
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Holds the first non-null result for each id; ids not found are not stored and are looked up
     * again on every call.
     */
    private val viewCache = mutableMapOf<Int, View>()

    private fun findViewCached(id: Int): View? {
        return viewCache[id] ?: findViewById<View?>(id)?.also {
            viewCache[id] = it
        }
    }

    companion object

    /** The view with [id] in this screen's layout. */
    fun findCachedViewById(id: Int): View? = findViewById(id)
}
