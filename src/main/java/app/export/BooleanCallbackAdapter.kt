/*
 * Wraps a Boolean callback in a named function object that forwards each granted flag unchanged.
 */
package app.export

class BooleanCallbackAdapter(private val delegate: (Boolean) -> Unit) : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        delegate(granted)
    }
}
