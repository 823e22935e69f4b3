/*
 * Wires a compression module into the app and reports its load timings to a monitor. init runs its
 * setup once: it builds a MonitorCallback from the config and hands it, with the Application, to
 * c.a(). doSoLoad then loads the fixed module name once, but only after init has run. isSoDecoded
 * and getSoDecompressDir read state back without checking either flag. Every public method is
 * wrapped in onApiEnter and onApiExit calls on moduleApiMonitor, using the same identifying
 * strings.
 */
package com.bytedance.ttgame.module.compress

import android.app.Application
import android.os.SystemClock
import android.util.Log
import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor
import com.bytedance.ttgame.module.compress.api.CompressConfig
import com.bytedance.ttgame.module.compress.api.ICompressService
import com.bytedance.zoin.c
import com.bytedance.zoin.d
import com.bytedance.zoin.lib.b
import com.bytedance.zoin.model.AbstractModule
import com.bytedance.zoin.utils.l
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

class CompressService : ICompressService {
    companion object {
        const val TAG = "CompressService"
        const val DEFAULT_MODULE_NAME = "gsdk_zoin_compress"
    }

    /**
     * Flips to true on the first init call, so later init calls skip setup; doSoLoad does nothing
     * while this is false.
     */
    private val init = AtomicBoolean(false)
    /**
     * Set by the first doSoLoad call that finds init done. It is set before the load attempt, so a
     * later call does not run the load again even if that attempt threw.
     */
    private val loaded = AtomicBoolean(false)
    @JvmField
    val moduleApiMonitor = ModuleApiMonitor()

    override fun init(app: Application, config: CompressConfig) {
        moduleApiMonitor.onApiEnter(
            "quality:impl:compress",
            "com.bytedance.ttgame.module.compress.api.ICompressService",
            "com.bytedance.ttgame.module.compress.CompressService",
            "init",
            arrayOf("android.app.Application", "com.bytedance.ttgame.module.compress.api.CompressConfig"),
            "void"
        )
        // compareAndSet lets only one caller, even across threads, run the setup; a later init
        // with a different config is ignored.
        if (init.compareAndSet(false, true)) {
            val monitorCallback = MonitorCallback(config)
            monitorCallback.a(config.preferences)
            if (config.executor != null) {
                monitorCallback.a(config.executor)
            }
            c.a().a(app, monitorCallback)
            Log.d(TAG, "initialized")
        }
        moduleApiMonitor.onApiExit(
            "quality:impl:compress",
            "com.bytedance.ttgame.module.compress.api.ICompressService",
            "com.bytedance.ttgame.module.compress.CompressService",
            "init",
            arrayOf("android.app.Application", "com.bytedance.ttgame.module.compress.api.CompressConfig"),
            "void"
        )
    }

    override fun doSoLoad() {
        moduleApiMonitor.onApiEnter(
            "quality:impl:compress",
            "com.bytedance.ttgame.module.compress.api.ICompressService",
            "com.bytedance.ttgame.module.compress.CompressService",
            "doSoLoad",
            arrayOf(),
            "void"
        )
        // The init check comes first, so when init is false loaded stays false and a call made
        // after init can still load.
        if (init.get() && loaded.compareAndSet(false, true)) {
            val start = SystemClock.uptimeMillis()
            val module: AbstractModule = b(DEFAULT_MODULE_NAME, false)
            // A RuntimeException from either call is logged as a warning and swallowed, so
            // doSoLoad returns normally and the cost is still logged.
            try {
                c.a().a(module)
                c.a().a(DEFAULT_MODULE_NAME, false)
            } catch (e: RuntimeException) {
                Log.w(TAG, "internal warning ${e.message}")
            }
            // Cost is in uptime milliseconds and covers module creation and both calls; for
            // example, start 1000 and end 1045 logs cost 45.
            Log.d(TAG, "doLoad, $DEFAULT_MODULE_NAME, cost ${SystemClock.uptimeMillis() - start}")
        }
        moduleApiMonitor.onApiExit(
            "quality:impl:compress",
            "com.bytedance.ttgame.module.compress.api.ICompressService",
            "com.bytedance.ttgame.module.compress.CompressService",
            "doSoLoad",
            arrayOf(),
            "void"
        )
    }

