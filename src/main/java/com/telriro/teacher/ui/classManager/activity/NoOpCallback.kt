/*
 * Does nothing when invoked; passed to the delete confirmation dialog as a callback.
 */
package com.telriro.teacher.ui.classManager.activity

object NoOpCallback : Function0<Unit> {
    override fun invoke() {}
}
