package lesson

import android.graphics.Bitmap
import app.export.StoragePaths
import com.blankj.utilcode.util.ImageUtils
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * 把推广优惠码的卡片图片存到 StoragePaths.sharePromoCodePath，发出该路径后结束。
 */
class BitmapSource(private val bitmap: Bitmap) : ObservableOnSubscribe<String> {

    override fun subscribe(emitter: ObservableEmitter<String>) {
        val path = StoragePaths.sharePromoCodePath
        if (ImageUtils.save(bitmap, path, Bitmap.CompressFormat.PNG)) {
            emitter.onNext(path)
            emitter.onComplete()
        } else {
            emitter.onError(IllegalStateException("save $path"))
        }
    }
}
