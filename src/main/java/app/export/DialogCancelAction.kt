package app.export

import android.content.DialogInterface

/**
 * The negative button of a confirm dialog: it only closes the dialog.
 */
object DialogCancelAction : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
