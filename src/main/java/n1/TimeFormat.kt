package n1

/** [millis] since the epoch as text in [pattern], as [util.DateFormatter.format] gives it. */
fun formatDate(millis: Long, pattern: String): String = util.DateFormatter.format(millis, pattern)
