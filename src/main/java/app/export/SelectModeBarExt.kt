package app.export

/** The record ids of the checked rows, as [SelectModeBar.getCheckedIds] gives them. */
val SelectModeBar<*>.checkedIds: List<String>
    get() = getCheckedIds()
