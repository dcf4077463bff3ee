package utils

/** File upload, [upload.FileUploadHelper]. */
typealias FileUploadHelper = upload.FileUploadHelper
