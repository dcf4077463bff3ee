// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): notification text of a message.
package com.tencent.imsdk.v2

/** Title and text to show for a message in a notification. */
class V2TIMOfflinePushInfo {
    var title: String? = null
    var desc: String? = null
}
