package app.loader

/** A class file's deletion result with its file id: [ResultConsumer2] with the file screens' presenter hands it to onTitle. */
typealias ClassFileDeleteConsumer = ResultConsumer2
