/*
 * Builds the flat string map of device, app, locale and time fields sent with payment requests.
 * The no-argument entry point first reports device info and resets AbilityUtil. It then delegates
 * to the order-aware overload, which adds the order's trace id and any host-supplied extra
 * parameters on top of the base fields from buildBaseParams. Values come from the shared
 * PaymentContext configuration and Android system properties, and caught exceptions never stop a
 * map from being returned.
 */
package com.bytedance.pipo.iap.common.ability.util

import android.content.res.Resources
import android.os.Build
import com.bytedance.pipo.iap.common.ability.AbilityHub
import com.bytedance.pipo.iap.common.ability.model.OrderData
import com.bytedance.pipo.payment.common.lib.support.PaymentContext
import java.util.TimeZone

class CommonParams {
    companion object {
        /**
         * A call with no arguments resolves to this overload rather than the default-argument one,
         * so only this path runs the device report and the reset.
         */
        @JvmStatic
        fun getCommonParams(): Map<String, String> {
            reportDeviceInfo()
            AbilityUtil.instance.reset()

            return getCommonParams(null)
        }

        @JvmStatic
        fun getCommonParams(data: OrderData? = null): Map<String, String> {
            val paramMap: MutableMap<String, String> = HashMap()
            paramMap.putAll(buildBaseParams())

            // Later puts overwrite earlier ones: trace_id and then the provider's params replace
            // any base key of the same name, so a provider returning "did" wins over the
            // configured one.
            data?.let {
                paramMap["trace_id"] = it.traceId
            }

            PaymentContext.instance.services.config.extraParamsProvider?.let {
                it.getParams()?.let { params -> paramMap.putAll(params) }
            }
            return paramMap
        }

        private fun buildBaseParams(): Map<String, String> {
            val paramMap: MutableMap<String, String> = HashMap()
            val config = PaymentContext.instance.services.config

            try {
                // Falls back from the configured device id to fallbackDid and then to an empty
                // string; if reading the config throws, did and iid may be missing from the map
                // instead of set to empty.
                paramMap["did"] = config.deviceIds?.deviceId ?: config.fallbackDid ?: ""
                paramMap["iid"] = config.deviceIds?.installId ?: config.fallbackIid ?: ""
            } catch (e: Exception) {
            }

            paramMap["app_version"] = config.appInfo.appVersion ?: ""
            paramMap["device_platform"] = "android"
            paramMap["device_type"] = Build.BRAND + " " + Build.MODEL
            paramMap["os_version"] = Build.VERSION.RELEASE

            // Locale lists exist from API 24 (N); older releases only expose the single locale
            // field, so the first list entry is used on newer ones.
            val locale =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Resources.getSystem().configuration.locales[0] else Resources.getSystem().configuration.locale
            paramMap["sys_language"] = locale.language
            paramMap["sys_region"] = locale.country
            paramMap["channel"] = config.appInfo.channel ?: ""
            paramMap["aid"] = config.appInfo.aid.toString()
            paramMap["timestamp"] = System.currentTimeMillis().toString()
            paramMap["timezone_name"] = TimeZone.getDefault().id
            paramMap["app_id"] = config.appInfo.aid.toString()
            paramMap["app_name"] = config.appInfo.appName

            try {
                paramMap["app_language"] = config.appInfo?.languageInfo?.code ?: ""
                paramMap["app_region"] = config.appInfo?.regionInfo?.code ?: ""
                paramMap["sdk_version"] = "2.5.1"
            } catch (e: Exception) {
            }

            paramMap["user_agent"] = getUserAgent()

            // envcode is only added when non-empty, so an empty environment code leaves the key
            // out of the map.
            val envCode = PaymentContext.instance.env.getEnvCode()
            if (envCode.isNotEmpty()) {
                paramMap["envcode"] = envCode
            }

            return paramMap
        }

        private fun getUserAgent(): String {
            var userAgent = ""
            try {
                userAgent = System.getProperty("http.agent") ?: ""
            } catch (e: Exception) {
            }
            return userAgent
        }

        private fun reportDeviceInfo() {
            try {
                val services = PaymentContext.instance.services

                val aid = services?.appInfo?.aid?.toString() ?: ""
                val did = PaymentContext.instance.services?.config?.deviceIds?.deviceId
                    ?: PaymentContext.instance.services.config?.fallbackDid ?: ""

                AbilityHub.instance.network.reportDeviceInfo(aid, did)
            } catch (e: Error) {
            }
        }
    }
}
