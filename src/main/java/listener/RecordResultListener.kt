package listener

/** The chosen student for a new make-up record: the same result callback as [app.classmanager.callback.AbsenceResultCallback]. */
typealias RecordResultListener = app.classmanager.callback.AbsenceResultCallback
