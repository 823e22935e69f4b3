/*
 * Implements SecurityService on top of PipoProtect and CryptTool, gated by secEnabled; dynamic
 * keys apply only when both flags are true. init configures and starts the protection library.
 * encrypt and decrypt wrap CryptTool with Android Base64 and report each attempt's outcome and
 * duration as an event. Library exceptions are swallowed everywhere, and crypto failures fall back
 * to returning the input unchanged. Every event passes through reportEvent, which adds common
 * fields.
 */
package com.bytedance.pipo.payment.common.lib.support.impl

import android.content.Context
import android.util.Base64
import com.bytedance.pipo.payment.common.lib.enums.RegionType
import com.bytedance.pipo.payment.common.lib.support.PaymentContext
import com.bytedance.pipo.payment.common.lib.support.service.SecurityService
import com.bytedance.pipo.sec.CryptTool
import com.bytedance.pipo.sec.PipoProtect
import com.bytedance.pipo.sec.UserConfig
import org.json.JSONObject
import java.nio.charset.StandardCharsets

class PipoSecurityServiceImpl(
    private val secEnabled: Boolean,
    private val secDynamicKeyEnabled: Boolean
) : SecurityService {

    /**
     * CRYPT_MODE values are what reportCrypt sends as crypt_mode, and CRYPT_TYPE values tag the
     * direction of each crypt event.
     */
    companion object {
        // Encryption Header Key
        const val ENCRYPT_VERSION_HEADER = "X-PIPO-Encrypt-Version" //加密版本
        const val ENCRYPT_KEY_HEADER = "X-PIPO-Encrypt-Key"

        const val SCENE_PREORDER = "preorder"
        const val SCENE_RECEIPT = "receipt"

        // Crypt Mode
        const val CRYPT_MODE_STATIC = "1"
        const val CRYPT_MODE_DYNAMIC = "2"

        // Crypt Type
        const val CRYPT_TYPE_ENCRYPT = "encrypt"
        const val CRYPT_TYPE_DECRYPT = "decrypt"

        const val SCENE_QUERY_BY_PRODUCT_ID = "query_transaction_by_product_id"
    }

    override fun isEnabled(): Boolean = secEnabled

    override fun isDynamicKeyEnabled(): Boolean = (secEnabled && secDynamicKeyEnabled)

    /**
     * Only SG and VA set a region; other regions keep the builder's default. setHost runs outside
     * the try, while device-info and init failures are swallowed. reportInit runs even when
     * disabled, so an init event is sent on every call.
     */
    override fun init(context: Context, appId: String, region: RegionType, did: String, iid: String, kmsHost: String?) {
        if (isEnabled()) {
            val builder = UserConfig.Builder(context, appId).apply {
                when (region) {
                    RegionType.SG -> setRegion(2)
                    RegionType.VA -> setRegion(3)
                    else -> {}
                }
                setEnableDynamicKey(isDynamicKeyEnabled())
            }
            if (!kmsHost.isNullOrEmpty()) PipoProtect.setHost(kmsHost)
            try {
                PipoProtect.setDeviceInfo(did, iid)
                PipoProtect.init(builder.build())
            } catch (e: Exception) {
            }
        }
        reportInit()
    }

    override fun reportRiskInfo(scene: String) {
        if (isEnabled()) {
            try {
                PipoProtect.reportRiskInfo(scene)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Returns an empty string when disabled or when the library throws.
     */
    override fun getPayEnv(): String {
        var env = ""
        if (isEnabled()) {
            try {
                env = PipoProtect.getPayEnv()
            } catch (e: Exception) {
            }
        }
        return env
    }

    /**
     * Disabled returns the raw text unchanged, and empty input returns an empty string without
     * reporting. Otherwise the UTF-8 bytes are encrypted and Base64-encoded; a null result or an
     * exception reports "0" with a reason and returns the plaintext.
     */
    override fun encrypt(rawData: String): String {
        var result: ByteArray?
        if (!isEnabled()) return rawData
        if (rawData.isEmpty()) return ""

        var failedReason = ""
        val cryptStart = System.currentTimeMillis()
        try {
            val toEncrypt = rawData.toByteArray()
            result = CryptTool.encrypt(toEncrypt)
            failedReason = result?.let { "" } ?: "crypt error"
        } catch (e: Exception) {
            result = null
            failedReason = e.message ?: "crypt error"
        }

        reportCrypt(
            result = result?.let { "1" } ?: "0",
            error = failedReason,
            duration = System.currentTimeMillis() - cryptStart,
            type = CRYPT_TYPE_ENCRYPT
        )

        return result?.let { encodeBase64(it) } ?: rawData
    }

    /**
     * Expects Base64 input; a malformed string throws inside the try, is reported as result "0",
     * and the original input is returned unchanged.
     */
    override fun decrypt(encryptedData: String): String {
        var result: ByteArray?
        if (!isEnabled()) return encryptedData
        if (encryptedData.isEmpty()) return ""

        var failedReason = ""
        val cryptStart = System.currentTimeMillis()
        try {
            val toDecrypt = Base64.decode(encryptedData, Base64.DEFAULT)
            result = CryptTool.decrypt(toDecrypt)
            failedReason = result?.let { "" } ?: "crypt error"
        } catch (e: Exception) {
            result = null
            failedReason = e.message ?: "crypt error"
        }

        reportCrypt(
            result = result?.let { "1" } ?: "0",
            error = failedReason,
            duration = System.currentTimeMillis() - cryptStart,
            type = CRYPT_TYPE_DECRYPT
        )

        // Kotlin's String(ByteArray) decodes as UTF-8, matching the toByteArray used in encrypt.
        return result?.let { String(it) } ?: encryptedData
    }

    /**
     * Not gated by isEnabled; a null kid or an exception yields an empty string.
     */
    override fun getKid(): String {
        var kid = ""
        try {
            kid = CryptTool.getKid() ?: ""
        } catch (e: Exception) {
        }
        return kid
    }

    /**
     * Base64.DEFAULT inserts line breaks in long output, and decrypt uses the same flag to read it
     * back.
     */
    private fun encodeBase64(data: ByteArray): String {
        return String(Base64.encode(data, Base64.DEFAULT), StandardCharsets.UTF_8)
    }

    // Log & Report
    private fun reportEvent(name: String, payload: JSONObject) {
        // The common fields overwrite any same-named keys already in the payload, and reporter
        // failures are swallowed.
        try {
            payload.apply {
                put("os", "android")
                put("trade_platform", "GP")
                put("sdk_version", "2.5.1")
                put("timestamp", System.currentTimeMillis())
            }
            PaymentContext.getInstance().getEventReporter().onEvent(name, payload)
        } catch (e: Exception) {
            //keep silent
        }
    }

    private fun reportInit() {
        val mEnablePIPOSecurity = "1"
        val mDisableCrypt = "0"
        val mEnableDynamicKeyCrypt = "2"

        val eventPayload = JSONObject()
        try {
            eventPayload.apply {
                put("enable_secsdk", if(secEnabled) mEnablePIPOSecurity else mDisableCrypt)
                // Example: secEnabled true and secDynamicKeyEnabled false give enable_secsdk "1"
                // and crypt_mode "1"; with both flags true, crypt_mode is "2", and with secEnabled
                // false both fields are "0".
                put("crypt_mode",
                    if(!secEnabled)
                        mDisableCrypt
                    else if (secDynamicKeyEnabled)
                        mEnableDynamicKeyCrypt
                    else
                        mEnablePIPOSecurity
                )
            }
        } catch (e: Exception) {
            //keep silent
        }

        reportEvent("pipo_iap_secsdk_init", eventPayload)
    }

    private fun reportCrypt(result: String, error: String, duration: Long, type: String) {
        val eventPayload = JSONObject()
        try {
            eventPayload.apply {
                put("result", result)
                put("error_msg", error)
                put("duration", duration)
                // Reads secDynamicKeyEnabled alone; callers only reach here after isEnabled
                // passes, so this matches isDynamicKeyEnabled.
                put("crypt_mode", if (secDynamicKeyEnabled) CRYPT_MODE_DYNAMIC else CRYPT_MODE_STATIC)
                put("crypt_type", type)
            }
        } catch (e: Exception) {
            //keep silent
        }

        reportEvent("pipo_iap_secsdk_crypt_end", eventPayload)
    }
}
