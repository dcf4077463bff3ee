// Stand-in for TUIKit's TUIChat (com.tencent.qcloud.tuikit.tuichat): the presenter of a one-to-one chat.
package com.tencent.qcloud.tuikit.tuichat.presenter

/** Presenter of a chat with one user; its chatInfo is the user. */
class C2CChatPresenter : ChatPresenter()
