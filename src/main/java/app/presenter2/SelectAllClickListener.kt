package app.presenter2

/** The select-all tap of a record list's selection bar: [app.helpers.ClickDispatcher] toggles it. */
typealias SelectAllClickListener = app.helpers.ClickDispatcher
