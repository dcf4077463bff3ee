/*
 * Lets every event subclass post itself on the default EventBus instance.
 */
package com.telriro.teacher.base.event

import org.greenrobot.eventbus.EventBus

abstract class BaseEvent {
    fun sendEvent() {
        EventBus.getDefault().post(this)
    }

    /**
     * Sticky posting keeps the latest event of this class for subscribers that register later.
     */
    fun sendStickyEvent() {
        EventBus.getDefault().postSticky(this)
    }

}
