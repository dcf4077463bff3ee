package apiserver

import java.security.MessageDigest

/**
 * Teaching resources and courses: resource types, the files of a type or of a folder (with its subfolders,
 * filtered by type and file name), the organisation's courses and a course's videos. An unknown or expired
 * token gives "0003". The files themselves are served from [ApiStore.media] by path.
 */
object EduEndpoints {

    fun register(server: ApiServer) {
        val store = server.store

        server.register("orzTeacher/selectOrzFileTypes") { request ->
            if (store.accountOf(request["token"]?.toString()) == null) {
                Reply.fail("0003", "登录已过期，请重新登录")
            } else {
                Reply.ok(store.resourceTypes.map { mapOf("id" to it.id, "name" to it.name, "icon" to it.icon) })
            }
        }

        server.register("orzTeacher/teacherSelectOrzFiles") { request ->
            if (store.accountOf(request["token"]?.toString()) == null) {
                Reply.fail("0003", "登录已过期，请重新登录")
            } else {
                val folderId = request["folderId"]?.toString()
                val fileType = request["fileType"]?.toString().orEmpty()
                val fileName = request["fileName"]?.toString().orEmpty()
                // A folder lists its subfolders (unless a file name is searched for) and then its files.
                val folders = if (folderId == null || fileName.isNotEmpty()) listOf() else
                    store.resourceFolders.filter { it.parentId == folderId }.map { folder(store, it) }
                val files = store.resourceFiles.filter {
                    (folderId == null || it.folderId == folderId) && (fileType.isEmpty() || it.type == fileType) &&
                        "${it.name}.${it.suffix}".contains(fileName)
                }.map { file(store, it) }
                Reply.ok(folders + files)
            }
        }

        server.register("orzCourse/selectCourses") { request ->
            if (store.accountOf(request["token"]?.toString()) == null) {
                Reply.fail("0003", "登录已过期，请重新登录")
            } else {
                Reply.ok(store.courses.map {
                    mapOf(
                        "courseId" to it.id, "courseName" to it.name, "courseDesc" to it.desc,
                        "coverPath" to it.coverPath, "videoCount" to it.videos.size,
                    )
                })
            }
        }

        server.register("orzCourse/selectCourseVideos") { request ->
            val course = store.courses.find { it.id == request["courseId"]?.toString() }
            when {
                store.accountOf(request["token"]?.toString()) == null -> Reply.fail("0003", "登录已过期，请重新登录")
                course == null -> Reply.fail("0001", "课程不存在")
                else -> Reply.ok(course.videos.map {
                    mapOf("videoId" to it.id, "videoName" to it.name, "videoDesc" to it.desc, "videoPath" to it.path)
                })
            }
        }
    }

    private fun folder(store: ApiStore, folder: ApiStore.ResourceFolder): Map<String, Any?> = mapOf(
        "folderId" to folder.id,
        "folderName" to folder.name,
        "fileCount" to (store.resourceFolders.count { it.parentId == folder.id } +
            store.resourceFiles.count { it.folderId == folder.id }).toString(),
        "createTime" to folder.createTime,
    )

    private fun file(store: ApiStore, file: ApiStore.ResourceFile): Map<String, Any?> = mapOf(
        "fileId" to file.id,
        "fileName" to file.name,
        "fileSuffix" to file.suffix,
        "fileSize" to (store.media[file.path]?.size ?: 0),
        "filePath" to file.path,
        "fileMd5" to (store.media[file.path]?.let { md5(it) } ?: ""),
        "fileModel" to file.model,
        "remark" to file.remark,
        "createTime" to file.createTime,
    )

    private fun md5(content: ByteArray): String =
        MessageDigest.getInstance("MD5").digest(content).joinToString("") { "%02x".format(it) }
}
