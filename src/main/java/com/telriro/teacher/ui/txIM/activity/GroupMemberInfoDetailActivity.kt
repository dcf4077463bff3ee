package com.telriro.teacher.ui.txIM.activity

import android.content.Context
import android.content.Intent
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.chat.callback.MessageCancelListener
import app.chat.callback2.ForbiddenStateUpdater
import app.chat.callback2.NickNameConfirmListener
import app.consumer.LoadResultConsumer
import app.consumer.SwitchConsumer
import app.dialog2.CommonDialog
import app.dialog2.InputDialog
import app.dialog3.IntentFactory
import app.export.ClickGuard
import app.export.DialogCancelAction
import app.helpers.SchedulerUtil
import app.presenter.ContentEditPresenter
import app.request.RequestParams
import app.rx.ApiServiceHolder
import app.dialog6.showDoubleToast
import app.ui.listener.DialogClickHandler
import app.util2.buildSignedForm
import app.util2.reLogin
import app.util2.setVisible
import imageviewer.ImageViewerLauncher
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.event.GroupNickNameUpdateEvent
import com.telriro.teacher.view.customView.CircleImageView
import com.telriro.teacher.view.customView.CustomSettingItemView
import com.telriro.teacher.view.customView.RTextView
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.mmkv.MMKV

/**
 * Shows one group member's profile and lets the viewer edit the group nickname, mute or unmute the
 * member, open a private chat or enlarge the avatar. The server's selfVisit and editIden fields
 * decide which of these are offered.
 */
