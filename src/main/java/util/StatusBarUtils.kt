package util

/** The same class as [app.export.StatusBarUtils]. */
typealias StatusBarUtils = app.export.StatusBarUtils
