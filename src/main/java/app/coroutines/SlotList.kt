/*
 * Base type holding a nullable slot array together with size and index counters.
 */
package app.coroutines

public abstract class SlotList<S : Slot<*>> {

    var slots: Array<out S?>? = null

    var size: Int = 0

    var index: Int = 0
}
