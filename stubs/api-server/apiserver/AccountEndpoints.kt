package apiserver

import java.util.Collections
import java.util.UUID
import java.util.WeakHashMap
import kotlin.random.Random

/**
 * The organisation admin, account and promotion code area: sub-organisations (agencies), the
 * organisation's teachers, the teacher's account (balance, earning rules, Alipay binding, order
 * earnings, withdrawals), the promotion code, and the VIP places an organisation sells to its
 * members (places, member search, activation, activation and recharge records).
 *
 * Data is kept per account (by login phone) in the [AccountStore] of each server; "0003" answers
 * an unknown or expired token, "0001" a refused request.
 */
object AccountEndpoints {

    private val stores: MutableMap<ApiStore, AccountStore> = Collections.synchronizedMap(WeakHashMap())

    /** The account area's data of [server]. */
    fun storeOf(server: ApiServer): AccountStore = stores.getOrPut(server.store) { AccountStore() }

    fun register(server: ApiServer) {
        val data = storeOf(server)

        /** Runs [block] for the account of the request's token, or answers "0003". */
        fun withAccount(request: Map<String, Any?>, block: (AccountStore.Books) -> Reply): Reply {
            val account = server.store.accountOf(request["token"]?.toString())
                ?: return Reply.fail("0003", "登录已过期，请重新登录")
            return synchronized(data) { block(data.of(account.phone)) }
        }

        server.register("orzTeacher/selectSubOrzs") { request ->
            withAccount(request) { books -> Reply.ok(books.agencies.map { HashMap(it) }) }
        }

        server.register("orzTeacher/addSubOrz") { request ->
            withAccount(request) { books ->
                val phone = request["phone"]?.toString().orEmpty()
                val orzName = request["orzName"]?.toString().orEmpty()
                when {
                    !isPhone(phone) -> Reply.fail("0001", "请输入正确的手机号")
                    orzName.isBlank() -> Reply.fail("0001", "请输入机构名称")
                    books.agencies.any { it["phone"] == phone } -> Reply.fail("0001", "该手机号已是机构账号")
                    else -> {
                        books.agencies.add(
                            mutableMapOf(
                                "orzId" to data.nextId(),
                                "orzName" to orzName,
                                "nickName" to request["nickName"]?.toString().orEmpty(),
                                "linkman" to request["linkman"]?.toString().orEmpty(),
                                "phone" to phone,
                                "logoPath" to "",
                                "teacherCount" to 0,
                            )
                        )
                        Reply.ok(msg = "添加成功")
                    }
                }
            }
        }

        server.register("orzTeacher/selectTeachersByOrz") { request ->
            withAccount(request) { books -> Reply.ok(books.teachers.map { HashMap(it) }) }
        }

        server.register("orzTeacher/orzAddTeacher") { request ->
            withAccount(request) { books ->
                val phone = request["phone"]?.toString().orEmpty()
                val name = request["teacherName"]?.toString().orEmpty()
                when {
                    !isPhone(phone) -> Reply.fail("0001", "请输入正确的手机号")
                    name.isBlank() -> Reply.fail("0001", "请输入教师姓名")
                    books.teachers.any { it["phone"] == phone } -> Reply.fail("0001", "该教师已在本机构")
                    else -> {
                        books.teachers.add(
                            mutableMapOf(
                                "teacherId" to data.nextId().toString(),
                                "teacherName" to name,
                                "phone" to phone,
                                "headPicture" to "",
                            )
                        )
                        Reply.ok(msg = "添加成功")
                    }
                }
            }
        }

        server.register("orzTeacher/unbindTeacher") { request ->
            withAccount(request) { books ->
                val teacherId = request["teacherId"]?.toString()
                if (books.teachers.removeIf { it["teacherId"] == teacherId }) {
                    Reply.ok(msg = "解绑成功")
                } else {
                    Reply.fail("0001", "该教师不在本机构")
                }
            }
        }

        server.register("teacher/teacherAccount") { request ->
            withAccount(request) { books -> Reply.ok(HashMap(books.info)) }
        }

        server.register("teacher/getAlipayAuthStr") { request ->
            withAccount(request) { _ ->
                val targetId = UUID.randomUUID().toString().replace("-", "")
                Reply.ok(mapOf("authStr" to "apiname=com.alipay.account.auth&method=alipay.open.auth.sdk.code.get&target_id=$targetId"))
            }
        }

        server.register("teacher/submitAlipayAuthCode") { request ->
            withAccount(request) { books ->
                val alipayAccount = data.alipayAccounts[request["authCode"]?.toString()]
                if (alipayAccount == null) {
                    Reply.fail("0001", "授权码无效")
                } else {
                    books.info["alipayAccount"] = alipayAccount
                    Reply.ok(mapOf("alipayAccount" to alipayAccount), "绑定成功")
                }
            }
        }

        server.register("teacher/teacherEarningsInfo") { request ->
            withAccount(request) { books ->
                val status = number(request["creditedStatus"])
                val begin = number(request["beginTime"])
                val end = number(request["endTime"])
                val rows = books.orders.filter { order ->
                    val time = number(order["createTime"]) ?: 0L
                    (status == null || number(order["creaditedStatus"]) == status) &&
                        (begin == null || time >= begin) && (end == null || time <= end)
                }.sortedByDescending { number(it["createTime"]) ?: 0L }
                Reply.ok(page(rows, number(request["pageno"]) ?: 1, number(request["pagerows"]) ?: 20))
            }
        }

        server.register("teacher/selectTeacherDrawings") { request ->
            withAccount(request) { books ->
                Reply.ok(books.drawings.sortedByDescending { number(it["createTime"]) ?: 0L }.map { HashMap(it) })
            }
        }

        server.register("teacher/teacherPromotionCode") { request ->
            withAccount(request) { books ->
                if (books.promotion["promotionCode"]?.toString().isNullOrEmpty()) {
                    books.promotion["promotionCode"] = data.newCode()
                }
                Reply.ok(HashMap(books.promotion))
            }
        }

        server.register("teacher/refreshPromotionCode") { request ->
            withAccount(request) { books ->
                books.promotion["promotionCode"] = data.newCode()
                Reply.ok(HashMap(books.promotion), "刷新成功")
            }
        }

        server.register("orzTeacher/activateVipIndex") { request ->
            withAccount(request) { books ->
                Reply.ok(mapOf("availablePlaces" to books.availablePlaces, "ruleTitle" to books.vipRuleTitle, "rule" to books.vipRule))
            }
        }

        server.register("orzTeacher/checkMemberByPhone") { request ->
            withAccount(request) { _ ->
                val phone = request["phone"]?.toString()
                val found = data.members.filter { it["phone"] == phone }
                if (found.isEmpty()) Reply.fail("0001", "未找到该手机号的会员") else Reply.ok(found.map { HashMap(it) })
            }
        }

        server.register("orzTeacher/activateVip") { request ->
            withAccount(request) { books ->
                val member = data.members.firstOrNull { it["memberId"] == request["memberId"]?.toString() }
                when {
                    member == null -> Reply.fail("0001", "会员不存在")
                    books.availablePlaces <= 0 -> Reply.fail("0001", "可激活名额不足")
                    else -> {
                        books.availablePlaces -= 1
                        member["vip"] = true
                        books.activateLogs.add(
                            0,
                            mutableMapOf(
                                "memberId" to member["memberId"],
                                "nickName" to member["nickName"],
                                "phone" to member["phone"],
                                "remark" to request["remark"]?.toString().orEmpty(),
                                "createTime" to System.currentTimeMillis(),
                                "activateStatus" to 0,
                            )
                        )
                        Reply.ok(msg = "激活成功")
                    }
                }
            }
        }

        server.register("orzTeacher/selectVipActivateLogs") { request ->
            withAccount(request) { books ->
                Reply.ok(page(books.activateLogs, number(request["page"]) ?: 1, number(request["pageSize"]) ?: 20))
            }
        }

        server.register("orzTeacher/selectVipPlacesRecharge") { request ->
            withAccount(request) { books ->
                Reply.ok(books.recharges.sortedByDescending { number(it["createTime"]) ?: 0L }.map { HashMap(it) })
            }
        }
    }

