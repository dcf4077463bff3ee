// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): one page of group members.
package com.tencent.imsdk.v2

/** One page of members; [nextSeq] asks for the next page, 0 when this was the last. */
class V2TIMGroupMemberInfoResult internal constructor(
    val nextSeq: Long,
    val memberInfoList: MutableList<V2TIMGroupMemberFullInfo>,
)