    override fun getSoDecompressDir(): File {
        moduleApiMonitor.onApiEnter(
            "quality:impl:compress",
            "com.bytedance.ttgame.module.compress.api.ICompressService",
            "com.bytedance.ttgame.module.compress.CompressService",
            "getSoDecompressDir",
            arrayOf(),
            "java.io.File"
        )
        val soDecodePath = l.b()
        // The exit record sits inside apply, so it is written after the File is built and just
        // before it is returned.
        return File(soDecodePath.path).apply {
            moduleApiMonitor.onApiExit(
                "quality:impl:compress",
                "com.bytedance.ttgame.module.compress.api.ICompressService",
                "com.bytedance.ttgame.module.compress.CompressService",
                "getSoDecompressDir",
                arrayOf(),
                "java.io.File"
            )
        }
    }

    override fun isSoDecoded(): Boolean {
        moduleApiMonitor.onApiEnter(
            "quality:impl:compress",
            "com.bytedance.ttgame.module.compress.api.ICompressService",
            "com.bytedance.ttgame.module.compress.CompressService",
            "isSoDecoded",
            arrayOf(),
            "boolean"
        )
        // A null result from b() yields false, so an unknown module reads as not decoded.
        val decoded = c.a().b(DEFAULT_MODULE_NAME)?.let {
            it.isDecoded
        } ?: false
        moduleApiMonitor.onApiExit(
            "quality:impl:compress",
            "com.bytedance.ttgame.module.compress.api.ICompressService",
            "com.bytedance.ttgame.module.compress.CompressService",
            "isSoDecoded",
            arrayOf(),
            "boolean"
        )
        return decoded
    }

    /**
     * Turns callback events into monitorEvent calls, moving duration fields out of the rest of the
     * data.
     */
    class MonitorCallback(private val config: CompressConfig) : d() {
        /**
         * super.a runs first, so the base behaviour still happens when data or config.monitor is
         * null and nothing is reported.
         */
        override fun a(code: Int, data: Map<String, *>?, source: String?) {
            super.a(code, data, source)
            if (data == null) {
                return
            }
            val monitor = config.monitor ?: return
            try {
                // Each of the five keys below is moved from metaJson into dimensionJson.
                // JSONObject.get throws JSONException for a missing key, and the catch just skips
                // that key. For data {duration: 12, lib_init_duration: 3, name: "x"}, metaJson
                // ends as {name: "x"} and dimensionJson as {lib_init_duration: 3, duration: 12}.
                val metaJson = JSONObject(data)
                val dimensionJson = JSONObject()
                try {
                    dimensionJson.put("lib_decode_duration", metaJson.get("lib_decode_duration"))
                    metaJson.remove("lib_decode_duration")
                } catch (e: JSONException) {
                }
                try {
                    dimensionJson.put("lib_install_duration", metaJson.get("lib_install_duration"))
                    metaJson.remove("lib_install_duration")
                } catch (e: JSONException) {
                }
                try {
                    dimensionJson.put("lib_init_duration", metaJson.get("lib_init_duration"))
                    metaJson.remove("lib_init_duration")
                } catch (e: JSONException) {
                }
                try {
                    dimensionJson.put("lib_lock_duration", metaJson.get("lib_lock_duration"))
                    metaJson.remove("lib_lock_duration")
                } catch (e: JSONException) {
                }
                try {
                    dimensionJson.put("duration", metaJson.get("duration"))
                    metaJson.remove("duration")
                } catch (e: JSONException) {
                }
                // Any failure while building or sending the event is swallowed by the outer catch,
                // so the callback never throws to its caller.
                monitor.monitorEvent("mgame_quality_compress", metaJson, dimensionJson, null)
            } catch (e: Throwable) {
            }
        }
    }
}
