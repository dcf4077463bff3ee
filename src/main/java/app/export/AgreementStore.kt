/*
 * Reads the agreement flag from default MMKV storage, false when absent.
 */
package app.export

import com.tencent.mmkv.MMKV

object AgreementStore {
    fun isAgreed(): Boolean = MMKV.defaultMMKV().decodeBool("agreeToTheAgreement", false)
    @JvmField var agreed: Boolean = false
}
