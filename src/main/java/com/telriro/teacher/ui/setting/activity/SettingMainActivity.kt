/*
 * Settings screen. Its header shows the teacher's real name or the organization name, and its rows
 * open sub-screens, clear the cache, or log out after a confirmation. A picked image comes back
 * through onActivityResult with request code 200, which shows a loading state and uploads the file
 * with an AvatarUploadCallback. The server's answer reaches onSuccess, which stores the uploaded
 * path and redraws the header through initData.
 */
package com.telriro.teacher.ui.setting.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.export.UserSessionStore
import app.export.getCacheSize
import app.helpers.ActionClickListener
import app.helpers.DispatchClickListener
import app.main.contract.MainPageListener
import app.presenter.ServicePresenter
import app.setting.upload.AvatarUploadCallback
import app.util2.pickCircleImage
import app.util2.reLogin
import app.util2.showConfirmDialog
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.lzy.imagepicker.bean.ImageItem
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.ui.login.activity.LoginActivity
import com.telriro.teacher.view.customView.CustomSettingItemView
import com.tencent.qcloud.tuicore.TUILogin
import com.telriro.teacher.ui.user.activity.OrzLinkNameSettingActivity
import com.telriro.teacher.ui.user.activity.PasswordSettingActivity
import com.telriro.teacher.ui.user.activity.UserNickNameSettingActivity
import request.RequestParams
import upload.FileUploadHelper

/**
 * 设置：头像或机构标志、昵称、联系人、密码、清除缓存、退出登录
 */
class SettingMainActivity : BaseWhiteStatusActivity(), MainPageListener, View.OnClickListener {

    /**
     * The presenter is created on first use in initView and detached in onDestroy.
     */
    val presenter by lazy { ServicePresenter() }

    /** 刚上传的头像或机构标志的路径，设置成功后存入用户信息 */
    var uploadedPath = ""

    override fun getLayoutId(): Int = R.layout.activity_setting_main

    override fun initView() {
        presenter.attachView(this)
        // Every listed id must be in the layout; a missing one makes setOnClickListener fail on
        // null.
        for (id in intArrayOf(R.id.iv_avatar, R.id.item_nick_name, R.id.item_link_man, R.id.item_password, R.id.item_clear_cache, R.id.tv_logout)) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun initData() {
        // initData runs again after a successful upload, so it reads the stored user info fresh
        // each time.
        val user = UserSessionStore.loadUserInfo()
        findViewById<TextView>(R.id.tv_user_name).text = if (user.isTeacher) user.realName else user.orzName
        // Teachers have no contact-person row; organizations do.
        findViewById<View>(R.id.item_link_man).visibility = if (user.isTeacher) View.GONE else View.VISIBLE
        findViewById<CustomSettingItemView>(R.id.item_clear_cache).setTipStr(getCacheSize(this))
        // The stored path is relative and gets the media host prefix before loading; an empty path
        // keeps the current image.
        if (!user.headPicture.isNullOrEmpty()) {
            Glide.with(this).load("https://media.example" + user.headPicture).into(findViewById<ImageView>(R.id.iv_avatar))
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // 200 is the request code that onActivityResult checks.
            R.id.iv_avatar -> pickCircleImage(200)
            R.id.item_nick_name -> startActivity(Intent(this, UserNickNameSettingActivity::class.java))
            R.id.item_link_man -> startActivity(Intent(this, OrzLinkNameSettingActivity::class.java))
            R.id.item_password -> startActivity(Intent(this, PasswordSettingActivity::class.java))
            R.id.item_clear_cache -> showConfirmDialog("确定清除缓存吗？", "取消", "确定", ActionClickListener(this))
            R.id.tv_logout -> showConfirmDialog("确定退出登录吗？", "取消", "确定", DispatchClickListener(this))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        @Suppress("UNCHECKED_CAST")
        val images = data?.getSerializableExtra("extra_result_items") as? ArrayList<ImageItem>
        // Only the first picked image is used.
        val path = images?.firstOrNull()?.path
        if (requestCode == 200 && path != null) {
            showLoading("上传中...")
            FileUploadHelper.upload(path, AvatarUploadCallback(this))
        }
    }

    /**
     * 退出登录：清除登录信息，回到登录页
     */
    fun logout() {
        // Local login data is cleared before the IM logout and the jump to login.
        // finishOtherActivities then closes every screen except LoginActivity, so Back cannot
        // return here.
        UserSessionStore.clearLogin()
        TUILogin.logout(null)
        LoginActivity.startLoginActivity(this, 0)
        ActivityUtils.finishOtherActivities(LoginActivity::class.java)
    }

    override fun onSuccess(paging: RequestParams) {
        // 0003 sends the user to log in again; any other code only shows the server's message.
        when (paging.getCode()) {
            "0000" -> {
                ToastUtils.showShort("设置成功!")
                // Teachers keep the path as headPicture and organizations as logoPath.
                UserSessionStore.putLoginValue(if (UserSessionStore.loadUserInfo().isTeacher) "headPicture" else "logoPath", uploadedPath)
                initData()
            }
            "0003" -> reLogin()
            else -> ToastUtils.showShort(paging.getMessage())
        }
    }

    /**
     * The remaining paging callbacks are not used on this screen.
     */
    override fun onStart(paging: RequestParams) {}

    override fun onFailure(paging: RequestParams) {}

    override fun onRefresh(paging: RequestParams) {}

    override fun onLoadMore(paging: RequestParams) {}

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }
}
