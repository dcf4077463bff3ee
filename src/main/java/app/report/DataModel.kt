package app.report

/** The data layer of DataPresenter: the same as [ReportModel], which ReportDataEmitter takes. */
typealias DataModel = ReportModel
