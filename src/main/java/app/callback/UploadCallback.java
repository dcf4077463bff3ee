package app.callback;

import com.telriro.teacher.base.bean.UploadFileInfo;

import java.util.List;

/**
 * 上传流程 回调
 * <p>
 * Written in Java so that Kotlin implementations may declare the paths and the list nullable or
 * not, and the list mutable or not.
 */
public interface UploadCallback {

    /**
     * progress and size are Long, so they can exceed Int range.
     */
    void onProgress(int position, long progress, long size);

    void onUploadSuccess(String filePath, String fileUrl);

    void onFilesUploaded(List<UploadFileInfo> uploadFileInfoLists);

    void onFail();
}
