/*
 * Shows a chat group's detail and settings screen and lets the user edit the group, change its
 * avatar, or leave or destroy it. loadGroupDetail fetches the group from the server, and
 * sendSuccess fills the views and sets the permission flags from groupIdentity and groupType.
 * Those flags then decide what onClick allows. Edits go from showEditDialog through
 * NickNameInputCallback to modifyGroupInfo or modifyGroupNick, and the server replies come back in
 * onMessageFailed or onMessageEdited, which update the views without reloading. EventBus handlers
 * either set needRefresh, which onResume turns into one reload, or close the screen. Each request
 * reads the token from MMKV, shows a loading state and registers its disposable with the
 * presenter.
 */
package com.telriro.teacher.ui.txIM.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.callback2.GroupQuitCallback
import app.chat.callback2.ImageUploadCallback
import callback.TextTipUpdater
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.lzy.imagepicker.bean.ImageItem
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.TextShowActivity
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.event.GroupDestroyEvent
import com.telriro.teacher.base.event.GroupLordChangeEvent
import com.telriro.teacher.base.event.GroupMembersChangeEvent
import com.telriro.teacher.base.event.GroupNameChangeEvent
import com.telriro.teacher.base.event.GroupNickNameUpdateEvent
import com.telriro.teacher.base.event.ManagerUpdateEvent
import com.telriro.teacher.ui.txIM.adapter.GroupDetailMemberListAdapter
import com.telriro.teacher.view.customView.CircleImageView
import com.telriro.teacher.view.customView.CustomSettingItemView
import com.telriro.teacher.view.customView.RTextView
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.mmkv.MMKV
import app.chat.callback.MessageEventListener
import app.dialog6.showDoubleToast
import app.util2.getDimenPixelSize
import app.util2.getMapList
import app.util2.getValueOrDefault
import app.util2.reLogin
import app.util2.pickCircleImage
import app.util2.putValue
import app.util2.refreshItem
import app.util2.setVisible
import app.util2.buildSignedForm
import upload.FileUploadHelper
import app.export.UserSessionStore
import imageviewer.ImageViewerLauncher
import json.JsonUtils
import json.RequestParams
import listener.GroupMemberClickListener
import mvp.ContentPresenter
import app.rx.ApiServiceHolder
import app.helpers.SchedulerUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.callback.ActivityRoute
import app.dialog2.InputDialog
import app.error.ErrorMapper

