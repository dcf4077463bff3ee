package apiserver

/**
 * The profile area: a teacher changes the nickname or avatar (orzTeacher/updateTeacher), an
 * organisation its nickname, logo or contact person (orzTeacher/updateOrz). Only the fields sent
 * change; "0003" answers an unknown or expired token.
 */
object ProfileEndpoints {

    fun register(server: ApiServer) {
        val store = server.store

        /** Runs [change] on the account of the request's token, or answers "0003". */
        fun update(request: Map<String, Any?>, change: (ApiStore.Account, (String) -> String?) -> Unit): Reply {
            val account = store.accountOf(request["token"]?.toString())
                ?: return Reply.fail("0003", "登录已过期，请重新登录")
            change(account) { key -> request[key]?.toString() }
            return Reply.ok(msg = "设置成功")
        }

        server.register("orzTeacher/updateTeacher") { request ->
            update(request) { account, field ->
                field("nickName")?.let { account.nickName = it }
                field("headPicture")?.let { account.headPicture = it }
            }
        }

        server.register("orzTeacher/updateOrz") { request ->
            update(request) { account, field ->
                field("nickName")?.let { account.nickName = it }
                field("logoPath")?.let { account.logoPath = it }
                field("linkman")?.let { account.linkman = it }
            }
        }
    }
}
