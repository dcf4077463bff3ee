package request

/** ShareResultConsumer's name for [app.request.load.RequestPresenter] (its kind 20, beside LoadPresenter at kind 19). */
typealias RequestPresenter = app.request.load.RequestPresenter
