/*
 * Base screen for chat conversations built on the Tencent IM chat view. It clears the chat
 * notifications when the screen starts, and it styles whatever ChatView the subclass passes to
 * setChatView. On pause it saves the input draft and stops voice playback, and when it finishes it
 * opens the main screen if that screen is not already running. showMessageMenu builds a menu for
 * the message the user pressed and hands MessageMenuListener the pressed message, this activity
 * and the dialog. The listener then copies, deletes, reports, recalls, saves, quotes or replies,
 * and it reaches the input and message list through chatView, which stays null until setChatView
 * has been called.
 */
package com.telriro.teacher.ui.txIM.activity

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import app.chat.callback2.FileDownloadCallback
import app.chat.callback2.VideoDownloadCallback
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NotificationUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.MyApplication
import com.telriro.teacher.mvp.eduResource.model.bean.DownloadInfo
import com.telriro.teacher.ui.eduResource.service.ResourceDownloadService
import com.telriro.teacher.ui.index.activity.MainActivity
import com.telriro.teacher.ui.user.activity.BaseContentReportActivity
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.qcloud.tuikit.tuichat.bean.message.FileMessageBean
import com.tencent.qcloud.tuikit.tuichat.bean.message.ImageMessageBean
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean
import com.tencent.qcloud.tuikit.tuichat.bean.message.VideoMessageBean
import com.tencent.qcloud.tuikit.tuichat.component.AudioPlayer
import com.tencent.qcloud.tuikit.tuichat.ui.view.ChatView
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageAdapter
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageBuilder
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatUtils
import app.dialog2.GroupMessageDialog
import app.util2.getColorCompat
import java.io.File
import java.util.Date
import app.callback.OnStringIntListener
import app.notify.NotificationHelper
import app.export.PermissionHelper
import app.classmanager.callback.DrawableLoader
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ServiceUtils
import com.blankj.utilcode.util.PathUtils

abstract class BaseConversationActivity : BaseWhiteStatusActivity() {

    var conversationId: String? = null
    protected var conversationName: String? = null

    /**
     * The explicit setChatView(ChatView) method below has the same JVM signature that this
     * property's setter would get, so the setter is renamed to avoid the clash.
     */
    @set:JvmName("assignChatView")
    var chatView: ChatView? = null


    companion object {
        const val DEFAULT_MESSAGE_TYPE = 0
    }

    //region 该Activity已经实现页面一些常规设置

    override fun initView() {
        // Reading the instance makes sure the notification helper singleton exists before the
        // calls below.
        NotificationHelper.instance
        // 注册聊天相关的两个通知渠道
        NotificationUtils.cancel("teacher_tuikit_common_msg", 523)
        // These two calls cancel the notifications with tags teacher_tuikit_common_msg and
        // teacher_tuikit_call_msg and ids 523 and 524; they do not create any channels.
        NotificationUtils.cancel("teacher_tuikit_call_msg", 524)
    }

    override fun onPause() {
        super.onPause()
        // Saves the unsent input as a draft, so text typed before leaving is not lost; the safe
        // calls make this a no-op when setChatView was never called.
        chatView?.inputLayout?.setDraft()
        // 如果此时正在播放语音消息，停止播放
        AudioPlayer.getInstance().stopPlay()
    }


