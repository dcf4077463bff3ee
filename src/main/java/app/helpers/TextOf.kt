package app.helpers

import android.widget.TextView

/** The view's text as a String. */
val TextView.textOf: String
    get() = text.toString()
