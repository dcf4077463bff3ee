package media;

import android.net.Uri;

import java.io.File;

/**
 * 选取的文件（Uri）对应的本地文件
 * <p>
 * Written in Java so that callers may treat the file as nullable or not.
 */
public final class UriUtils {

    private UriUtils() {
    }

    /** Uri 指向的文件；无法取得时为 null */
    public static File getFile(Uri uri) {
        return com.blankj.utilcode.util.UriUtils.uri2File(uri);
    }
}
