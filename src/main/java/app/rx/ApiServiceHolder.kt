package app.rx

import app.export.PreferenceValue

import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.telriro.teacher.base.MyApplication

import fb.c_2
import fb.t_2
import fb.x_2

import java.io.File
import java.lang.reflect.Proxy
import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlin.LazyThreadSafetyMode

import tc.k_2
import tc.n_2
import tc.o_2

import uc.g_2

object ApiServiceHolder {

    var token by PreferenceValue("token","")

    val service: ApiService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        val retrofit = AppFactory().retrofit
        val serviceClass = ApiService::class.java
        if (!serviceClass.isInterface) {
            throw IllegalArgumentException("API declarations must be interfaces.")
        }
        if (serviceClass.interfaces.isNotEmpty()) {
            throw IllegalArgumentException("API interfaces must not extend other interfaces.")
        }
        if (retrofit.f) {
            val platform = k_2.a
            for (method in serviceClass.declaredMethods) {
                if (!platform.d(method)) {
                    retrofit.b(method)
                }
            }
        }
        Proxy.newProxyInstance(serviceClass.classLoader, arrayOf<Class<*>>(serviceClass), n_2(retrofit, serviceClass)) as ApiService
    }

    class AppFactory {
        val retrofit: o_2 by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            val platform = k_2.a
            val converterFactories = ArrayList<Any>()
            val callAdapterFactories = ArrayList<Any>()
            converterFactories.add(tc.a_2())
            var baseUrl: t_2? = null
            try {
                val urlBuilder = t_2.a_2()
                urlBuilder.f(null, "https://app-api.example/api/")
                baseUrl = urlBuilder.c()
            } catch (e: IllegalArgumentException) {
                // a base URL that cannot be parsed is reported below
            }
            if (baseUrl == null) {
                throw IllegalArgumentException("Illegal URL: https://app-api.example/api/")
            }
            val pathSegments = baseUrl.f_3
            if ("" != pathSegments[pathSegments.size - 1]) {
                throw IllegalArgumentException("baseUrl must end in /: $baseUrl")
            }
            val httpClient = client
            converterFactories.add(ResponseConverterFactory())
            converterFactories.add(wc.k_2())
            converterFactories.add(vc.a_2(Gson()))
            callAdapterFactories.add(g_2(null, false))
            val callbackExecutor = platform.b()
            val adapterFactories = ArrayList<Any>(callAdapterFactories)
            adapterFactories.add(platform.a(callbackExecutor))
            o_2(httpClient, baseUrl, ArrayList<Any>(converterFactories), adapterFactories, callbackExecutor, false)
        }

        private val client: x_2 by lazy {
            val builder = x_2.b_2()
            builder.e.add(loggingInterceptor)
            builder.j = cache
            builder.k = null
            builder.b(15L, TimeUnit.SECONDS)
            builder.c(30L, TimeUnit.SECONDS)
            builder.d(30L, TimeUnit.SECONDS)
            x_2(builder)
        }

        private val loggingInterceptor: qb.a_2 by lazy {
            val loggingInterceptor = qb.a_2 { message -> Logger.t("OkHttp").d(message) }
            // log level
            loggingInterceptor.a = 4
            return@lazy loggingInterceptor
        }

        private val cache by lazy {
            c_2(File(MyApplication.getAppContext().cacheDir,"cache"), 50L * 1024 * 1024)
        }
    }
}
