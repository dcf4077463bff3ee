package app.listener

/** A picker's choice (text and index): the same listener as [app.callback.OnStringIntListener]. */
typealias OnSelectListener = app.callback.OnStringIntListener
