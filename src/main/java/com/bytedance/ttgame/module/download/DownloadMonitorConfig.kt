/*
 * Supplies app, device and region values to the download monitor, built from the Context and
 * SdkConfig given at construction and from the main internal service. Each value is read fresh on
 * every call. When its source is missing, a getter returns an empty string, 0 or null instead of
 * throwing.
 */
package com.bytedance.ttgame.module.download

import android.content.Context

import com.bytedance.ttgame.core.SdkConfig
import com.bytedance.ttgame.framework.module.util.isI18nFlavor
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.sdk.module.utils.AppInfoUtil
import com.bytedance.ttgame.sdk.module.utils.I18nUtils
import com.ss.android.socialbase.monitor.c

class DownloadMonitorConfig(
        private val appContext: Context?,
        private val sdkConfig: SdkConfig?
) : c {

    override fun getUpdateVersionCode(): Long {
        return appContext?.let {
            AppInfoUtil.getAppVersionCode(it)
        } ?: 0
    }

    override fun getDeviceId(): String {
        return ModuleManager.getService(IMainInternalService::class.java)?.deviceId ?: ""
    }

    override fun getAid(): String {
        return sdkConfig?.appId ?: ""
    }

    override fun getContext(): Context? {
        return appContext
    }

    override fun getAppVersionName(): String {
        return if (appContext != null) {
            AppInfoUtil.getAppVersionName(appContext)
        } else {
            ""
        }
    }

    override fun getPackageName(): String {
        return sdkConfig?.packageName ?: ""
    }

    override fun getMonitorHosts(): Array<String>? {
        // An i18n build whose region check reports America gets only AMERICA_DOMAIN, and any other
        // i18n build gets SINGAPORE_DOMAIN. A build that is not i18n gets null, not an empty
        // array.
        if (isI18nFlavor()) {
            return if (I18nUtils.isAmerica()) {
                arrayOf(DownloadService.AMERICA_DOMAIN)
            } else {
                arrayOf(DownloadService.SINGAPORE_DOMAIN)
            }
        }
        return null
    }

    override fun getChannel(): String {
        // A fixed value, so it does not depend on the context or the config.
        return "GSDK"
    }

}
