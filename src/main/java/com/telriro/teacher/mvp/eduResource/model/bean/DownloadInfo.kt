/*
 * Describes a downloadable file by type, id, name, suffix, path and MD5, and implements Parcelable
 * so it can be passed through Intents and Bundles. The parcel is read back by position, so
 * writeToParcel and createFromParcel must keep the same six-field order.
 */
package com.telriro.teacher.mvp.eduResource.model.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 下载信息类
 * fileType： 文件类型
 * fileId： 文件id
 * fileName： 文件名
 */
data class DownloadInfo(
    var fileType: String = "",
    var fileId: String = "",
    var fileName: String = "",
    var fileSuffix: String = "",
    var filePath: String = "",
    var fileMd5: String = ""
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<DownloadInfo> {
        override fun createFromParcel(parcel: Parcel): DownloadInfo {
            // Reads the six strings in the same order writeToParcel writes them.
            return DownloadInfo(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }


        override fun newArray(size: Int): Array<DownloadInfo?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            writeString(fileType)
            writeString(fileId)
            writeString(fileName)
            writeString(fileSuffix)
            writeString(filePath)
            writeString(fileMd5)
        }
    }
}
