/*
 * Context, Activity and FragmentManager extensions for resource lookups, login checks, window
 * dimming, confirm dialogs, image picking and toasts. The resource lookups return fixed fallback
 * sizes when a lookup throws. The login check reads the stored token from an MMKV store and opens
 * the login screen when that token is empty. Both image pickers configure the shared picker
 * singleton and then start its grid activity. Fields that a call does not set keep their earlier
 * values. Results come back to the calling Activity's onActivityResult under the given request
 * code.
 */
package app.util2

import app.dialog6.showDoubleToast
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.res.ResourcesCompat
import app.dialog2.CommonDialog
import app.presenter2.GlideImageLoader
import com.blankj.utilcode.util.ToastUtils
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.view.CropImageView
import com.telriro.teacher.ui.login.activity.LoginActivity
import com.tencent.mmkv.MMKV
import com.lzy.imagepicker.ImagePicker as PickerConfig
import screen.ScreenUtils

/**
 * Passing a null theme resolves the color without any theme attributes.
 */
fun Context.getColorCompat(@ColorRes id: Int): Int =
    ResourcesCompat.getColor(resources, id, null)


fun Context.getDimenFloat(@DimenRes id: Int): Float {

    try {

        return resources.getDimension(id)
    } catch (e: Exception) {


        // Any lookup failure, such as a missing resource id, returns 15f instead of throwing.
        return 15f

    }
}

/** The plain-call form of [Context.getDimenPixelSize]. */
@JvmName("getDimenPixelSizeOf")
fun getDimenPixelSize(context: Context, @DimenRes dimenId: Int): Int = context.getDimenPixelSize(dimenId)

fun Context.getDimenPixelSize(@DimenRes id: Int): Int {

    try {

        return resources.getDimensionPixelSize(id)
    } catch (e: Exception) {

        // On failure it falls back to 10 dp converted with the system density, e.g. 30 px at
        // density 3.0 (10*3+0.5, truncated).
        return 10.dpToPx()
    }
}

/**
 * 未登录时跳转登录页
 */
fun Context.checkLogin(showToast: Boolean, requestCode: Int?): Boolean {

    // A missing key and a null decode both become an empty string, so only a stored non-empty
    // token counts as logged in.
    val token: String = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "") ?: ""

    if (TextUtils.isEmpty(token)) {

        if (showToast) {

            ToastUtils.showShort("")
        }
        // requestCode is passed to the login screen. The caller gets false so it can stop the
        // action that needed a login.
        LoginActivity.startLoginActivity(this, requestCode)
        return false
    }
    return true
}

/**
 * 登录过期，重新登录
 */
fun Context.reLogin(showToast: Boolean = true, requestCode: Int? = -1) {

    if (showToast) {

        ToastUtils.showShort("登录已过期，请重新登录!")
    }
    // Unlike checkLogin, this opens the login screen without checking the stored token. The
    // default request code is -1.
    LoginActivity.startLoginActivity(this, requestCode)
}

/** The plain-call form of [Context.setWindowAlpha]. */
@JvmName("setWindowAlphaOf")
fun setWindowAlpha(context: Context, alpha: Float) = context.setWindowAlpha(alpha)

/**
 * 设置窗口透明度
 */
fun Context.setWindowAlpha(alpha: Float) {

    // Only an Activity owns a window. Any other Context is ignored without error.
    if (this is Activity) {

        val activityWindow = window
        val attributes = activityWindow.attributes
        attributes.alpha = alpha
        // The attributes are assigned back to the window so that it applies the new alpha.
        activityWindow.attributes = attributes
    }
}

fun Context.showConfirmDialog(
    message: String?,
    negativeText: String?,
    positiveText: String?,
    positiveListener: DialogInterface.OnClickListener?,
    cancelable: Boolean = true,
    view: View? = null,
) {

    // The title is cleared. The negative button is wired only to dismiss, and only the positive
    // button runs caller code. positiveListener may be null.
    val builder = CommonDialog.Builder(this)
    builder.setTitle(null)
    builder.setMessage(message)
    builder.cancelable = cancelable
    builder.customView = view
    builder.negativeText = negativeText
    builder.negativeListener = DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
    builder.positiveText = positiveText
    builder.positiveListener = positiveListener
    builder.create().show()
}


/**
 * A confirmation dialog shown as a fragment under [tag]: [btnLeft] closes it, [btnRight] runs
 * [listener].
 */
fun androidx.fragment.app.FragmentManager.showConfirmDialog(
    tag: String?,
    content: String?,
    btnLeft: String?,
    btnRight: String?,
    listener: () -> Unit,
) {
    showDoubleToast(tag, content, btnLeft, btnRight, true, listener)
}


//Pickers
fun Activity.pickCircleImage(requestCode: Int) {
    // Sets up the shared picker to choose one image, with the camera offered, and to crop it
    // inside a circular frame.
    val imagePicker = PickerConfig.getInstance();
    imagePicker.imageLoader = GlideImageLoader();
    imagePicker.multiMode = false;
    imagePicker.showCamera = true;
    imagePicker.crop = true;
    imagePicker.saveRectangle = true;//显示矩形头像并开放拖拽
    imagePicker.mMaxChooseCount = 1
    imagePicker.style = CropImageView.Style.CIRCLE;//裁剪框的形状

    // The crop frame is square, with its side equal to the screen width in pixels. The saved file
    // is 500x500 pixels whatever the screen size.
    val focusSize = ScreenUtils.getScreenWidth()
    imagePicker.focusWidth = focusSize;//裁剪框的宽度。单位像素（圆形自动取宽高最小值）
    imagePicker.focusHeight = focusSize;//裁剪框的高度。单位像素（圆形自动取宽高最小值）
    imagePicker.outputX = 500;//保存文件的宽度。单位像素
    imagePicker.outputY = 500;//保存文件的高度。单位像素
    PickerConfig.getInstance().mMaxChooseCount = 1//图片选择
    val i = Intent(this, ImageGridActivity::class.java);
    startActivityForResult(i, requestCode);
}

fun Activity.pickImage(requestCode: Int, limit: Int) {

    // Sets up multi-select from the gallery, with no camera and no crop, capped at limit images.
    // The crop style and the focus and output sizes are not set here, so values left by
    // pickCircleImage stay on the singleton.
    val imagePicker = PickerConfig.getInstance();
    imagePicker.imageLoader = GlideImageLoader();
    imagePicker.multiMode = true;
    imagePicker.showCamera = false;
    imagePicker.crop = false;
    imagePicker.saveRectangle = true;//显示矩形头像并开放拖拽
    imagePicker.mMaxChooseCount = limit
    val intent = Intent(this, ImageGridActivity::class.java)

    startActivityForResult(intent, requestCode)
}

/** The plain-call form of [Activity.pickImage]. */
@JvmName("pickImageOf")
fun pickImage(activity: Activity, requestCode: Int, limit: Int) = activity.pickImage(requestCode, limit)

/** The plain-call form of [Context.showShortToast]. */
@JvmName("showShortToastOf")
fun showShortToast(context: Context, message: CharSequence) = context.showShortToast(message)

/**
 * Uses the platform Toast directly, unlike the ToastUtils-based helpers.
 */
fun Context.showShortToast(message: CharSequence) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

fun Context.showLongToast(message: CharSequence) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
}

/** The plain-call form of [Context.showLongToast]. */
@JvmName("showLongToastOf")
fun showLongToast(context: Context, message: CharSequence) = context.showLongToast(message)
