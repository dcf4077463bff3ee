/*
 * Stateless singleton span action that sets the text color to the rectangle theme color, looked up
 * from the application context each time it runs.
 */
package app.dialog2

import app.span.SpanScope
import com.telriro.teacher.R
import com.telriro.teacher.base.MyApplication

object ThemeColorAction : Function1<SpanScope, Unit> {
    override fun invoke(builder: SpanScope) {
        builder.setTextColor(MyApplication.getAppContext().resources.getColor(R.color.rectangle))
    }
}
