/*
 * Data holder pairing an id with background and icon resource values, both defaulting to -1, and
 * an optional name.
 */
package com.telriro.teacher.mvp.user.model.bean

data class MainItemInfo(
    var id: Int,
    var bgRes: Int = -1,
    var iconRes: Int = -1,
    var itemName: String? = null
) {

    /**
     * Fixed ids 1 to 11 to compare against id; nothing in the class checks that id is one of them.
     */
    companion object {
        const val ORZ_MANAGER_ID = 1
        const val TEACHER_MANAGER_ID = 2
        const val MY_ACCOUNT_ID = 3
        const val PROMO_CODE_ID = 4
        const val ACTIVATION_VIP_ID = 5
        const val CLASS_MANAGER_ID = 6
        const val VOCABULARY_RECORD_ID = 7
        const val PROBLEM_ANALYSIS_ID = 8
        const val EDUCATION_RESOURCES_ID = 9
        const val ORZ_COURSE_ID = 10
        const val MAKE_PAPER_ID = 11
    }

}
