package cache

/**
 * Key of a cached request in LogFolder's request maps: the request's key string.
 */
data class CacheKey(val key: String)
