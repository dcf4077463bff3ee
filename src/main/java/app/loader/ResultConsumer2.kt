/*
 * Delivers a RequestParams result, together with a string fixed at construction, to the view of
 * one of six presenter types. Each constructor stores the presenter as target and sets kind to
 * match its type. accept uses kind to cast target back and to choose the view callback. Every
 * branch first resets the load status with the no-argument setLoadStatus.
 */
package app.loader

import app.feature.ContentEditPresenter
import app.feature.ContentPresenter
import app.feature.GroupManagerViewModel
import app.feature.LogEditPresenter
import app.request.RequestParams
import io.reactivex.functions.Consumer as b_2

// kind tells which presenter target is and which view callback gets the result
class ResultConsumer2 : b_2<Any?> {

    /**
     * Set only by the constructors, from 0 for DataPresenter2 to 5 for LogEditPresenter, and
     * assigned together with target, so the cast in accept always matches the stored target.
     */
    val kind: Int
    /**
     * Stored as Any because six unrelated presenter types share this field; its view is read only
     * when a result arrives.
     */
    val target: Any
    /**
     * Passed unchanged as the second argument of the chosen view callback.
     */
    val argument:String
    constructor(d: DataPresenter2, arg: String)
    {
        this.kind = 0
        this.target = d
        this.argument = arg
    }
    constructor(d: LoadPresenter, arg: String)
    {
        this.kind = 1
        this.target = d
        this.argument = arg
    }
    constructor(d: ContentPresenter, arg: String)
    {
        this.kind = 2
        this.target = d
        this.argument = arg
    }
    constructor(d: GroupManagerViewModel, arg: String)
    {
        this.kind = 3
        this.target = d
        this.argument = arg
    }
    constructor(d: ContentEditPresenter, arg: String)
    {
        this.kind = 4
        this.target = d
        this.argument = arg
    }
    constructor(d: LogEditPresenter, arg: String)
    {
        this.kind = 5
        this.target = d
        this.argument = arg
    }

    override fun accept(params: Any?) {

        // For example, a consumer built with a ContentPresenter and "x" gets kind 2, so a result
        // reaches that presenter's view as onMessageEdited(result, "x").
        when(kind) {
            0 -> {
                (target as DataPresenter2).let { presenter  ->
                    val str = argument
                    val dfu = params as RequestParams
                    presenter.view?.let {
                        it.setLoadStatus()
                        it.forwardTitle(dfu, str)
                    }
                }
            }
            1 -> {
                (target as LoadPresenter).let { presenter  ->
                    val str = argument
                    val dfu = params as RequestParams
                    presenter.view?.let {
                        it.setLoadStatus()
                        it.onEnable(dfu, str)
                    }
                }
            }
            2 -> {
                (target as ContentPresenter).let { presenter  ->
                    val str = argument
                    val dfu = params as RequestParams
                    presenter.view?.let {
                        it.setLoadStatus()
                        it.onMessageEdited(dfu, str)
                    }
                }
            }
            3 -> {
                (target as GroupManagerViewModel).let { presenter  ->
                    val str = argument
                    val dfu = params as RequestParams
                    presenter.view?.let {
                        it.setLoadStatus()
                        it.onMessageProgress(dfu, str)
                    }
                }
            }
            4 -> {
                (target as ContentEditPresenter).let { presenter  ->
                    val str = argument
                    val dfu = params as RequestParams
                    presenter.view?.let {
                        it.setLoadStatus()
                        it.onMessageTagged(dfu, str)
                    }
                }
            }
            else -> {
                (target as LogEditPresenter).let { presenter  ->
                    val str = argument
                    // Only kind 5 reaches this else branch, because no constructor sets a value
                    // above 5.
                    val dfu = params as RequestParams
                    presenter.view?.let {
                        it.setLoadStatus()
                        it.onMessageReacted(dfu, str)
                    }
                }
            }
        }
    }
}
