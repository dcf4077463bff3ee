// Stand-in for TUIKit's TUICore (com.tencent.qcloud.tuicore): shared settings of the TUIKit views.
package com.tencent.qcloud.tuicore

/**
 * The default avatars that the conversation list and the chat show for users and groups without
 * one of their own.
 */
object TUIConfig {
    private var defaultAvatarImage = R.drawable.core_default_user_icon_light
    private var defaultGroupAvatarImage = R.drawable.core_default_group_icon_work_light

    @JvmStatic
    fun setDefaultAvatarImage(resId: Int) {
        defaultAvatarImage = resId
    }

    @JvmStatic
    fun getDefaultAvatarImage(): Int = defaultAvatarImage

    @JvmStatic
    fun setDefaultGroupAvatarImage(resId: Int) {
        defaultGroupAvatarImage = resId
    }

    @JvmStatic
    fun getDefaultGroupAvatarImage(): Int = defaultGroupAvatarImage
}
