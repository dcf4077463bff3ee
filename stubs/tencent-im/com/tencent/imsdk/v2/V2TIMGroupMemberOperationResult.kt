// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): the outcome of an operation on one member.
package com.tencent.imsdk.v2

/** Whether the operation worked for the member [memberID]. */
class V2TIMGroupMemberOperationResult internal constructor(val memberID: String, val result: Int) {
    companion object {
        const val OPERATION_RESULT_FAIL = 0
        const val OPERATION_RESULT_SUCC = 1
    }
}
