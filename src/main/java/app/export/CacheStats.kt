package app.export

object CacheStats {
    @JvmField
    var totalSize: Long = 0
}