    /** Rows of the 1-based page [pageNo] of [pageSize] rows. */
    private fun page(rows: List<Map<String, Any?>>, pageNo: Long, pageSize: Long): List<Map<String, Any?>> {
        val from = ((pageNo - 1) * pageSize).toInt().coerceIn(0, rows.size)
        val to = (from + pageSize.toInt()).coerceAtMost(rows.size)
        return rows.subList(from, to).map { HashMap(it) }
    }

    private fun number(value: Any?): Long? = when (value) {
        is Number -> value.toLong()
        is String -> value.toDoubleOrNull()?.toLong()
        else -> null
    }

    private fun isPhone(phone: String) = Regex("^1\\d{10}$").matches(phone)
}

/**
 * The account area's in-memory data: one [Books] per account (by login phone), the members an
 * organisation can activate VIP for, and the Alipay account each auth code stands for (filled by
 * whoever plays the Alipay side, e.g. a test).
 */
class AccountStore {

    /** What one account owns. Rows are the maps the app reads. */
    class Books {
        val agencies = mutableListOf<MutableMap<String, Any?>>()
        val teachers = mutableListOf<MutableMap<String, Any?>>()

        /** Balance, earning rules, organisation and Alipay account (fields of teacher/teacherAccount). */
        val info = mutableMapOf<String, Any?>(
            "account" to 0.0,
            "usableAccount" to 0.0,
            "teacherEarningsRuleTitle" to "收益说明",
            "teacherEarningsRule" to "",
            "alipayAccount" to "",
            "orzName" to "",
            "logoPath" to "",
        )
        val orders = mutableListOf<MutableMap<String, Any?>>()
        val drawings = mutableListOf<MutableMap<String, Any?>>()

