/*
 * Handles a row tap in an ItemListDialog: if a listener is set, it closes the dialog and then
 * reports the tapped item's id, text and position.
 */
package app.dialog2

import android.view.View
import android.widget.AdapterView

/**
 * @类说明 DialogItem ItemClick
 */
class DialogItemClickListener(
    val builder: ItemListDialog.Builder,
    val dialog: ItemListDialog
): AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (builder.listener != null) {
            dialog.dismiss()
            builder.items?.get(position)?.let {
                builder.listener?.onResult(it.id, it.text, position)
            }
        }
    }
}
