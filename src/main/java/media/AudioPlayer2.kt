package media

/** The recorded-voice player, [app.audio.AudioPlayer2]. */
typealias AudioPlayer2 = app.audio.AudioPlayer2
