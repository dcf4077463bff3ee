/*
 * Builds and holds the one ApiService instance. The first access to service creates an AppFactory,
 * whose lazy Retrofit pulls in a lazy OkHttpClient. That client in turn pulls in the logging
 * interceptor and a disk cache in the app's cache directory, and later accesses reuse the same
 * instance.
 */
package app.rx

import app.export.PreferenceValue

import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.telriro.teacher.base.MyApplication

import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import java.io.File
import java.util.concurrent.TimeUnit

import kotlin.LazyThreadSafetyMode

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object ApiServiceHolder {

    var token by PreferenceValue("token","")

    /**
     * SYNCHRONIZED makes concurrent first calls build only one Retrofit. A second AppFactory would
     * open another Cache on the same directory.
     */
    val service: ApiService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        val retrofit = AppFactory().retrofit
        retrofit.create(ApiService::class.java)
    }

    class AppFactory {
        val retrofit: Retrofit by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            // Converter factories are tried in order, so ResponseConverterFactory gets the first
            // claim on RequestParams, ahead of Scalars and Gson.
            Retrofit.Builder()
                .baseUrl("https://app-api.example/api/")
                .client(client)
                .addConverterFactory(ResponseConverterFactory())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(Gson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        }

        private val client: OkHttpClient by lazy {
            val builder = OkHttpClient.Builder()
            // Application interceptors run in the order they are added, so the logger sees each
            // request after ApiHosts.interceptor has handled it.
            builder.addInterceptor(ApiHosts.interceptor)
            builder.addInterceptor(loggingInterceptor)
            builder.cache(cache)
            builder.connectTimeout(15L, TimeUnit.SECONDS)
            builder.readTimeout(30L, TimeUnit.SECONDS)
            builder.writeTimeout(30L, TimeUnit.SECONDS)
            builder.build()
        }

        private val loggingInterceptor: HttpLoggingInterceptor by lazy {
            val loggingInterceptor = HttpLoggingInterceptor { message -> Logger.t("OkHttp").d(message) }
            // log level
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
            return@lazy loggingInterceptor
        }

        private val cache by lazy {
            // 50L * 1024 * 1024 is 52,428,800 bytes (50 MiB), stored under cacheDir/cache.
            Cache(File(MyApplication.getAppContext().cacheDir,"cache"), 50L * 1024 * 1024)
        }
    }
}
