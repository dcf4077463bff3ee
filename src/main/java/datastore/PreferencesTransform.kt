package datastore

/** DataStore 写入时对当前 Preferences 的变换，即 [app.datastore.PreferencesTransform]。 */
typealias PreferencesTransform = app.datastore.PreferencesTransform
