/*
 * Holds a user's session and profile data in a mutable data class whose fields are all nullable or
 * defaulted. A secondary constructor derives the teacher flag from the role string. A nested
 * PromotionTip class carries promotion text and compares its string array by content. The
 * companion object gathers string keys named like most of the fields.
 */
package com.telriro.teacher.base.bean

data class UserInfo(
    var userToken: String? = null,
    var memberId: String? = null,
    var rule: String? = null,
    var isTeacher: Boolean = false,

    var nickName: String? = null,
    var headPicture : String? = null,
    var realName : String? = null,
    var orzName : String? = null,
    var phone : String? = null,
    var linkman : String? = null,
    var orzLevel : Int? = null,
    var promotionRatio: Int? = null,
    var promotionPrice : Int? = null,

    var giveCourse : Int? = null,
    var conditionPrice : Int? = null,
    var tokenExpire : Long? = null,
    var imId : String? = null,
    var userSig : String? = null) {

    /**
     * isTeacher is true only when rule equals "teacher" exactly, so a rule of "Teacher" or null
     * gives false. Every other field keeps its default.
     */
    constructor(userToken: String?, memberId: String?, rule: String?) : this(userToken = userToken, memberId = memberId, rule = rule, isTeacher = rule == "teacher")

    data class PromotionTip(var title: String?, var text: String?, var redTitle: String?, var strArray: Array<String>?) {//课堂分销文案
        // Overrides the data-class equality, which would compare strArray by reference. Here two
        // tips whose separate arrays hold the same strings in the same order are equal, and a null
        // array matches only a null array.
        override fun equals(o: Any?): Boolean {
            if (this === o) return true
            if (o == null || javaClass != o.javaClass) return false

            val that = o as PromotionTip?

            if (if (title != null) title != that!!.title else that!!.title != null) return false
            return if (if (text != null) text != that!!.text else that!!.text != null) false else if (if (redTitle != null) redTitle != that!!.redTitle else that!!.redTitle != null) false else if (strArray != null) (that.strArray != null && strArray!!.contentEquals(that.strArray!!)) else that.strArray == null
        }

        // Hashes the array by content so that tips equal under equals share a hash. Each null part
        // adds 0, and each step multiplies the running result by 31.
        override fun hashCode(): Int {
            var result = if (title != null) title!!.hashCode() else 0
            result = 31 * result + if (text != null) text!!.hashCode() else 0
            result = 31 * result + if (redTitle != null) redTitle!!.hashCode() else 0
            result = 31 * result + if (strArray != null) strArray!!.contentHashCode() else 0
            return result
        }
    }

    /**
     * KEY_TEACHER_ID, KEY_ORZ_ID, KEY_LOGO_PATH, KEY_PROMOTION_TIP, KEY_PRIVILEGES and
     * KEY_CLASS_TRANSFER_COUNT have no field of the same name in UserInfo.
     */
    companion object {
        const val KEY_USER_SIG = "userSig"
        const val KEY_IM_ID = "imId"
        const val KEY_TOKEN_EXPIRE = "tokenExpire"
        const val KEY_CONDITION_PRICE = "conditionPrice"
        const val KEY_GIVE_COURSE = "giveCourse"
        const val KEY_PROMOTION_PRICE = "promotionPrice"
        const val KEY_PROMOTION_RATIO = "promotionRatio"
        const val KEY_ORZ_LEVEL = "orzLevel"
        const val KEY_LINK_MAN = "linkman"
        const val KEY_PHONE = "phone"
        const val KEY_REAL_NAME = "realName"
        const val KEY_ORZ_NAME = "orzName"
        const val KEY_HEAD_PICTURE = "headPicture"
        const val KEY_TEACHER_ID = "teacherId"
        const val KEY_ORZ_ID = "orzId"
        const val KEY_NICK_NAME = "nickName"
        const val KEY_LOGO_PATH = "logoPath"
        const val KEY_PROMOTION_TIP = "promotionTip"
        const val KEY_PRIVILEGES = "privileges"
        //课堂转让
        const val KEY_CLASS_TRANSFER_COUNT = "classTransferCount"
    }
}
