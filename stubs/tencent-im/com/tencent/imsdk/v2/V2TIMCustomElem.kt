// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): the data of a custom message.
package com.tencent.imsdk.v2

/** Data of a custom message; TUIKit reads it as JSON with a "businessID". */
class V2TIMCustomElem internal constructor(val data: ByteArray)