        /** The promotion code and how the app may use it (0 = the action is offered). */
        val promotion = mutableMapOf<String, Any?>(
            "promotionCode" to "",
            "promotionDesc" to "我的优惠码",
            "failureTime" to "",
            "ruleTitle" to "使用规则",
            "rule" to "",
            "reloadTip" to "刷新后原优惠码将失效，确定刷新吗？",
            "generateImage" to 0,
            "copyCode" to 0,
            "reloadCode" to 0,
        )
        var availablePlaces = 0
        var vipRuleTitle = "规则说明"
        var vipRule = ""
        val activateLogs = mutableListOf<MutableMap<String, Any?>>()
        val recharges = mutableListOf<MutableMap<String, Any?>>()
    }

    private val books = HashMap<String, Books>()
    private var lastId = 1000

    /** Members (memberId, nickName, phone, headPortrait, memberNo) that can be found by phone. */
    val members = mutableListOf<MutableMap<String, Any?>>()

    /** Alipay account by auth code. */
    val alipayAccounts = HashMap<String, String>()

    @Synchronized
    fun of(phone: String): Books = books.getOrPut(phone) { Books() }

    @Synchronized
    fun nextId(): Int = ++lastId

    /** A new 8-character promotion code. */
    fun newCode(): String = (1..8).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"[Random.nextInt(32)] }.joinToString("")

    /** Adds a member that organisations can find by [phone]; returns its memberId. */
    fun addMember(phone: String, nickName: String, memberNo: String = ""): String {
        val id = nextId().toString()
        members.add(mutableMapOf("memberId" to id, "nickName" to nickName, "phone" to phone, "headPortrait" to "", "memberNo" to memberNo, "vip" to false))
        return id
    }
}
