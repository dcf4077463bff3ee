package utils

/** The listening-audio player, [app.audio.AudioPlayer2]. */
typealias AudioPlayer2 = app.audio.AudioPlayer2