    override fun onStop() {
        super.onStop()
        // This only runs when the screen is really closing, not just going to the background. If
        // MainActivity is missing from the stack, for example when the chat was opened on its own,
        // closing it would otherwise leave the user with no screen of the app.
        if (isFinishing) {
            if (!ActivityUtils.isActivityExistsInStack(MainActivity::class.java)) {
                LogUtils.d("推送的消息，初始化应用首页")
                val intentMain = Intent(MyApplication.getAppContext(), MainActivity::class.java).apply {
                    // 我们要弹出一个新的Activity，所以设置FLAG_ACTIVITY_NEW_TASK
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                // Starting an activity from the application context rather than an Activity
                // requires the NEW_TASK flag set above; without it Android throws at this call.
                MyApplication.getAppContext().startActivity(intentMain)
            }
        }
    }

    //endregion

    //region ChatView的相关设置

    /**
     * ChatView的一些页面配置
     */
    fun setChatView(chat: ChatView) {
        // Later code reads this field: the message menu's quote and reply actions and the delete
        // callback reach the input and list through it.
        this.chatView = chat
        this.chatView?.titleBar?.visibility = View.GONE
        // 设置输入框是否展示视频录制按钮
        this.chatView?.inputLayout?.disableVideoRecordAction(true)
        val messageLayout = this.chatView?.messageLayout

        // 消息列表中的头像尺寸
        messageLayout?.setAvatarSize(intArrayOf(44, 44))
        // 设置消息列表中的头像为圆角样式
        messageLayout?.setAvatarRadius(50)

        // Right and left message text are both white, so the contrast depends on the bubble
        // drawables set below.
        messageLayout?.rightChatContentFontColor = MyApplication.getAppContext().resources.getColor(R.color.white)
        messageLayout?.leftChatContentFontColor = MyApplication.getAppContext().resources.getColor(R.color.white)
        // 消息左边背景
        messageLayout?.leftBubble =
            DrawableLoader.loadDrawable(
                R.drawable.message_adapter_item_left_bubble,
                null
            ) ?: BitmapDrawable()

        // 消息右边背景
        messageLayout?.rightBubble = DrawableLoader.loadDrawable(
            R.drawable.message_adapter_item_right_bubble,
            null
        )
            ?: BitmapDrawable()

        // 消息时间气泡 (包括消息撤回提示、转发提示等) 的背景
        messageLayout?.setChatTimeBubble(null)
        // 消息时间 (时间戳、消息撤回提示、转发提示等) 字体颜色
        messageLayout?.chatTimeFontColor = MyApplication.getAppContext().resources.getColor(R.color.gray_dark)
        // 系统提示的消息字体颜色
        messageLayout?.tipsMessageFontColor = MyApplication.getAppContext().resources.getColor(R.color.gray_dark)
        // Unlike the getColor calls above, this color is resolved through getColorCompat on the
        // activity.
        messageLayout?.setBackgroundColor(getColorCompat(R.color.im_message_bg_color))

        // 聊天内容的字体大小
        messageLayout?.chatContextFontSize = 15
        // 聊天用户昵称的字体大小
        messageLayout?.nameFontSize = 13
        // 消息时间的字体大小
        messageLayout?.chatTimeFontSize = 11
        // 系统提示性消息的字体大小 (比如 XXX撤回一条消息 )
        messageLayout?.tipsMessageFontSize = 11
        // 消息列表中的名字的字体颜色
        messageLayout?.nameFontColor = MyApplication.getAppContext().resources.getColor(R.color.gray_dark)
    }

    //endregion

    //region 消息操作菜单的相关设置

    /**
     * 给消息点击菜单之后的结果回调
     */
    private class MessageMenuListener(
        private val text: String,
        private val message: TUIMessageBean,
        private val activity: BaseConversationActivity,
        private val dialog: GroupMessageDialog
    ) : OnStringIntListener {
        /**
         * Each id string matches one built in showMessageMenu. An unknown or null id does nothing,
         * and the dialog is dismissed at the end in every case.
         */
        override fun onResult(id: String?, clickedPosition: Int) {
            when (id) {
                "0" -> {
                    LogUtils.d("复制的文本:$text")
                    // The text is empty for every message that is not msgType 1. For example, a
                    // type 2 message still gets the copy entry, but pressing it shows this toast.
                    if (text.isEmpty()) {
                        ToastUtils.showShort("不是文本消息，无法复制!")
                    } else {
                        ClipboardUtils.copyText(text)
                        ToastUtils.showShort("已复制消息")
                    }
                }
                "1" -> {// 删除消息
                    // The row is removed only after the SDK reports success, in
                    // DeleteMessageCallback. On failure the list is left unchanged.
                    V2TIMManager.getMessageManager().deleteMessages(
                        listOf(message.v2TIMMessage),
                        DeleteMessageCallback(activity, message)
                    )
                }
                "2" -> {// 跳转举报页面
                    activity.startActivity(Intent(activity, BaseContentReportActivity::class.java))
                }
                "3" -> {// 撤回消息
                    // No callback is passed, so a failed recall gives no feedback here.
                    V2TIMManager.getMessageManager().revokeMessage(message.v2TIMMessage, null)
                }
                "5" -> {//下载文件
                    // The permission result arrives later, after the dismiss at the end of
                    // onResult has already run. Inside the lambda, return@kto leaves only this
                    // callback.
                    PermissionHelper.requestStoragePermissions("申请储存空间权限，用于存放下载的文件!") kto@{ isGranted ->
                        if (isGranted) {
                            if (message is FileMessageBean) {
                                val fileMsg = message
                                // For files the user sent, nothing is copied; only the existing
                                // local path is shown.
                                if (fileMsg.isSelf) {
                                    ToastUtils.showShort("文件路径:" + fileMsg.dataPath)
                                } else {
                                    val path = fileMsg.dataPath
                                    // Taking .name drops any directory part of the sender's file
                                    // name. For example, "notes.v2.pdf" splits into name
                                    // "notes.v2" and extension "pdf", and "README" becomes name
                                    // "README" with an empty extension.
                                    val filename = File(fileMsg.fileName).name
                                    val extension = filename.substringAfterLast(".", "")
                                    val name = filename.substringBeforeLast(".", filename)

                                    val s = fileMsg.downloadStatus
                                    // For status 6 the local dataPath is copied into
                                    // Downloads/sakura. Any other status asks the SDK for a URL
                                    // and leaves the work to FileDownloadCallback.
                                    if (s == 6) {//已经下载过
                                        val targetDir = PathUtils.getExternalDownloadsPath()
                                        val saveFile = File(targetDir, "sakura")
                                        FileUtils.createOrExistsDir(saveFile)
                                        val targetFile = File(saveFile, filename)
                                        val targetName = targetFile.absolutePath
                                        // The canonical check requires the resolved target to sit
                                        // directly inside the sakura folder. A name such as ".."
                                        // resolves to a different folder and ends in the failure
                                        // toast.
                                        if (targetFile.canonicalFile.parentFile == saveFile.canonicalFile &&
                                            FileUtils.copy(path, targetName)
                                        ) {
                                            ToastUtils.showShort("已保存到：$targetName")
                                            //刷新媒体库，使得在其他app可以看到文件
                                            FileUtils.notifySystemToScan(targetName)
                                        } else {
                                            ToastUtils.showShort("文件保存失败!")
                                        }
                                    } else {
                                        fileMsg.getUrl(FileDownloadCallback(message, name, extension, activity))
                                    }
                                }
                            } else if (message is ImageMessageBean) {
                                val imgMessage = message
                                var path = imgMessage.dataPath
                                // The millisecond timestamp gives each saved image its own name,
                                // so repeated saves do not overwrite each other.
                                val filename = "sakura" + System.currentTimeMillis()
                                val fileName = "$filename.jpg"

                                // When there is no local path, the first entry of the image list
                                // is downloaded through ResourceDownloadService. An empty list or
                                // a null URL ends the action silently.
                                if (path == null || path.isEmpty()) {
                                    val imageBeanList = imgMessage.imageBeanList
                                    if (imageBeanList.isEmpty()) return@kto
                                    val imageBean = imageBeanList[0]
                                    val url = imageBean.url ?: return@kto
                                    val service = Intent(activity, ResourceDownloadService::class.java)
                                    val uuid = imageBean.uuid
                                    // The fields are passed by position to DownloadInfo. The file
                                    // name is given without extension, and "jpg" is passed
                                    // separately.
                                    val downloadInfo = DownloadInfo("paper", uuid, filename, "jpg", url, "")
                                    service.action = "download"
                                    service.putExtra("downloadInfo", downloadInfo)
                                    ServiceUtils.startService(service)
                                } else {
                                    val targetDir = PathUtils.getExternalPicturesPath()
                                    val saveFile = File(targetDir, "sakura")
                                    FileUtils.createOrExistsDir(saveFile)
                                    val targetName = File(saveFile, fileName).absolutePath
                                    // The original image path is used when it is not empty;
                                    // otherwise dataPath is copied.
                                    val originImagePath = TUIChatUtils.getOriginImagePath(message)
                                    if (!originImagePath.isNullOrEmpty()) path = originImagePath
                                    LogUtils.d("path:$path")
                                    if (FileUtils.copy(path, targetName)) {
                                        ToastUtils.showShort("已保存到：$targetName")
                                        //刷新媒体库，使得在其他app可以看到文件
                                        FileUtils.notifySystemToScan(targetName)
                                    } else {
                                        ToastUtils.showShort("文件保存失败!")
                                    }
                                }
                            } else if (message is VideoMessageBean) {
                                val vidMessage = message
                                val path = vidMessage.videoPath
                                val filename = "sakura" + System.currentTimeMillis()
                                // With no local video file, the SDK is asked for a URL and
                                // VideoDownloadCallback handles saving under the generated name
                                // with "mp4".
                                if (path == null || path.isEmpty()) {
                                    vidMessage.getVideoUrl(VideoDownloadCallback(vidMessage, filename, "mp4", activity))
                                } else {
                                    val fileName = "$filename.mp4"
                                    val targetDir = PathUtils.getExternalMoviesPath()
                                    val saveFile = File(targetDir, "sakura")
                                    FileUtils.createOrExistsDir(saveFile)
                                    val targetName = File(saveFile, fileName).absolutePath
                                    LogUtils.d("path:$path")
                                    if (FileUtils.copy(path, targetName)) {
                                        ToastUtils.showShort("已保存到：$targetName")
                                        //刷新媒体库，使得在其他app可以看到文件
                                        FileUtils.notifySystemToScan(targetName)
                                    } else {
                                        ToastUtils.showShort("文件保存失败!")
                                    }
                                }
                            }
                        }
                    }
                }
                "6" -> {//引用消息
                    val previewBean = ChatMessageBuilder.buildReplyPreviewBean(message)
                    // Quote and reply build the same preview bean, but quote clears messageRootID
                    // while reply keeps whatever value the builder set.
                    previewBean.messageRootID = null
                    activity?.chatView?.inputLayout?.showReplyPreview(previewBean)
                }
                "7" -> {// 回复消息
                    val previewBean = ChatMessageBuilder.buildReplyPreviewBean(message)
                    activity?.chatView?.inputLayout?.showReplyPreview(previewBean)
                }
            }
            // The dismiss runs after every branch, including unknown ids and the asynchronous
            // save.
            dialog.dismiss()
        }

        /**
         * 删除消息的回调
         */
        private class DeleteMessageCallback(private val activity: BaseConversationActivity?, private val message: TUIMessageBean) :
            V2TIMCallback {
            /**
             * The activity may already be gone when the SDK calls back. The safe calls and the
             * MessageAdapter type check then skip the removal.
             */
            override fun onSuccess() {
                val adapter = activity?.chatView?.messageLayout?.adapter
                if (adapter is MessageAdapter) {
                    // The position is looked up at callback time rather than menu time, because
                    // the list may have changed in between.
                    val position = adapter.getMessagePosition(message)
                    adapter.removeItem(position)
                }
            }

            /**
             * Errors are ignored, so the message stays in the list.
             */
            override fun onError(code: Int, desc: String?) {}
        }
    }

    /**
     * 显示消息操作的菜单
     */
    fun showMessageMenu(message: TUIMessageBean, isChatTencentTeamMsg: Boolean) {
        /**
         * 消息操作菜单，对于不同消息类型、不同消息状态，显示的菜单元素不同，
         * 0：复制
         * 1：删除
         * 2：举报
         * 3：撤回
         * 5：保存文件
         * 6：引用
         * 7：回复
         */
        val messages = mutableListOf<Map<String, String>>()

        // Types 3, 5 and 6 (the file, image and video types named in the comment below) get Save
        // instead of Copy. Every other type gets Copy, even when it has no text.
        val msgType: Int = message.msgType
        // For this kind of conversation the menu offers only Delete and Report. Copy, Save, Quote
        // and Reply are not offered, but Recall can still be added below.
        if (isChatTencentTeamMsg) {
            messages.add(mapOf("id" to "1", "content" to "删除消息"))
            messages.add(mapOf("id" to "2", "content" to "举报"))
        } else {
            // 6、3、5 分别为文件、图片、视频消息
            if (msgType != 6 && msgType != 3 && msgType != 5)
                messages.add(mapOf("id" to "0", "content" to "复制消息"))
            messages.add(mapOf("id" to "1", "content" to "删除消息"))
            if (msgType == 3 || msgType == 5 || msgType == 6) {
                messages.add(mapOf("id" to "5", "content" to "保存文件"))
            }
            messages.add(mapOf("id" to "6", "content" to "引用消息"))
            messages.add(mapOf("id" to "7", "content" to "回复消息"))
            messages.add(mapOf("id" to "2", "content" to "举报"))
        }

        // 消息发送之后，30秒以内的才允许撤回
        val date = Date()
        // This compares seconds, so messageTime must be in seconds too. For example, a message
        // sent at 1000 shows Recall at 1029 (difference 29) but not at 1030 (difference 30). Only
        // the user's own messages qualify.
        val timestamp = date.time / 1000L
        if (timestamp - message.messageTime < 30 && message.isSelf) {
            messages.add(mapOf("id" to "3", "content" to "撤回"))
        }

        // 消息菜单弹窗
        val builder = GroupMessageDialog.Builder(this)
        builder.messages = messages
        // The dialog is created before the listener is attached, because the listener needs the
        // dialog in order to dismiss it.
        val dialog = builder.create()
        // 1 为文本消息
        builder.callback = MessageMenuListener(if (message.msgType == 1) {
            // Only type 1 messages pass their text element's text; every other type passes "",
            // which the copy action treats as not copyable.
            message.v2TIMMessage.textElem.text
        } else {
            ""
        }, message, this, dialog)

        // Showing a dialog on a destroyed or finishing activity can fail, so in that case the menu
        // is simply not shown.
        if (!this.isDestroyed && !this.isFinishing) {
            dialog.show()
            // 修改菜单宽度
            try {
                val attributes = dialog.window?.attributes
                // The width is set after show() and is in pixels. Any exception from the window is
                // caught and printed, so the dialog stays open at its default width.
                attributes?.width = 400
                dialog.window?.attributes = attributes
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    //endregion

}
