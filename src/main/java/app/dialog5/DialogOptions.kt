package app.dialog5

/**
 * Dialog base that carries whether the dialog may be cancelled.
 */
abstract class DialogOptions : DialogBase() {

    @JvmField
    var cancelable: Boolean = true
}
