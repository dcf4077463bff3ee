// Stand-in for lzy ImagePicker (com.lzy.imagepicker): one image of the picker, as returned in the
// result extra "extra_result_items".
package com.lzy.imagepicker.bean

import android.net.Uri
import java.io.Serializable

/**
 * An image file at [path]; [uri] is its MediaStore content URI when it came from there (not kept
 * when the item travels in an Intent).
 */
class ImageItem(
    var path: String,
    @Transient var uri: Uri? = null
) : Serializable
