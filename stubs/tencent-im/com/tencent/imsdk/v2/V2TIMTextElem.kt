// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): the text of a text message.
package com.tencent.imsdk.v2

/** Text of a text message. */
class V2TIMTextElem internal constructor(val text: String)
