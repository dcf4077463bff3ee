package listener

/** 群资料页成员格子的点击，即 [app.classmanager.callback.ActivityClickListener]。 */
typealias GroupMemberClickListener = app.classmanager.callback.ActivityClickListener
