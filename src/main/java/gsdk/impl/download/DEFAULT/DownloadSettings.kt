/*
 * One shared JSONObject that callers read through settings. update overwrites matching keys and
 * never removes any, so keys absent from the new settings keep their old values.
 */
package gsdk.impl.download.DEFAULT

import org.json.JSONObject

/**
 * Desc: 下载引擎的全局配置。settings 是下载引擎读取的同一个对象，远端配置更新时原地合并。
 */
class DownloadSettings private constructor() {

    val settings = JSONObject()

    /**
     * Copies every key of the new settings into the live object, replacing the old values.
     */
    fun update(newSettings: JSONObject) {
        for (key in newSettings.keys()) {
            settings.put(key, newSettings.opt(key))
        }
    }

    companion object {
        private val instance = DownloadSettings()

        @JvmStatic
        fun getInstance(): DownloadSettings = instance
    }
}
