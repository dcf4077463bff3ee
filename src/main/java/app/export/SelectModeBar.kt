/*
 * Switches a list screen between normal and selection mode. It swaps the visibility of the root,
 * the select-mode content, the save button and the empty view, and keeps the adapter's select mode
 * in step. Adapter rows are read as maps: isCheck decides whether save is enabled and which record
 * ids getCheckedIds returns. The select-all and cancel handlers receive this bar and are bound on
 * the first entry into selection mode.
 */
package app.export

import android.view.View
import app.helpers.ClickDispatcher as CancelSelectClickListener
import app.presenter2.ClickDispatcher as SelectAllClickListener
import app.util2.getValueOrDefault
import app.util2.setVisible
import com.telriro.teacher.R
import com.telriro.teacher.base.adapter.BaseSelectedRcvAdapter
import com.telriro.teacher.view.customView.RTextView

class SelectModeBar<T : BaseSelectedRcvAdapter>(private val rootView: View?,
                                                private val contentView: View?,
                                                private val saveButton: RTextView,
                                                private val emptyView: View?, val adapter: T) {
    /**
     * Starts from the adapter's own mode so the bar and the adapter agree before any setSelected
     * call.
     */
    private var selected: Boolean = adapter.selectMode
    /**
     * Null when contentView is null or lacks this view. Its click is then never bound.
     */
    private var selectAllView: View? = contentView?.findViewById(R.id.tvAllSelect)
    private var cancelView: View? = contentView?.findViewById(R.id.tvCancel)
    var onSelectAll: (() -> Unit)? = null

    /** Called when the selection is given up from the bar. */
    var onCancel: (() -> Unit)? = null
    private var listenersBound = false

    /**
     * Applies the visibility for the starting mode.
     */
    init {
        refreshViews()
    }

    /**
     * 获取选中项的记录ID
     */
    fun getCheckedIds(): List<String> {
        val ids = arrayListOf<String>()
        val arr = adapter.data as List<Map<String, Any?>>
        for (map in arr) {
            val id = when {
                // Checked rows prefer classRecordId and fall back to examRecordId, with "0" as the
                // default. For example, {isCheck=true, examRecordId="7"} gives "7". Unchecked rows
                // are skipped.
                getValueOrDefault(map, "isCheck", false) -> when {
                    map.containsKey("classRecordId") -> getValueOrDefault(map, "classRecordId", "0")
                    else -> getValueOrDefault(map, "examRecordId", "0")
                }
                else -> null
            }

            if (id != null) {
                ids.add(id)
            }
        }
        return ids
    }

    fun setSelected(value: Boolean) {
        // The same value returns early, so the adapter is not told again.
        if (value == selected) {
            return
        }
        selected = value
        refreshViews()
        adapter.setSelectMode(selected)
    }

    fun updateSaveEnabled() {
        val arr = adapter.data as List<Map<String, Any?>>
        // False on empty data, so save stays disabled when there are no rows.
        val enable = arr.any {
            getValueOrDefault(it, "isCheck", false)
        }
        saveButton.isEnabled = enable
    }

    /** Shows the select-all control as [checked] and brings the save button up to date. */
    fun updateSelectAllState(checked: Boolean) {
        selectAllView?.isSelected = checked
        updateSaveEnabled()
    }

    /** The adapter whose rows the bar selects. */
    val selectAdapter: T
        get() = adapter

    /** Brings the bar up to date with the rows selected now. */
    fun refresh() = updateSaveEnabled()

    /** Sets [onCancel]. */
    fun setCancelListener(listener: () -> Unit) {
        onCancel = listener
    }

    fun refreshViews() {
        if (selected) {
            rootView?.setVisible(false)
            contentView?.setVisible(true)
            saveButton.setVisible(true)
            // INVISIBLE keeps the empty view's space in the layout while it is hidden.
            emptyView?.visibility = View.INVISIBLE
            // Leaving selection mode keeps the listeners. The flag stops them being bound again on
            // re-entry.
            if (!listenersBound) {
                listenersBound = true
                selectAllView?.setOnClickListener(SelectAllClickListener(this))
                cancelView?.setOnClickListener(CancelSelectClickListener(this))
            }
        } else {
            rootView?.setVisible(true)
            contentView?.setVisible(false)
            saveButton.setVisible(false)
            emptyView?.visibility = View.VISIBLE
        }
    }
}
