package app.helpers

import android.view.View
import app.export.SelectModeBar

/**
 * The cancel tap of a record list's selection bar: the list leaves select mode.
 */
class CancelSelectClickListener(private val bar: SelectModeBar<*>) : View.OnClickListener {

    override fun onClick(v: View?) {
        bar.setSelected(false)
    }
}
