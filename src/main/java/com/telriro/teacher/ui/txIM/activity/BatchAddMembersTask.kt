/*
 * Sends the members picked on the batch-add screen to the server. Invoking it reads the group id
 * and the adapter's selection from the activity, builds a signed form that carries the stored
 * login token, and subscribes through the presenter, whose two consumers handle the result or the
 * error.
 */
package com.telriro.teacher.ui.txIM.activity

import com.tencent.mmkv.MMKV
import consumer.AddMembersErrorConsumer
import consumer.AddMembersResultConsumer
import app.util2.getValueOrDefault
import app.util2.buildSignedForm
import app.rx.ApiServiceHolder
import app.helpers.SchedulerUtil
import request.RequestParams

/**
 * 提交所选成员，批量加入群组
 */
class BatchAddMembersTask(private val activity: GroupMembersBatchAddActivity) : Function0<Unit> {
    override fun invoke() {
        activity.run {
            adapter?.run {
                val params = RequestParams(null).apply {
                    put("groupId", groupId)
                    val token: String = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "") ?: ""
                    put("token", token)
                    // Only the selected values are sent. An entry whose type resolves to -1, the
                    // default passed here, is dropped.
                    putList(selectedList.values.toList().filter {
                        it.getValueOrDefault("type", -1) != -1
                    })
                }

                presenter.run {
                    checkViewAttached()
                    view?.showLoading("添加中...")
                    val disposable = ApiServiceHolder.service.batchAddMembers(params.buildSignedForm())
                        .compose(SchedulerUtil.ioToMain())
                        .subscribe(AddMembersResultConsumer(this), AddMembersErrorConsumer(this))
                    addSubscription(disposable)
                }
            }
        }

    }
}
