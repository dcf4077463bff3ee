package app.consumer

/** Result of editing a student: [LoadResultConsumer] for the student presenter (onEnter). */
typealias EditStudentConsumer = LoadResultConsumer
