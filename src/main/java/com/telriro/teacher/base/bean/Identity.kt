/*
 * Maps user roles to integer codes and works out the current user's role from MMKV stores. It
 * returns the teacher code when a store cannot be opened or the role is not orz.
 */
package com.telriro.teacher.base.bean

import com.tencent.mmkv.MMKV

enum class Identity(var type: Int) {
    TEACHER(0),
    GENERAL_ORZ(1),
    TOP_ORZ(2);

    companion object {
        fun getTeacher(): Int {
            return TEACHER.type
        }

        fun getGeneralOrz(): Int {
            return GENERAL_ORZ.type
        }

        fun getTopOrz(): Int {
            return TOP_ORZ.type
        }

        /**
         * 用户权限，老师，优质答题者，学神大佬
         */
        fun identity(): Int {
            val kv = MMKV.mmkvWithID("userLoginInfoFile")
                ?: return getTeacher()
            val userRule = kv.decodeString("userRule", "")
            val rKv = MMKV.mmkvWithID(kv.decodeString("memberId", ""))
                ?: return getTeacher()
            return when {
                userRule == "orz" -> {
                    // An orzLevel of 0 gives the top code. Any other value gives the general code,
                    // including the default of 1 when the key is missing.
                    if (rKv.decodeInt("orzLevel", 1) == 0) getTopOrz() else getGeneralOrz()
                }
                userRule == "teacher" -> getTeacher()
                else -> getTeacher()
            }
        }
    }
}
