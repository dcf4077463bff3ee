/*
 * Shows a given layout as a popup, with no views bound and no data loaded; only a dismiss listener
 * is attached.
 */
package app.filter

import android.content.Context
import android.view.View
import app.dialog.DialogDismissListener

class LayoutPopup(
    context: Context,
    private val layoutId: Int,
    animStyle: Int,
) : BasePopup(context) {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    init {
        initPopup()
        // This is set after initPopup, so it replaces the default animation style that initPopup
        // applied.
        animationStyle = animStyle
    }

    override fun getLayoutId(): Int = this.layoutId

    override fun initViews(rootView: View?) {
    }

    override fun initData() {
    }

    override fun initListeners() {
        setOnDismissListener(DialogDismissListener(this))
    }
}
