package presenter

/** The same class as [app.presenter.DataConsumer]: kind 0 hands the SMS-code reply to onStart. */
typealias SmsResultConsumer = app.presenter.DataConsumer