@ActivityRoute
class GroupDetailAndSettingActivity :
    BaseWhiteStatusActivity(), MessageEventListener, View.OnClickListener {
    /**
     * Built lazily, but the init block reads it, so it exists from construction. Every request
     * below reaches its result handlers through its view.
     */
    val presenter by lazy {
        ContentPresenter()
    }
    /**
     * Created on the first successful detail load and reused after that. The nickname event
     * handler edits its rows in place.
     */
    var memberAdapter: GroupDetailMemberListAdapter? = null
    /**
     * Full member list from the last successful detail load. The group manage branch of onClick
     * filters it, and the grid shows a trimmed or extended version of it.
     */
    private var memberList: MutableList<Map<String, Any?>>? = null
    lateinit var groupId: String
    /**
     * Member record id from the detail response. modifyGroupNick refuses to send while it is null
     * or empty.
     */
    private var logId: String? = null
    /**
     * Relative avatar path from the server. It is appended to the file host for display and for
     * the full-size viewer, and an empty value means the default group icon.
     */
    private var  headPortrait:String?=null
    /**
     * Set by the member and manager events. It is consumed once in onResume, so several events in
     * a row cause only one reload.
     */
    private var  needRefresh:Boolean = false

    /**
     * Defaults to 2 until the detail response arrives. Only 0 gets the destroy path, and 0 or 1
     * unlock most of the permissions in sendSuccess.
     */
    var groupIdentity: Int = 2  //群身份
    private var groupType: String = "0"//群类型 0机构沟通大群/班级固定群、1教师沟通群、2师生交流群
    /**
     * These four flags stay false until sendSuccess sets them, so a click before the first load is
     * refused.
     */
    private var canAddMember = false
    private var canChangeAvatar = false
    private var canRemoveMember = false
    private var canEditInfo = false

    /**
     * Attaches this activity as the presenter's view while it is being constructed, so p.view is
     * not null for requests made before onDestroy detaches it.
     */
    init {
        presenter.attachView(this)
    }


    /**
     * Every listed view shares the single onClick below, which tells them apart by view id.
     */
    override fun initListener() {
        super.initListener()
        findViewById<RTextView>(R.id.rtv_all_members).setOnClickListener(this)
        findViewById<CustomSettingItemView>(R.id.item_group_name).setOnClickListener(this)
        findViewById<RTextView>(R.id.rtv_announcement).setOnClickListener(this)
        findViewById<RTextView>(R.id.rtv_tag).setOnClickListener(this)
        findViewById<RTextView>(R.id.tv_tips_introduction).setOnClickListener(this)
        findViewById<RTextView>(R.id.rtv_tips).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_group_head).setOnClickListener(this)
        findViewById<CircleImageView>(R.id.iv_group_head).setOnClickListener(this)

        findViewById<LinearLayout>(R.id.ll_group_announcement).setOnClickListener(
            this
        )
        findViewById<LinearLayout>(R.id.ll_group_introduction).setOnClickListener(
            this
        )
        findViewById<CustomSettingItemView>(R.id.item_group_manage).setOnClickListener(
            this
        )
        findViewById<CustomSettingItemView>(R.id.item_my_group_name).setOnClickListener(
            this
        )
        findViewById<TextView>(R.id.tv_exit_group).setOnClickListener(this)


    }

    override fun getLayoutId(): Int = 2131492944

    override fun initData() {
        // Falls back to an empty string so the lateinit property is always set. loadData checks
        // for that empty value and skips the request.
        groupId = intent?.getStringExtra("groupId") ?: ""
        if (groupId.isEmpty()) {
            ToastUtils.showShort("进入异常！")
            finish()
        }
    }

    override fun initView() {
    }


    override fun onResume() {
        super.onResume()
        //有变化再更新
        if (needRefresh) {
            // The flag is cleared before loading, so an event that arrives during the request sets
            // it again and triggers another reload on the next resume.
            needRefresh = false
            loadGroupDetail()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the view so the request callbacks, which use p.view?.run, do nothing if they
        // arrive after the screen is gone.
        presenter.detachView()
    }

    override fun loadData() {
        if (groupId.isEmpty()) return
        loadGroupDetail()
    }

    /**
     * Sends groupId and the stored token to the group detail API. The call runs on io and the
     * result is delivered on main. A reply of any code goes to sendSuccess, and a transport error
     * goes to showError, after the loading state is dismissed in both cases.
     */
    fun loadGroupDetail() {
        val p = presenter
        val params = RequestParams(null)
        params.put("groupId", groupId)
        // A missing token becomes an empty string and is sent anyway. The server's 0003 reply then
        // leads to reLogin in sendSuccess.
        val token: String = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "") ?: ""
        params.put("token", token)
        p.checkViewAttached()
        p.view?.showLoading("加载中...", LoadStatus.LAYOUT)
        val disposable = ApiServiceHolder.service.getGroupDetail(params.buildSignedForm())
            .compose(SchedulerUtil.ioToMain())
            .subscribe({ result ->
                p.view?.run {
                    dismissLoading()
                    sendSuccess(result)
                }
            }, { throwable ->
                p.view?.run {
                    dismissLoading()
                    showError(throwable)
                }
            })
        // Registering the disposable with the presenter ties the request's lifetime to the
        // presenter.
        p.addSubscription(disposable)
    }

    //修改群名称、简介、公告或头像
    /** Sends group field [type] with [content], as the image upload does for the group image. */
    fun submitGroupField(type: Int, content: String) = modifyGroupInfo(type, content)

    /** Shows the upload's loading state, or takes it away. */
    fun toggleLoading(show: Boolean) = if (show) showLoading("正在上传中~") else dismissLoading()

    /**
     * Maps type to one request field: 1 is groupName, 2 is groupDesc, 3 is groupNotice and 4 is
     * headPortrait. Any other type sends only the token and groupId. The reply goes to
     * onMessageFailed together with the same type and content, so the matching view can be updated
     * there.
     */
    private fun modifyGroupInfo(type: Int, content: String) {
        val p = presenter
        val params = RequestParams(null)
        val token: String = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "") ?: ""
        params.put("token", token)
        params.put("groupId", groupId)
        when (type) {
            1 -> {
                params.put("groupName", content)
            }

            2 -> {
                params.put("groupDesc", content)
            }

            3 -> {
                params.put("groupNotice", content)
            }

            4 -> {
                params.put("headPortrait", content)
            }
        }
        p.checkViewAttached()
        p.view?.showLoading("请求中...")
        val disposable = ApiServiceHolder.service.modifyGroupInfo(params.buildSignedForm())
            .compose(SchedulerUtil.ioToMain())
            .subscribe({ result ->
                p.view?.run {
                    dismissLoading()
                    onMessageFailed(result, type, content)
                }
            }, { throwable ->
                p.view?.run {
                    dismissLoading()
                    showError(throwable)
                }
            })
        p.addSubscription(disposable)
    }

    /**
     * The branches are matched by raw view id. Some branches accept two ids, so a tip label and
     * its container open the same screen.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            2131297310 -> {
                gotoMembersActivity()
            }

            2131296948 -> {
                // Opens the circular image picker with request code 200. onActivityResult only
                // handles that code, and the click does nothing when the avatar cannot be changed.
                if (canChangeAvatar) {
                    pickCircleImage(200)
                }
            }

            // Opens the full-size avatar with downloading turned off, and only when an avatar path
            // has been loaded.
            2131296847 -> {
                //查看原图
                if (!headPortrait.isNullOrEmpty()) {
                    val url = "https://files.example$headPortrait"
                    ImageViewerLauncher.openViewer(this, url, view = v, canDown = false)
                }
            }

            // Type 0 edits the user's own nickname in this group. It needs no permission flag, and
            // the current label text is used as the starting value.
            2131296821 -> {
                showEditDialog(
                    findViewById<CustomSettingItemView>(R.id.item_my_group_name).getTipsTV().text.toString(),
                    0
                )
            }

            2131296815 -> {
                if (canEditInfo) {
                    showEditDialog(
                        findViewById<CustomSettingItemView>(R.id.item_group_name).getTipsTV().text.toString(),
                        1
                    )
                } else {
                    ToastUtils.showShort("您无权限修改群名称!")
                }
            }

            2131296949 -> {
                editIntroduction()
            }

            2131296947 -> {
                editAnnouncement()
            }

            // The tip text equals the placeholder exactly when updateTextField last received empty
            // content. An empty announcement therefore opens the editor, and otherwise the full
            // text opens in TextShowActivity.
            2131297312, 2131297784 -> {
                val textView = findViewById<RTextView>(R.id.rtv_announcement)
                if (textView.text.toString() == "未设置") {
                    editAnnouncement()
                } else {
                    val padding = getDimenPixelSize(this, 2131165803)
                    val content = findViewById<TextView>(R.id.tv_group_announcement).text.toString()
                    val intent = Intent(this, TextShowActivity::class.java)
                    intent.putExtra("content", content)
                    intent.putExtra("textSize", 15f)
                    intent.putExtra("title", "查看完整公告")
                    // Each padding extra is added only when the dimension lookup did not return
                    // -1, so TextShowActivity keeps its own defaults in that case.
                    if (padding != -1) {
                        intent.putExtra("paddingLeft", padding)
                    }
                    if (padding != -1) {
                        intent.putExtra("paddingTop", padding)
                    }
                    if (padding != -1) {
                        intent.putExtra("paddingRight", padding)
                    }
                    if (padding != -1) {
                        intent.putExtra("paddingBottom", padding)
                    }
                    startActivity(intent)
                }
            }

            // Does the same for the introduction, with its own tip view, text view and title.
            2131297785, 2131297407 -> {
                val textView = findViewById<RTextView>(R.id.tv_tips_introduction)
                if (textView.text.toString() == "未设置") {
                    editIntroduction()
                } else {
                    val padding =
                        getDimenPixelSize(this, 2131165803)
                    val content =
                        findViewById<TextView>(R.id.tv_group_introduction).text.toString()
                    val intent = Intent(this, TextShowActivity::class.java)
                    intent.putExtra("content", content)
                    intent.putExtra("textSize", 15f)
                    intent.putExtra("title", "查看完整简介")
                    if (padding != -1) {
                        intent.putExtra("paddingLeft", padding)
                    }
                    if (padding != -1) {
                        intent.putExtra("paddingTop", padding)
                    }
                    if (padding != -1) {
                        intent.putExtra("paddingRight", padding)
                    }
                    if (padding != -1) {
                        intent.putExtra("paddingBottom", padding)
                    }
                    startActivity(intent)
                }
            }

            // Passes only the members whose groupIdentity is 1, encoded as JSON. Entries without
            // the key count as 2 and are left out.
            2131296814 -> {
                val masterList =
                    memberList?.filter {
                        val groupIdentity: Int =
                            it.getValueOrDefault("groupIdentity", 2)
                        groupIdentity == 1
                    }
                val groupId = groupId
                val dataListStr = JsonUtils.toJson(masterList)
                val groupType = groupType
                val groupIdentity = groupIdentity
                val intent = Intent(this, GroupManageActivity::class.java)
                intent.putExtra("groupId", groupId)
                intent.putExtra("dataListStr", dataListStr)
                intent.putExtra("groupType", groupType)
                intent.putExtra("groupIdentity", groupIdentity)
                startActivity(intent)
            }

            // With identity 0 in a type "0" group, the user only gets a toast. This matches
            // sendSuccess, which hides the exit button in that same case.
            2131297677 -> {
                if (groupIdentity == 0) {
                    if (groupType == "0") {
                        ToastUtils.showShort("当前群类型无法解散!")
                    } else {
                        //解散群
                        showQuitConfirm()
                    }
                } else {
                    showQuitConfirm()
                }
            }
        }
    }

    //点击查看更多成员
    private fun gotoMembersActivity() {
        val groupId = groupId
        val groupIdentity = groupIdentity
        val canAddMember = canAddMember
        val canRemoveMember = canRemoveMember
        // groupType is sent as an Int here but as a String to the manage screen. toInt throws
        // NumberFormatException if the server sent a non-numeric type.
        val groupType = groupType.toInt()
        val intent = Intent(this, GroupMembersDetailActivity::class.java)
        intent.putExtra("groupId", groupId)
        intent.putExtra("isCanAddMember", canAddMember)
        intent.putExtra("isCanRemoveMember", canRemoveMember)
        intent.putExtra("groupType", groupType)
        intent.putExtra("groupIdentity", groupIdentity)
        startActivity(intent)
    }

    //展示修改弹窗
    fun showEditDialog(content: String, type: Int) {
        // Sets up the input dialog for each type: 0 is the nickname (max 12), 1 is the name (24),
        // 2 is the description (100) and 3 is the notice (300). Any other type gets an empty title
        // and max 10. Only types 2 and 3 show a negative button.
        val builder = InputDialog.Builder(this)
        var title = ""
        var maxLength = 10
        var showNegative = false
        when (type) {
            1 -> {
                title = "群名称"
                maxLength = 24
            }

            3 -> {
                title = "群组公告"
                maxLength = 300
                showNegative = true
            }

            2 -> {
                title = "群组简介"
                maxLength = 100
                showNegative = true

            }

            0 -> {
                title = "我在群的昵称"
                maxLength = 12
            }
        }
        builder.setButtons("编辑", title)
        builder.setMaxLength(maxLength)
        builder.setHint("输入$title")
        builder.setText(content)
        // The confirm listener receives the same type, so one callback class sends every kind of
        // edit.
        builder.inputListener =
            NickNameInputCallback(type, this)
        builder.positiveText = "确定"
        builder.showNegative = showNegative
        val dialog: InputDialog? = builder.create()
        dialog?.show(builder)
    }

    /**
     * Nested, not inner, so it holds the activity explicitly and uses that reference to reach its
     * private logId, presenter and modifyGroupInfo.
     */
    class NickNameInputCallback(
        val type: Int,
        val activity: GroupDetailAndSettingActivity
    ) :
        InputDialog.OnInputConfirmListener {
        /**
         * Dismisses the dialog first, then sends the edit. A null input is sent as an empty
         * string, which clears the field on the server.
         */
        override fun onConfirm(dialog: InputDialog?, editStr: String?) {
            dialog?.dismiss()
            if (type == 0) {
                //我在群的昵称
                modifyGroupNick(editStr ?: "")
            } else {
                activity.modifyGroupInfo(type, editStr ?: "")
            }
        }

        private fun modifyGroupNick(editStr: String) {
            //先校验
            if (activity.logId.isNullOrEmpty()) {
                ToastUtils.showShort("更新失败!")
                return
            }

            // Sends the token, groupId, logId and nickName. The reply goes to onMessageEdited
            // along with the submitted text, which is used there as the new nickname.
            val p = activity.presenter
            val params = RequestParams(null)
            val token: String = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "") ?: ""
            params.put("token", token)
            params.put("groupId", activity.groupId)
            params.put("logId", activity.logId)
            params.put("nickName", editStr)
            p.checkViewAttached()
            p.view?.showLoading("请求中...")
            val disposable = ApiServiceHolder.service.modifyGroupNick(params.buildSignedForm())
                .compose(SchedulerUtil.ioToMain())
                .subscribe({ result ->
                    p.view?.run {
                        dismissLoading()
                        onMessageEdited(result, editStr)
                    }
                }, { throwable ->
                    p.view?.run {
                        dismissLoading()
                        showError(throwable)
                    }
                })
            p.addSubscription(disposable)
        }
    }


    /**
     * Both editors check canEditInfo before opening a dialog. Without it they show a permission
     * toast and send nothing.
     */
    fun editIntroduction() {
        if (canEditInfo) {
            showEditDialog(
                findViewById<TextView>(R.id.tv_group_introduction).text.toString(),
                2
            )
        } else {
            ToastUtils.showShort("您无权限修改群简介!")
        }
    }

    fun editAnnouncement() {
        if (canEditInfo) {
            showEditDialog(
                findViewById<TextView>(R.id.tv_group_announcement).text.toString(),
                3
            )
        } else {
            ToastUtils.showShort("您无权限修改群公告!")
        }
    }

    //有内容时显示内容，否则显示"未设置"
    fun updateTextField(
        content: String,
        textView: TextView?,
        tipView: RTextView?,
        tagView: RTextView?,
        isAnnouncement: Boolean = false
    ) {
        // With text, the view is shown and TextTipUpdater is queued on the view, so it runs after
        // this call returns and the new text is already set.
        if (content.isNotEmpty()) {
            textView?.text = content
            textView?.setVisible(true)
            textView?.let {
                it.post(TextTipUpdater(it, tipView, isAnnouncement, tagView))
            }
        } else {
            // With empty content, the text view is hidden and the tip shows the placeholder. The
            // tip and tag are deselected, and onClick checks that placeholder to choose between
            // editing and viewing.
            textView?.setVisible(false)
            tipView?.setVisible(true)
            tipView?.isSelected = false
            tipView?.text = "未设置"
            tagView?.isSelected = false
        }
    }

    /**
     * Identity 0 sees the destroy wording and gets a server-side destroyGroup call. Any other
     * identity leaves through the IM SDK's quitGroup instead.
     */
    fun showQuitConfirm() {
        val content = if (groupIdentity == 0) {
            "确定解散当前群聊？"
        } else {
            "确定退出当前群聊？"
        }
        supportFragmentManager.showDoubleToast(
            "destroyGroup",
            content,
            "取消",
            "确定"
        ) {
            // The identity is checked again inside the confirm callback, so a reload between
            // opening the dialog and confirming decides which path runs.
            if (groupIdentity == 0) {
                val p = presenter
                val params = RequestParams(null)
                val token: String = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "") ?: ""
                params.put("token", token)
                params.put("groupId", groupId)
                p.checkViewAttached()
                p.view?.showLoading("处理中...")
                val disposable = ApiServiceHolder.service.destroyGroup(params.buildSignedForm())
                    .compose(SchedulerUtil.ioToMain())
                    .subscribe({ result ->
                        p.view?.run {
                            dismissLoading()
                            onMessageTimeout(result)
                        }
                    }, { throwable ->
                        p.view?.run {
                            dismissLoading()
                            showError(throwable)
                        }
                    })
                p.addSubscription(disposable)
            } else {
                // This path never reaches onMessageTimeout. GroupQuitCallback receives the
                // activity to handle the IM SDK's result.
                V2TIMManager.getInstance()
                    .quitGroup(groupId, GroupQuitCallback(this))
            }

        }
    }

    /**
     * 成员变化
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: GroupMembersChangeEvent?) {
        // A member change only marks the screen stale. The reload waits for onResume.
        if (event != null) {
            needRefresh = true
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: ManagerUpdateEvent?) {
        // Only type 0 manager updates mark the screen for reload, and other types are ignored.
        if (event != null && event.type == 0) {
            // 群管理，直接更新
            needRefresh = true
        }
    }

    /**
     * 解散群通知
     *
     */
     @Subscribe(threadMode = ThreadMode.MAIN)
     fun handleEvent(event: GroupDestroyEvent?) {
         // Closes the screen only when the event is type 0 and names this group. Events for other
         // groups are ignored.
         if (event != null && event.type == 0) {
              if (groupId == event.groupId) {
                  finish()
              }
         }
     }

    /**
     * 群主变更
     *
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: GroupLordChangeEvent?) {
        // Same check as the destroy event: a type 0 event for this group closes the screen instead
        // of reloading it.
        if (event != null && event.type == 0) {
            if (groupId == event.groupId) {
                finish()
            }
        }
    }

    /**
     * 昵称更新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: GroupNickNameUpdateEvent?) {
        if (event != null ) {
            val newNickName = event.newNickName
            //是自己更新自己的群昵称
            if (event.isSelf) {
                // For the user's own change, an empty nickname shows the login nickname stored in
                // the session instead.
                findViewById<CustomSettingItemView>(R.id.item_my_group_name).setTipStr(
                    newNickName.ifEmpty {
                        UserSessionStore.getLoginValue("nickName","")
                    }
                )
            }
            // Without a logId, no member row can be matched, so only the own-nickname label above
            // can change.
            if(event.logId.isNullOrEmpty()) return
            // Rows without a logId read as -1, so they never match a real logId. The first match
            // is updated and redrawn.
            memberAdapter?.data?.forEachIndexed { index, any ->
                val logId: String = any.getValueOrDefault("logId", "-1")
                if (logId == event.logId) {
                    any.putValue("nickName", newNickName)
                    memberAdapter?.refreshItem(index)
                    // This return leaves handleEvent itself, because forEachIndexed is inline, so
                    // at most one row is changed.
                    return
                }
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only handles request code 200 from the avatar picker, and only when the result code is
        // 1004 and data is present. Any other result is ignored.
        if (resultCode == 1004 && data != null && requestCode == 200) {
            val images =
                data.getSerializableExtra("extra_result_items") as ArrayList<*>?
            if (images != null && images.isNotEmpty()) {
                // Uploads only the first picked image's path. The callback gets this activity, and
                // the loading state shown here is dismissed through the activity.
                val coverPath: String = (images[0] as ImageItem).path
                // 开始上传
                showLoading("正在上传中~")
                FileUploadHelper.uploadFile(coverPath, ImageUploadCallback(this))
            }
        }
    }

    /**
     * Handles the group detail reply. 0000 fills the screen, 0003 triggers reLogin and shows the
     * error state, and any other code shows the server message and the error state.
     */
    override fun sendSuccess(map: RequestParams) {
        val code = map.code
        if (code == "0000") {
            // Each field falls back to a default when it is missing: identity 2, empty logId and
            // empty avatar path.
            groupIdentity = map.outPojoWithDef("groupIdentity", 2)
            logId = map.outPojoWithDef("logId", "")
            headPortrait = map.outPojoWithDef("headPortrait", "")
            if(!headPortrait.isNullOrEmpty()){
                val url = "https://files.example$headPortrait"
                val headView: CircleImageView? = findViewById(R.id.iv_group_head)
                if (headView != null) {
                    Glide.with(this).load(url)
                        .placeholder(com.tencent.qcloud.tuicore.R.drawable.core_default_group_icon_work_light)
                        .error(com.tencent.qcloud.tuicore.R.drawable.core_default_group_icon_work_light)
                        .into(headView)
                }
            }else{
                findViewById<CircleImageView>(R.id.iv_group_head).setImageResource(com.tencent.qcloud.tuicore.R.drawable.core_default_group_icon_work_light)
            }

            //群头像
            canChangeAvatar = groupIdentity in 0..1
            // The avatar can be changed, and its edit tag is shown, only for identity 0 or 1.
            findViewById<ImageView>(R.id.iv_group_head_tag ).setVisible(groupIdentity in 0..1)
            //群名
            findViewById<CustomSettingItemView>(R.id.item_group_name).setTipStr(map.outPojoWithDef("groupName", "群名称"))
            //群公告
            val groupNotice: String = map.outPojoWithDef("groupNotice", "")
            // An empty notice or description shows the placeholder. The same updateTextField path
            // is used again after a successful edit.
            updateTextField(
                groupNotice, findViewById<TextView>(R.id.tv_group_announcement),
                findViewById<RTextView>(R.id.rtv_announcement), findViewById<RTextView>(R.id.rtv_tag),
                isAnnouncement = true
            )
            //群简介
            val groupDesc: String = map.outPojoWithDef("groupDesc", "")
            updateTextField(
                groupDesc, findViewById<TextView>(R.id.tv_group_introduction),
                findViewById<RTextView>(R.id.tv_tips_introduction), findViewById<RTextView>(R.id.rtv_tips)
            )
            // The type sets the three permission flags. Type "0" grants all of them to identity 0
            // or 1. Type "1" lets everyone add, but only 0 or 1 may remove or edit. Type "2"
            // grants all of them to identity 0 alone. Any other type leaves the previous values
            // and shows an empty label. For example, type "2" with identity 1 gives no add, remove
            // or edit.
            groupType = map.outPojoWithDef("groupType", "0")
            val groupTypeStr = when (groupType) {
                "0" -> {
                    canAddMember = groupIdentity in 0..1
                    canRemoveMember = groupIdentity in 0..1
                    canEditInfo = groupIdentity in 0..1
                    "机构沟通大群/班级固定群"
                }

                "1" -> {
                    //教师沟通群
                    canAddMember = true
                    canRemoveMember = groupIdentity in 0..1
                    canEditInfo = groupIdentity in 0..1
                    "教师沟通群"
                }

                "2" -> {
                    canAddMember = groupIdentity == 0
                    canRemoveMember = groupIdentity == 0
                    canEditInfo = groupIdentity == 0
                    "师生交流群"
                }

                else -> {
                    ""
                }
            }
            findViewById<CustomSettingItemView>(R.id.item_group_type).setTipStr(
                groupTypeStr
            )

            //我在群里的昵称
            val nickName: String = map.outPojoWithDef("groupMemberNick", "")

            findViewById<CustomSettingItemView>(R.id.item_my_group_name).setTipStr(
                nickName.ifEmpty {
                    UserSessionStore.getLoginValue("nickName","")
                }
            )
            //群管理显示
            if (groupIdentity == 0) {
                // Only identity 0 sees the manage entry. Identity 0 sees the destroy label, but in
                // a type "0" group the exit button stays hidden. Everyone else always sees the
                // delete-and-leave button.
                findViewById<CustomSettingItemView>(R.id.item_group_manage).setVisible(true)
                findViewById<TextView>(R.id.tv_exit_group).setVisible(groupType != "0")
                findViewById<TextView>(R.id.tv_exit_group).text = "解散群聊"
            } else {
                findViewById<CustomSettingItemView>(R.id.item_group_manage).setVisible(false)
                findViewById<TextView>(R.id.tv_exit_group).setVisible(true)
                findViewById<TextView>(R.id.tv_exit_group).text = "删除会话并退出"
            }
            //群成员
            memberList = map.getMapList().toMutableList()
            // showList starts as the same list object as memberList, so any add and remove entries
            // appended below also end up in memberList.
            var showList = memberList!!
            // 超过19人时显示查看全部的按钮
            if (showList.size > 19) {
                // When there are more than 19 members, the grid shows a prefix and the view-all
                // button. Identity 0 or 1 sees 18 members and anyone else sees 17, so 25 members
                // with identity 1 show the first 18. No add or remove entry is appended on this
                // path.
                findViewById<RTextView>(R.id.rtv_all_members)?.setVisible(true)
                val subCount = if (groupIdentity in 0..1) 18 else 17
                showList = showList.subList(0, subCount)
            } else {
                findViewById<RTextView>(R.id.rtv_all_members)?.setVisible(false)
                //可以添加成员，就添加
                if (canAddMember) {
                    // An entry with type 1 is the add action and an entry with type 2 is the
                    // remove action. They appear after the members, in that order.
                    val addMap = HashMap<String, Any>()
                    addMap["type"] = 1
                    addMap["name"] = "添加"
                    showList.add(addMap)
                }
                //可移除成员，就添加
                if (canRemoveMember) {
                    val removeMap = HashMap<String, Any>()
                    removeMap["type"] = 2
                    removeMap["name"] = "移除"
                    showList.add(removeMap)
                }
            }
            // The first load creates the adapter, its click listener and a five-column grid. Later
            // reloads only replace its data.
            val adapter = memberAdapter
            if (adapter == null) {
                val newAdapter = GroupDetailMemberListAdapter(showList)
                memberAdapter = newAdapter
                newAdapter.setOnItemClickListener(GroupMemberClickListener(this))
                findViewById<RecyclerView>(R.id.rcv_members).layoutManager = GridLayoutManager(this, 5)
                findViewById<RecyclerView>(R.id.rcv_members).adapter = memberAdapter
            } else {
                adapter.setList(showList)
            }
            statusView?.showContent()
        } else if (code == "0003") {
            // Code 0003 asks the user to log in again and leaves the screen in its error state.
            this.reLogin()
            statusView?.showError()
        } else {
            ToastUtils.showShort(map.message)
            statusView?.showError()
        }
    }

    /**
     * Handles the modifyGroupInfo reply despite its name. On 0000, the view matching the type is
     * updated from the submitted content. Other codes either trigger reLogin or show the server
     * message.
     */
    override fun onMessageFailed(map: RequestParams, type: Int, content: String) {
        val code = map.code
        if (code == "0000") {
            when (type) {
                3 -> {
                    ToastUtils.showShort("群公告修改成功!")
                    updateTextField(
                        content, findViewById<TextView>(R.id.tv_group_announcement),
                        findViewById<RTextView>(R.id.rtv_announcement), findViewById<RTextView>(R.id.rtv_tag),
                        isAnnouncement = true
                    )
                }

                2 -> {
                    ToastUtils.showShort("群组简介修改成功!")
                    updateTextField(
                        content, findViewById<TextView>(R.id.tv_group_introduction),
                        findViewById<RTextView>(R.id.tv_tips_introduction),
                        findViewById<RTextView>(R.id.rtv_tips)
                    )
                }

                1 -> {
                    ToastUtils.showShort("群名称修改成功!")
                    findViewById<CustomSettingItemView>(R.id.item_group_name).setTipStr(content)
                    // A name change is also broadcast as GroupNameChangeEvent so other screens can
                    // show the new name.
                    GroupNameChangeEvent(
                        groupName = content
                    )
                        .sendEvent()
                }

                4->{
                    ToastUtils.showShort("更换群头像成功!")
                    // The new avatar path comes from the reply, not from the submitted content. If
                    // the reply has no path, the success toast still shows but the image stays the
                    // same.
                    val headPortrait: String? = map.outPojoWithDef("headPortrait", "")
                    if(!headPortrait.isNullOrEmpty()){
                        this.headPortrait=headPortrait
                        val url = "https://files.example${this.headPortrait}"
                        val headView: CircleImageView? = findViewById(R.id.iv_group_head)
                        if (headView != null) {
                            Glide.with(this).load(url)
                                .placeholder(com.tencent.qcloud.tuicore.R.drawable.core_default_group_icon_work_light)
                                .error(com.tencent.qcloud.tuicore.R.drawable.core_default_group_icon_work_light)
                                .into(headView)
                        }
                    }
                }
       }
        } else if (code == "0003") {
            this.reLogin()
        } else {
            ToastUtils.showShort(map.message)
        }
    }

    /**
     * Handles the destroyGroup reply despite its name. On 0000 it picks the toast by identity,
     * broadcasts a type 0 GroupDestroyEvent for this group and closes the screen.
     */
    override fun onMessageTimeout(map: RequestParams) {
        val code = map.code
        if (code == "0000") {
            if (groupIdentity == 0) {
                ToastUtils.showShort("解散群组成功!")
            } else {
                ToastUtils.showShort("退出群组成功!")
            }
            GroupDestroyEvent(0, groupId).sendEvent()
            finish()
        } else if (code == "0003") {
            this.reLogin()
        } else {
            ToastUtils.showShort(map.message)
        }
    }

    /**
     * Every request's dismissLoading call goes through setLoadStatus instead of hiding a dialog
     * directly.
     */
    override fun dismissLoading() {
        setLoadStatus()
    }

    /**
     * Turns the throwable into a message through ErrorMapper and always pairs it with the default
     * code.
     */
    override fun showError(throwable: Throwable) {
        showMessage(ErrorMapper.map(throwable), ErrorMapper.DEFAULT_CODE)
    }

    /**
     * The type parameter holds the submitted nickname, not a type. On 0000 the nickname label is
     * set to that text.
     */
    override fun onMessageEdited(map: RequestParams, type: String) {
        val code = map.code
        if (code == "0000") {
            ToastUtils.showShort("我在本群的昵称设置成功!")
            val newNickName = type
            findViewById<CustomSettingItemView>(R.id.item_my_group_name).setTipStr(
                newNickName
            )
            // Reuses the nickname event handler with isSelf set to false, so only the member row
            // whose logId matches is updated. The label was already set just above.
            handleEvent(
                GroupNickNameUpdateEvent(
                    logId,
                    newNickName,
                    false
                )
            )
        } else if (code == "0003") {
            this.reLogin()
        } else {
            ToastUtils.showShort(map.message)
        }
    }

}
