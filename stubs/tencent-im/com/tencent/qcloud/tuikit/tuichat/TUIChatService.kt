// Stand-in for TUIKit's TUIChat (com.tencent.qcloud.tuikit.tuichat): the registry of the app's own message types.
package com.tencent.qcloud.tuikit.tuichat

import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.MessageContentHolder

/**
 * Knows the app's own kinds of custom message: a custom message whose JSON data has
 * "businessID" set to a registered id is read by that id's bean class and drawn by its holder.
 */
class TUIChatService private constructor() {
    private val beanClasses = HashMap<String, Class<out TUIMessageBean>>()
    private val holderClasses = HashMap<Class<out TUIMessageBean>, Class<out MessageContentHolder>>()

    /**
     * Registers a kind of custom message: [beanClass] (built with its no-argument constructor)
     * reads it, [holderClass] (built the same way) draws it.
     */
    fun addCustomMessageType2(businessID: String, beanClass: Class<out TUIMessageBean>, holderClass: Class<out MessageContentHolder>) {
        beanClasses[businessID] = beanClass
        holderClasses[beanClass] = holderClass
    }

    internal fun getMessageBeanClass(businessID: String): Class<out TUIMessageBean>? = beanClasses[businessID]

    internal fun getViewHolderClass(beanClass: Class<out TUIMessageBean>): Class<out MessageContentHolder>? = holderClasses[beanClass]

    companion object {
        private val instance = TUIChatService()

        @JvmStatic
        fun getInstance(): TUIChatService = instance
    }
}
