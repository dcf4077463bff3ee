package com.telriro.teacher.testing

import apiserver.ApiServer
import apiserver.ApiStore
import app.rx.ApiHosts
import cheung.aescheck.Check
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.junit.rules.ExternalResource
import java.util.UUID

/**
 * Runs the stand-in API server (stubs/api-server) for each test, with fresh data (the app's stored
 * values are emptied too), and points the
 * app's settings at it: the host ([ApiHosts.PROPERTY]) and a random signing key
 * ([Check.KEY_PROPERTY], one for the run). Requests run on the calling thread; their results still reach the
 * screens through the main looper, which the tests idle.
 */
class ApiServerRule : ExternalResource() {

    val server = ApiServer()

    val store: ApiStore get() = server.store

    override fun before() {
        ShadowMMKV.reset()
        // One key for the whole run: the app keeps the key it has read.
        if (System.getProperty(Check.KEY_PROPERTY) == null) {
            System.setProperty(Check.KEY_PROPERTY, UUID.randomUUID().toString().replace("-", "").take(16))
        }
        System.setProperty(ApiHosts.PROPERTY, server.start())
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    override fun after() {
        // The next test's app start must not find this test's session and check it against another server.
        ShadowMMKV.reset()
        // Screens are never destroyed here: a new default bus keeps them from hearing the next test's events.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        server.stop()
        RxJavaPlugins.reset()
    }
}
