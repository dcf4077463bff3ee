package presenter

/** The same class as [app.presenter.SaveConsumer]: kind 0 hands the reset-password reply to onLoadMore. */
typealias ResultConsumer = app.presenter.SaveConsumer
