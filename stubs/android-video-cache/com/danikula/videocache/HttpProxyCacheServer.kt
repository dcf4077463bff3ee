// Stand-in for danikula AndroidVideoCache (com.danikula:videocache, not served): the video cache
// server with its Builder, holding where and how much it caches. Only the builder calls the app
// makes are here; the app never asks it for a proxy URL.
package com.danikula.videocache

import android.content.Context
import java.io.File

/**
 * Video cache configured by [Builder]: [cacheRoot] is the folder the cache lives in and
 * [maxCacheSize] its limit in bytes.
 */
class HttpProxyCacheServer private constructor(
    val cacheRoot: File,
    val maxCacheSize: Long
) {

    /**
     * Collects the cache settings. Without [cacheDirectory] the cache goes to the app's cache
     * folder ("video-cache"); without [maxCacheSize] the limit is 512 MB.
     */
    class Builder(context: Context) {
        private var cacheRoot: File = File(context.applicationContext.cacheDir, "video-cache")
        private var maxCacheSize: Long = 512L * 1024 * 1024

        /** Sets the folder the cache is kept in. */
        fun cacheDirectory(file: File): Builder {
            cacheRoot = file
            return this
        }

        /** Sets the largest number of bytes the cache may hold. */
        fun maxCacheSize(maxSize: Long): Builder {
            maxCacheSize = maxSize
            return this
        }

        /** Makes the cache folder if needed and returns the configured server. */
        fun build(): HttpProxyCacheServer {
            cacheRoot.mkdirs()
            return HttpProxyCacheServer(cacheRoot, maxCacheSize)
        }
    }
}