class GroupMemberInfoDetailActivity : BaseWhiteStatusActivity(), View.OnClickListener,
    MessageCancelListener {

    lateinit var groupId: String
    var logId: String? = null
    val presenter: ContentEditPresenter by lazy { ContentEditPresenter() }
    private var canEditNickName = false
    var imId: String? = null
    private var nickName: String? = null
    private var headPath: String? = null
    var muteEndTime: Long = 0//禁言时长，0代表未禁言，非0代表禁言时间
    private var isNeedChat: Boolean = true
    private var selfVisit: Int = 1//0 时隐藏禁言和聊天，可修改群昵称
    private var editIdentity: Int = 1//0 时可修改群昵称并操作禁言

    init {
        // The presenter is attached at construction, before any lifecycle callback, and detached
        // in onDestroy.
        presenter.attachView(this)
    }

    companion object {
        /**
         * start GroupMemberInfoDetailActivity at context
         * @param context
         */
        fun start(
            context: Context?, groupId: String, logId: String?,
            imId: String? = null,
            isNeedChat: Boolean = true,
            myGroupIdentity: Int = 2,
        ) {
            // A null context makes this a no-op; nothing is started.
            context?.apply {
                val starter =
                    IntentFactory.create(
                        this, GroupMemberInfoDetailActivity::class.java, "groupId", groupId
                    )
                        // logId is passed through as given
                        .putExtra("logId", logId)
                        .putExtra("imId", imId)
                        .putExtra("isNeedChat", isNeedChat)
                        .putExtra("myGroupIdentity", myGroupIdentity)
                this.startActivity(starter)
            }
        }

        /**
         * Opens the profile of the member whose IM id is [userId], from a chat of the group
         * [groupId]; [isInGroup] offers the private chat.
         */
        fun start(context: Context?, groupId: String?, userId: String?, isInGroup: Boolean) {
            start(context, groupId ?: "", null, imId = userId, isNeedChat = isInGroup)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_group_member_info_detail
    }

    override fun initData() {
        // Falls back to an empty string so the lateinit groupId is always set before loadData and
        // muteMember read it.
        groupId = intent.getStringExtra("groupId") ?: ""
        logId = intent.getStringExtra("logId")
        imId = intent.getStringExtra("imId")
        intent.getIntExtra("myGroupIdentity", 2)
        isNeedChat = intent?.getBooleanExtra("isNeedChat", true) ?: true

    }

    override fun initView() {

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.item_member_group_name -> {//修改群昵称
                if (!canEditNickName) return
                val currentTimeMillis = System.currentTimeMillis()
                // The last-click time is shared through ClickGuard and is overwritten even when a
                // tap is rejected. Taps that keep coming less than 800 ms apart never get through.
                val canClick = currentTimeMillis - ClickGuard.lastClickTime >= 800L
                ClickGuard.lastClickTime = currentTimeMillis
                if (!canClick) {
                    return
                }
                val oldGroupNickStr = findViewById<CustomSettingItemView>(
                    R.id.item_member_group_name
                ).getTipsTV().text.toString().trim()
                val dialogBuilder = InputDialog.Builder(this)
                dialogBuilder.setButtons("修改", "在群里的昵称")
                // The nickname is capped at 12 characters. The confirm button starts disabled and
                // is left to the input listener to enable.
                dialogBuilder.setMaxLength(12)
                dialogBuilder.setHint("输入在群里的昵称")
                dialogBuilder.setText(oldGroupNickStr)
                dialogBuilder.inputListener = NickNameConfirmListener(this)
                dialogBuilder.positiveText = "确定"
                dialogBuilder.positiveEnabled = false
                dialogBuilder.create()?.show(dialogBuilder)
            }

            R.id.item_forbidden_words -> {//禁言
                if (editIdentity != 0) {
                    ToastUtils.showShort("您没有权限操作禁言!")
                    return
                }
                val currentTimeMillis = System.currentTimeMillis()
                val canClick = currentTimeMillis - ClickGuard.lastClickTime >= 800L
                ClickGuard.lastClickTime = currentTimeMillis
                if (!canClick) {
                    return
                }
                // A positive muteEndTime means the member is muted, so the tap offers to lift the
                // mute (muteMember(0)) instead of asking for a duration.
                if (muteEndTime > 0) {
                    //先取消禁言
                    supportFragmentManager.showDoubleToast(
                        "gagMemberTips",
                        "要解禁“${nickName ?: "该群员"}”的禁言状态吗？",
                        "取消",
                        "解除禁言",
                        null
                    ) {
                        muteMember(0)
                    }
                } else {

                    val commDialog1 = View.inflate(this, R.layout.dialog_input_text_layout, null)
                    val editText = commDialog1.findViewById<EditText>(R.id.edit_text)
                    editText.hint = "请输入禁言时长"
                    editText.setFocusableInTouchMode(true)
                    // Six digits allow at most 999999 minutes. muteMember turns that into 59999940
                    // seconds, which still fits in an Int.
                    editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(6))
                    editText.inputType = InputType.TYPE_CLASS_NUMBER
                    val clickHandler = DialogClickHandler(editText, this@GroupMemberInfoDetailActivity)


                    val dialogBuilder = CommonDialog.Builder(this)
                    dialogBuilder.setTitle("")
                    dialogBuilder.setMessage("禁言时长（单位：分钟）")
                    dialogBuilder.customView = commDialog1
                    dialogBuilder.negativeText = "取消"
                    dialogBuilder.negativeListener = DialogCancelAction
                    dialogBuilder.positiveText = "确定"
                    dialogBuilder.positiveListener = clickHandler
                    dialogBuilder.create().show()

                    KeyboardUtils.showSoftInput(editText)
                }
            }

            R.id.ll_private_letter -> {//发送消息
                if (selfVisit == 0) return
                val intent = Intent(this, UserConversationActivity::class.java)
                intent.putExtra("targetUserId", imId)
                intent.putExtra("title", nickName)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }

            R.id.iv_head_pic -> {//头像点击放大，查看大图
                // Without a head path there is nothing to enlarge.
                if (headPath.isNullOrEmpty()) return

                ImageViewerLauncher.openViewer(
                    this,
                    "https://media.app-host.example$headPath",
                    "",
                    v,
                    false
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun initListener() {
        super.initListener()
        findViewById<CustomSettingItemView>(R.id.item_member_group_name).setOnClickListener(this)
        findViewById<CustomSettingItemView>(R.id.item_forbidden_words).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_private_letter).setOnClickListener(this)
        findViewById<CircleImageView>(R.id.iv_head_pic).setOnClickListener(this)
    }

    override fun loadData() {
        // The token comes from the login MMKV file and is an empty string if none is stored. logId
        // and imId are sent only when non-empty.
        val objectForm: RequestParams =
            RequestParams(null).also {
                it.put(
                    "token",
                    MMKV.mmkvWithID("userLoginInfoFile")
                        .decodeString("userToken", "")
                )
                it.put("groupId", groupId)
                if (!logId.isNullOrEmpty()) it.put("logId", logId)
                if (!imId.isNullOrEmpty()) it.put("imId", imId)
            }
        presenter.apply {
            checkViewAttached()
            // The loading layout is shown before the request. The result comes back through
            // SwitchConsumer and LoadResultConsumer into onMessageCanceled.
            view?.showLoading("请求中...", LoadStatus.LAYOUT)
            addSubscription(
                ApiServiceHolder.service.getGroupMemberInfo(objectForm.buildSignedForm())
                    .compose(SchedulerUtil.ioToMain())
                    .subscribe(SwitchConsumer(this), LoadResultConsumer(this))
            )
        }
    }

    override fun onMessageCanceled(objectForm: RequestParams) {
        // "0000" fills the page, "0003" takes the token-expired path and shows the error view, and
        // any other code toasts the server message.
        when (objectForm.code) {
            "0000" -> {
                // imId is replaced by the server's value, which muteMember and the private chat
                // then use.
                imId = objectForm.outPojoWithDef("imId", "")
                selfVisit = objectForm.outPojoWithDef("selfVisit", 1).toInt()
                editIdentity = objectForm.outPojoWithDef("editIden", 1).toInt()
                val groupIdentity: Int? = objectForm.outPojoWithDef("groupIdentity", 2)
                // With selfVisit 0 the mute item and the bottom chat bar are hidden, and nickname
                // editing is always allowed. In that case noSpeak is not read, so muteEndTime
                // keeps its previous value.
                if (selfVisit == 0) {
                    //隐藏禁言和聊天
                    findViewById<CustomSettingItemView>(R.id.item_forbidden_words).setVisible(false)
                    findViewById<FrameLayout>(R.id.fl_bottom_view).setVisible(false)
                    findViewById<CustomSettingItemView>(R.id.item_member_group_name).setItemTagShow(
                        true)
                    canEditNickName = true
                } else {
                    findViewById<CustomSettingItemView>(R.id.item_forbidden_words)
                        .setVisible(true)
                    // The chat bar also depends on the isNeedChat extra, which the caller passes
                    // in.
                    findViewById<FrameLayout>(R.id.fl_bottom_view).setVisible(isNeedChat)
                    canEditNickName = if (editIdentity == 0) {
                        //显示 编辑
                        findViewById<CustomSettingItemView>(R.id.item_member_group_name)
                            .setItemTagShow(true)
                        true
                    } else {
                        findViewById<CustomSettingItemView>(R.id.item_member_group_name)
                            .setItemTagShow(false)
                        false
                    }
                    // Any positive noSpeak value marks the member as muted. Zero or a missing
                    // value clears the tip.
                    muteEndTime = objectForm.outPojoWithDef("noSpeak", 0L)
                    if (muteEndTime > 0) {
                        findViewById<CustomSettingItemView>(R.id.item_forbidden_words).setTipStr("禁言中")
                    } else {
                        findViewById<CustomSettingItemView>(R.id.item_forbidden_words).setTipStr(null)
                    }
                }
                headPath = objectForm.outPojoWithDef("head", "")
                if (headPath.isNullOrEmpty()) {
                    findViewById<CircleImageView>(R.id.iv_head_pic).setImageResource(R.drawable.default_head)
                } else {

                    val headUrl = "https://media.app-host.example$headPath"
                    val headView = findViewById<CircleImageView>(R.id.iv_head_pic)
                    if (headView != null) {
                        Glide.with(this).load(headUrl)
                            .placeholder(R.drawable.default_head)
                            .error(R.drawable.default_head)
                            .into(headView)
                    }
                }
                val userName = objectForm.outPojoWithDef("name", "")
                findViewById<RTextView>(R.id.rtv_user_name).text = userName
                val userId = objectForm.outPojoWithDef("memberNo", "")
                if (userId.isEmpty()) {
                    findViewById<TextView>(R.id.tv_user_id).setVisible(false)
                } else {
                    findViewById<TextView>(R.id.tv_user_id).setVisible(true)
                    findViewById<TextView>(R.id.tv_user_id).text = "ID：" + userId
                }

                // 0 shows the owner badge and 1 the admin badge. Any other value, including the
                // default 2, hides the badge.
                when (groupIdentity) {
                    0 -> {
                        findViewById<RTextView>(R.id.rtv_identity).apply {
                            text = "群主"
                            setVisible(true)
                        }
                    }
                    1 -> {
                        findViewById<RTextView>(R.id.rtv_identity).apply {
                            text = "管理员"
                            setVisible(true)
                        }
                    }
                    else -> {
                        findViewById<RTextView>(R.id.rtv_identity).setVisible(false)
                    }

                }
                // When the server sends no nickName, the account name is shown instead.
                nickName = objectForm.outPojoWithDef("nickName", userName)
                findViewById<CustomSettingItemView>(R.id.item_member_group_name).setTipStr(nickName)
            }

            "0003" -> {

                reLogin()
                statusView?.showError()
            }

            else -> {

                ToastUtils.showShort(objectForm.getMessage())
                statusView?.showError()
            }
        }
    }

    override fun onMessageTagged(objectForm: RequestParams, nickName: String) {
        if (objectForm.code == "0000") {
            // The tip is updated with the submitted name directly, without reloading the profile.
            this.nickName = nickName
            findViewById<CustomSettingItemView>(R.id.item_member_group_name).setTipStr(nickName)
            //text 直接用新名称走ui
            ToastUtils.showShort("已更新在群里的昵称!")
            // The event carries logId and whether this is the viewer's own profile.
            GroupNickNameUpdateEvent(logId, nickName, selfVisit == 0).sendEvent()
        } else if (objectForm.code == "0003") {
            reLogin()
        } else {
            ToastUtils.showShort(objectForm.getMessage())
        }
    }

    /**
     * 0时不禁言，其他的时候为具体禁言分钟数据
     */
    fun muteMember(mins: Int) {
        // The SDK takes seconds, so minutes are multiplied by 60: 30 minutes becomes 1800 seconds,
        // and 0 lifts the mute. The callback may run off the UI thread, so the success update is
        // posted with runOnUiThread.
        V2TIMManager.getGroupManager()
            .muteGroupMember(groupId, imId, (mins * 60), object : V2TIMCallback {
                override fun onError(code: Int, desc: String?) {
                    if (mins == 0) {
                        ToastUtils.showShort("解除禁言失败!")
                    } else {

                        ToastUtils.showShort("禁言失败!")
                    }
                }

                override fun onSuccess() {
                    runOnUiThread(
                        ForbiddenStateUpdater(
                            this@GroupMemberInfoDetailActivity,
                            mins
                        )
                    )
                }
            })
    }
}
