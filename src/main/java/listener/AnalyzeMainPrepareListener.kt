package listener

/** The analysis screen's listening-audio prepared listener, [app.analyze.listener.AudioPreparedListener]. */
internal typealias AnalyzeMainPrepareListener = app.analyze.listener.AudioPreparedListener
