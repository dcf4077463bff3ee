package titlebar

/** The same class as [app.helpers.ClickDispatcher]: its EducationResourcesDescActivity kind opens the file-format filter. */
typealias TitleRightClickListener = app.helpers.ClickDispatcher
