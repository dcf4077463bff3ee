/*
 * Persists the logged-in user in MMKV across two levels. A shared store named by loginInfoKey
 * holds the token, member id, role and token expiry, and a store named by the member id holds the
 * profile fields. saveUserInfo writes both from a response map, choosing keys by the rule value
 * orz or teacher, and loadUserInfo reads both back into a UserInfo. getLoginValue and
 * putLoginValue send userToken and memberId to the shared store and every other key to the
 * per-member store found through the saved memberId, so a login must be saved before per-member
 * reads or writes find anything.
 */
package app.export

import android.text.TextUtils
import app.json.JsonUtils
import app.util2.getValueOrDefault
import com.blankj.utilcode.util.LogUtils
import com.telriro.teacher.base.bean.UserInfo
import com.tencent.mmkv.MMKV

object UserSessionStore {
    const val loginInfoKey = "userLoginInfoFile"

    /**
     * Returns false and writes nothing when rule is missing or empty; for any other rule it
     * returns true. A rule other than orz or teacher stores empty strings for the token and
     * memberId, which then skips the per-member block.
     */
    fun saveUserInfo(mutableMap: MutableMap<*, *>): Boolean {
        LogUtils.d("储存用户数据:${mutableMap.keys}")
        val rule = mutableMap.getValueOrDefault<String>("rule", "")
        if(rule.isNullOrEmpty()){
            return false
        }
        val sp = MMKV.mmkvWithID(loginInfoKey)

        val token:String
        val id:String
        if(rule == "orz"){
            token = mutableMap.getValueOrDefault<String>("orzToken", "")
            id = mutableMap.getValueOrDefault<String>("orzId", "")
        }else if(rule == "teacher"){
            token = mutableMap.getValueOrDefault<String>("teacherToken", "")
            id = mutableMap.getValueOrDefault<String>("teacherId", "")
        }else{
            token = ""
            id = ""
        }
        //先保存几个通用字段
        sp.encode("userToken", token)
        sp.encode("memberId", id)
        sp.encode("userRule", rule)
        // tokenExpire is read with a Long default and stored as a long, matching the decodeLong
        // call in loadUserInfo.
        sp.encode("tokenExpire", mutableMap.getValueOrDefault("tokenExpire", 0L))

        if(!TextUtils.isEmpty(id)){//保存具体用户数据
            // Each member id gets its own MMKV instance, so the profiles of different accounts on
            // one device are kept apart, and clearLogin leaves them in place.
            val userSp = MMKV.mmkvWithID(id)
            if(rule == "orz"){//orz
                userSp.encode("orzId", mutableMap.getValueOrDefault<Int>("orzId", 0))
                userSp.encode("phone", mutableMap.getValueOrDefault<String>("phone", ""))
                userSp.encode("nickName", mutableMap.getValueOrDefault<String>("nickName", ""))
                userSp.encode("orzName", mutableMap.getValueOrDefault<String>("orzName", ""))
                userSp.encode("logoPath", mutableMap.getValueOrDefault<String>("logoPath", ""))
                userSp.encode("linkman", mutableMap.getValueOrDefault<String>("linkman", ""))
                userSp.encode("orzLevel", mutableMap.getValueOrDefault<Int>("orzLevel", 1))
                userSp.encode("promotionRatio", mutableMap.getValueOrDefault<Int>("promotionRatio", 0))
                userSp.encode("promotionPrice", mutableMap.getValueOrDefault<Int>("promotionPrice", 0))
                userSp.encode("giveCourse", mutableMap.getValueOrDefault<Int>("giveCourse", 1))
                userSp.encode("conditionPrice", mutableMap.getValueOrDefault<Int>("conditionPrice", 0))
            }else if(rule == "teacher"){//teacher
                userSp.encode("teacherId", mutableMap.getValueOrDefault<Int>("teacherId", 0))
                userSp.encode("realName", mutableMap.getValueOrDefault<String>("realName", ""))
                userSp.encode("headPicture", mutableMap.getValueOrDefault<String>("headPicture", ""))
                userSp.encode("phone", mutableMap.getValueOrDefault<String>("phone", ""))
                userSp.encode("nickName", mutableMap.getValueOrDefault<String>("nickName", ""))

            }
            // The map's memberSign is stored under the key userSig, the name that loadUserInfo
            // reads.
            userSp.encode("imId", mutableMap.getValueOrDefault<String>("imId", ""))
            userSp.encode("userSig", mutableMap.getValueOrDefault<String>("memberSign", ""))


            // privileges is written only when it is present as a list; otherwise the earlier value
            // stays, unlike promotionTip, which is removed when it is not a map.
            val privileges = mutableMap["privileges"]
            if (privileges is List<*>) {
                userSp.encode("privileges", JsonUtils.toJson(privileges)?:"[]")
            }

            //保存分销提示
            mutableMap["promotionTip"].let {
                if(it is Map<*,*>){
                    userSp.encode("promotionTip",JsonUtils.toJson(it))
                }else{
                    userSp.remove("promotionTip")
                }

            }
        }
        return true
    }

