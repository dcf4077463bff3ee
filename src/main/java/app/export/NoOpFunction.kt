/*
 * A shared function object whose invoke does nothing, for places that need a () -> Unit.
 */
package app.export

object NoOpFunction : () -> Unit {
    override fun invoke() {}
}
