// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): the profile of one group asked for.
package com.tencent.imsdk.v2

/** Result for one group id: [resultCode] 0 and its [groupInfo], or an error code. */
class V2TIMGroupInfoResult internal constructor(
    val resultCode: Int,
    val resultMessage: String,
    val groupInfo: V2TIMGroupInfo,
)
