/*
 * Parcelable holder for an update's version, type, content, path and md5, so it can be passed
 * between components in a Parcel.
 */
package com.telriro.teacher.base.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * Version update object
 */
data class AppUpdateInfo(
    var version: Int,
    var type: Int,
    var content: String?,
    var path: String?,
    var md5: String?
) : Parcelable {
    /**
     * The fields are read in the same order writeToParcel writes them: two ints followed by three
     * strings. Changing one order without the other would shift the values into the wrong fields.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readInt(),
        source.readString(),
        source.readString(),
        source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(version)
        writeInt(type)
        writeString(content)
        writeString(path)
        writeString(md5)

    }

    override fun describeContents(): Int {

        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AppUpdateInfo> = object : Parcelable.Creator<AppUpdateInfo> {
            override fun createFromParcel(source: Parcel): AppUpdateInfo {
                return AppUpdateInfo(source)
            }

            override fun newArray(size: Int): Array<AppUpdateInfo?> {
                return arrayOfNulls(size)
            }
        }

        const val SAVE_KEY = "updateInfo"
    }
}
