// Stand-in for cheung.aescheck (a native key holder that no registry serves): the key comes from
// the Java system property "aescheck.key" (empty when unset); no key is written into the code.
package cheung.aescheck

/**
 * Holds the key that the app's AES and signing helpers use.
 */
object Check {

    /** Name of the setting that carries the key. */
    const val KEY_PROPERTY = "aescheck.key"

    /**
     * Returns the key from the [KEY_PROPERTY] system property, or "" when it is not set.
     */
    @JvmStatic
    fun getKey(): String = System.getProperty(KEY_PROPERTY, "")
}
