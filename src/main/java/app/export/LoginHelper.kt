/*
 * Handles login results. It stores the login type in MMKV, hands the user info to
 * UserSessionStore, and sends LoginEvent 0 on login or 1 on logout.
 */
package app.export

import com.tencent.mmkv.MMKV
import u8.LoginEvent

/**
 * 登录结果的处理：保存登录方式与用户信息，并通知登录状态的变化
 */
object LoginHelper {

    /**
     * 记下本次的登录方式（"password" 账号密码，"sms" 短信），登录页据此选中默认的登录方式
     */
    fun setLoginType(type: String) {
        // Any type other than "password", including an unknown one, is stored as 2.
        MMKV.defaultMMKV().encode("LOGIN_TYPE", if (type == "password") 1 else 2)
    }

    /**
     * 保存登录接口返回的用户信息，成功时通知已登录
     * @return 用户信息是否有效
     */
    fun checkLoginResult(data: MutableMap<*, *>): Boolean {
        val saved = UserSessionStore.saveUserInfo(data)
        if (saved) {
            onTokenValid()
        }
        return saved
    }

    /**
     * 登录仍有效：通知已登录
     */
    fun onTokenValid() {
        LoginEvent(0).sendEvent()
    }

    /**
     * 登录已失效：通知已退出
     */
    fun onTokenInvalid() {
        LoginEvent(1).sendEvent()
    }
}
