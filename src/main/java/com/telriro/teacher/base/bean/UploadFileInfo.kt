/*
 * Mutable, nullable record of an uploaded file: a local name and path, plus a remote URL, cosPath
 * and access URL. The three constructors fill no fields, just the local pair, or all five.
 * toString prints each field in quotes and shows unset fields as null.
 */
package com.telriro.teacher.base.bean

class UploadFileInfo {
    var fileName: String? = null
    var filePath: String? = null
    var fileUrl: String? = null
    var cosPath: String? = null
    var accessUrl: String? = null
    override fun toString(): String {
        return "UploadFileInfo{" +
                "fileName='" + fileName + '\'' +
                ", filePath='" + filePath + '\'' +
                ", fileUrl='" + fileUrl + '\'' +
                ", cosPath='" + cosPath + '\'' +
                ", accessUrl='" + accessUrl + '\'' +
                '}'
    }

    constructor()
    constructor(fileName: String?, filePath: String?) {
        this.fileName = fileName
        this.filePath = filePath
    }

    constructor(fileName: String?, filePath: String?, fileUrl: String?, cosPath: String?, accessUrl: String?) {
        this.fileName = fileName
        this.filePath = filePath
        this.fileUrl = fileUrl
        this.cosPath = cosPath
        this.accessUrl = accessUrl
    }
}
