package app.helpers

/** The question screens' name for [MmkvStringReader]. */
typealias MmkvParamHelper = MmkvStringReader
