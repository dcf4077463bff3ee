package app.loader

import app.base.listener.MessageCallback
import app.presenter2.BasePresenter
import app.report.ClassApi

class ExtraPresenter : BasePresenter<MessageCallback>() {

    /**
     * Created lazily, so ClassApi is only built on first access.
     */
    @get:JvmName("lazyModel")
    private val model by lazy { ClassApi() }

    /** The data layer, created on first use. */
    fun getModel(): ClassApi = model

}
