package app.datastore

/**
 * 对 DataStore 当前 Preferences 的一次变换：收到当前值，返回读出或写入后的结果。
 */
interface PreferencesTransform {
    fun apply(input: Any?): Any?
}
