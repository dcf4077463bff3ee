package datastore

/**
 * DataStore 写入时对当前 Preferences 的变换：收到当前值，返回写入后的值。
 */
interface PreferencesTransform {
    fun apply(input: Any?): Any?
}
