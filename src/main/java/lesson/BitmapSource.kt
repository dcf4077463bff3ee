/*
 * Saves the share bitmap as PNG when subscribed; subscribers receive the path and then completion,
 * or a single error.
 */
package lesson

import android.graphics.Bitmap
import app.export.StoragePaths
import com.blankj.utilcode.util.ImageUtils
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * 把分享图保存到 [StoragePaths.sharePromoCodePath]，保存后发出该路径
 */
class BitmapSource(private val bitmap: Bitmap?) : ObservableOnSubscribe<Any> {

    override fun subscribe(emitter: ObservableEmitter<Any>) {
        val path = StoragePaths.sharePromoCodePath
        // A null bitmap and a failed save both end in onError, so a path is emitted only after a
        // successful save.
        if (bitmap != null && ImageUtils.save(bitmap, path, Bitmap.CompressFormat.PNG)) {
            emitter.onNext(path)
            emitter.onComplete()
        } else {
            emitter.onError(IllegalStateException("分享图保存失败"))
        }
    }
}