    /**
     * Clears only the shared login store; the per-member profile stores remain on disk.
     */
    fun clearLogin(){
        MMKV.mmkvWithID(loginInfoKey).clearAll()
    }

    fun getToken(): String {
        return MMKV.mmkvWithID(loginInfoKey).decodeString("userToken","") ?: ""
    }

    /**
     * 获取用户信息,未登录时返回空的UserInfo
     */
    fun loadUserInfo(): UserInfo {
        val sp = MMKV.mmkvWithID(loginInfoKey)
        val userId = sp.decodeString("memberId","")
        val user = UserInfo()
        // Without a member id the session counts as logged out: the shared store is wiped and an
        // empty UserInfo is returned.
        if(TextUtils.isEmpty(userId)){
            clearLogin()
            return user
        }
        user.memberId = userId
        val rule = sp.decodeString("userRule","")
        user.rule = rule

        user.userToken = sp.decodeString("userToken","")
        user.tokenExpire = sp.decodeLong("tokenExpire",0L)

        val userSpMine = MMKV.mmkvWithID(userId) ?: return user
        user.nickName = userSpMine.decodeString("nickName","")
        user.phone = userSpMine.decodeString("phone","")
        user.imId = userSpMine.decodeString("imId","")
        user.userSig = userSpMine.decodeString("userSig","")
        // For orz accounts headPicture is filled from logoPath, and for teachers from headPicture;
        // any other rule leaves isTeacher and the role fields at their UserInfo defaults.
        if(rule == "orz"){
            user.isTeacher = false
            user.headPicture = userSpMine.decodeString("logoPath","")

            user.orzName = userSpMine.decodeString("orzName","")
            user.linkman = userSpMine.decodeString("linkman","")
            user.orzLevel = userSpMine.decodeInt("orzLevel",1)
            user.promotionRatio = userSpMine.decodeInt("promotionRatio",0)
            user.promotionPrice = userSpMine.decodeInt("promotionPrice",0)
            user.giveCourse = userSpMine.decodeInt("giveCourse",1)
            user.conditionPrice = userSpMine.decodeInt("conditionPrice",0)
        }else if(rule == "teacher"){
            user.isTeacher = true
            user.headPicture = userSpMine.decodeString("headPicture","")

            user.realName = userSpMine.decodeString("realName","")
        }
        return user
    }

    /**
     * Picks the decode method by the runtime type of default, so default also fixes the result
     * type. userToken and memberId come from the shared store, and all other keys come from the
     * store of the saved memberId.
     */
    inline fun <reified T> getLoginValue(key:String, default:T):T{
        var sp = MMKV.mmkvWithID(loginInfoKey)
        if(key == "userToken" || key == "memberId"){

        }else{
            val userId = sp.decodeString("memberId","")
            sp = MMKV.mmkvWithID(userId) ?: return default
        }
        return when (default) {
            is Long -> {
                sp.decodeLong(key, default as Long)
            }
            is String -> {
                sp.decodeString(key, default as String)
            }
            is Int -> {
                sp.decodeInt(key, default as Int)
            }
            is Boolean -> {
                sp.decodeBool(key, default as Boolean)
            }
            is Float -> {
                sp.decodeFloat(key, default as Float)
            }
            else -> {
                this
            }
        } as T
    }

    /**
     * Mirrors getLoginValue: the runtime type of value picks the encode call, and values of types
     * other than Long, String, Int, Boolean or Float are not written.
     */
    inline fun <reified T> putLoginValue(key:String, value:T){
        var sp = MMKV.mmkvWithID(loginInfoKey)
        if(key == "userToken" || key == "memberId"){

        }else{
            val userId = sp.decodeString("memberId","")
            sp = MMKV.mmkvWithID(userId) ?: return
        }
        when (value) {
            is Long -> {
                sp.encode(key, (value as Long))
            }
            is String -> {
                sp.encode(key, (value as String))
            }
            is Int -> {
                sp.encode(key, (value as Int))
            }
            is Boolean -> {
                sp.encode(key, (value as Boolean))
            }
            is Float -> {
                sp.encode(key, (value as Float))
            }
        }
    }

}
