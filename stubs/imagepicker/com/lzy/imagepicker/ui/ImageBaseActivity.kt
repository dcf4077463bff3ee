// Stand-in for lzy ImagePicker (com.lzy.imagepicker): the base of the picker's screens.
package com.lzy.imagepicker.ui

import android.app.Activity
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.core.content.ContextCompat

/**
 * Permission check and toast shared by the picker's screens.
 */
open class ImageBaseActivity : Activity() {

    /** Returns whether [permission] is granted to the app. */
    fun checkPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

    /** Shows [text] in a short toast. */
    fun showToast(text: String) {
        Toast.makeText(applicationContext, text, Toast.LENGTH_SHORT).show()
    }
}
