package request

/**
 * A cached request body kept in LogFolder's request maps.
 */
class RequestData<T>(val body: T)
