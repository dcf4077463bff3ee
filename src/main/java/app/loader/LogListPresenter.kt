package app.loader

/** The record-list presenter that StatusConsumer3 reports to: [LoadPresenter]. */
typealias LogListPresenter = LoadPresenter
