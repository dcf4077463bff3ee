/*
 * Registers the session endpoints on the shared ApiServer. Each handler reads its fields from the
 * request map, checks them against the store's accounts, SMS codes and sessions, and answers
 * through Reply. Login, token check and password changes therefore all read and change the same
 * ApiStore state, so a code from either SMS-send endpoint is what the login or forgotten-password
 * call is checked against.
 */
package apiserver

/**
 * The session area: SMS and password login, token check, forgotten and changed password, app
 * update check. Refusals use code "0001" (the login screens show the message; MyApplication's
 * token check clears the session on it); an expired token on the other endpoints gives "0003".
 */
object SessionEndpoints {

    fun register(server: ApiServer) {
        val store = server.store

        server.register("orzTeacher/loginSmsSend") { request ->
            val phone = request["phone"]?.toString().orEmpty()
            if (!store.accounts.containsKey(phone)) {
                Reply.fail("0001", "该手机号未注册")
            } else {
                store.sendSmsCode(phone)
                Reply.ok(msg = "验证码已发送")
            }
        }

        server.register("orzTeacher/login") { request ->
            val phone = request["phone"]?.toString().orEmpty()
            val account = store.accounts[phone]
            val smsCode = request["smsCode"]?.toString()
            when {
                account == null -> Reply.fail("0001", "该手机号未注册")
                smsCode != null && !store.useSmsCode(phone, smsCode) -> Reply.fail("0001", "验证码错误")
                smsCode == null && account.password != request["password"] -> Reply.fail("0001", "账号或密码错误")
                else -> Reply.ok(userInfo(store, account, store.openSession(phone)), "登录成功")
            }
        }

        server.register("orzTeacher/checkToken") { request ->
            val token = request["token"]?.toString()
            val account = store.accountOf(token)
            if (account == null) {
                Reply.fail("0001", "登录已过期，请重新登录")
            } else {
                Reply.ok(userInfo(store, account, token!!))
            }
        }

        server.register("orzTeacher/forgotPwdSmsSend") { request ->
            val phone = request["phone"]?.toString().orEmpty()
            if (!store.accounts.containsKey(phone)) {
                Reply.fail("0001", "该手机号未注册")
            } else {
                store.sendSmsCode(phone)
                Reply.ok(msg = "验证码已发送")
            }
        }

        server.register("orzTeacher/forgotPwd") { request ->
            val phone = request["phone"]?.toString().orEmpty()
            val account = store.accounts[phone]
            val password = request["password"]?.toString().orEmpty()
            when {
                account == null -> Reply.fail("0001", "该手机号未注册")
                !store.useSmsCode(phone, request["code"]?.toString()) -> Reply.fail("0001", "验证码错误")
                password.length < 6 -> Reply.fail("0001", "密码至少6位")
                else -> {
                    account.password = password
                    Reply.ok(msg = "密码已重置")
                }
            }
        }

        server.register("orzTeacher/updatePwd") { request ->
            val account = store.accountOf(request["token"]?.toString())
            val password = request["password"]?.toString().orEmpty()
            when {
                account == null -> Reply.fail("0003", "登录已过期，请重新登录")
                account.password != request["oldPwd"] -> Reply.fail("0001", "原密码错误")
                password.length < 6 -> Reply.fail("0001", "密码至少6位")
                else -> {
                    account.password = password
                    Reply.ok(msg = "密码已修改")
                }
            }
        }

        server.register("checkUpdate") { request ->
            val current = request["version"]?.toString()?.toDoubleOrNull()?.toInt() ?: 0
            val release = store.release
            val version = release?.get("version")?.toString()?.toDoubleOrNull()?.toInt() ?: 0
            Reply.ok(if (release != null && version > current) release else mapOf<String, Any?>())
        }
    }

    /** The user info the app saves at login (UserSessionStore.saveUserInfo), by the account's rule. */
    private fun userInfo(store: ApiStore, account: ApiStore.Account, token: String): Map<String, Any?> {
        val common = mapOf(
            "rule" to account.rule,
            "tokenExpire" to store.sessions[token]?.expireAt,
            "phone" to account.phone,
            "nickName" to account.nickName,
            "imId" to "${account.rule}_${account.id}",
            "memberSign" to "",
            "privileges" to account.privileges,
        )
        return common + if (account.rule == "orz") {
            mapOf(
                "orzToken" to token,
                "orzId" to account.id.toString(),
                "orzName" to account.orzName,
                "logoPath" to account.logoPath,
                "linkman" to account.linkman,
            )
        } else {
            mapOf(
                "teacherToken" to token,
                "teacherId" to account.id.toString(),
                "realName" to account.realName,
                "headPicture" to account.headPicture,
            )
        }
    }
}
