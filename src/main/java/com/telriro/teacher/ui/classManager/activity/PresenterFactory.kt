/*
 * Returns a new CoursePresenter on each call; the album activity uses it as its lazy presenter
 * initializer.
 */
package com.telriro.teacher.ui.classManager.activity

import app.loader.CoursePresenter

object PresenterFactory : Function0<CoursePresenter> {
    override fun invoke() = CoursePresenter()
}
