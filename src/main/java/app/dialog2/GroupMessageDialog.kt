/*
 * Builds a dialog that lists group messages in a RecyclerView. Callers must set messages and
 * callback on the Builder before calling create, because create reads messages once to build the
 * adapter. recyclerView and adapter stay null until create runs.
 */
package app.dialog2

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback.OnStringIntListener
import app.ui.listener.MultiClickListener
import com.telriro.teacher.R
import com.telriro.teacher.ui.txIM.adapter.GroupMessageDialogAdapter

/**
 * @类说明 初始化Dialog的build
 */
class GroupMessageDialog(context: Context?, themeResId: Int) :
    Dialog(context!!, themeResId) {

    class Builder(val context: Context) {
        var callback: OnStringIntListener? = null
        var messages: MutableList<Map<String, String>>? = null
        var recyclerView: RecyclerView? = null
        var adapter: GroupMessageDialogAdapter? = null

        fun create(): GroupMessageDialog {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val dialog = GroupMessageDialog(context, R.style.dialogFullScreen)
            val layout = inflater.inflate(R.layout.dialog_group_message, null)
            // The width of 250 is a raw pixel value.
            dialog.addContentView(layout, ViewGroup.LayoutParams(250, ViewGroup.LayoutParams.WRAP_CONTENT))
            recyclerView = layout.findViewById(R.id.rv_list)

            // The unchecked cast hands the same list to the adapter, and a null messages passes
            // null through.
            adapter = GroupMessageDialogAdapter(messages as MutableList<Map<String, Any>>?).apply {
                // Item clicks go through MultiClickListener, which receives this Builder rather
                // than the dialog.
                setOnItemClickListener(MultiClickListener(this@Builder))
            }

            recyclerView?.layoutManager = LinearLayoutManager(context)
            recyclerView?.adapter = adapter

            dialog.setContentView(layout)
            return dialog
        }
    }


}
