package media

/** The tab–pager link of app.widget, under the name this package's callers import. */
typealias XTabLayoutMediator = app.widget.XTabLayoutMediator
