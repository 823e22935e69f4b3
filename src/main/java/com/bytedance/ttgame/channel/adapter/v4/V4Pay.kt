/*
 * Connects the game SDK's payment calls to the pipo IAP service and to the game server's pay
 * endpoints. init must run first: it reads the rnRequest setting and configures and starts the IAP
 * service. queryProducts and pay send encrypted JSON bodies through a fresh Retrofit instance and
 * hand the replies to callback classes. Minor-limit reads and writes go through the dynamic module
 * when rnRequest is on, or straight to the server otherwise. The dynamic-module callbacks fall
 * back to the native path on failure. isPaying is shared state that blocks a second purchase while
 * one is running.
 */
package com.bytedance.ttgame.channel.adapter.v4

import android.app.Activity
import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.bytedance.pipo.iap.model.IapPaymentMethod
import com.bytedance.pipo.iap.solution.general.GeneralIapSolution
import com.bytedance.pipo.iap.solution.general.enums.IapVersion
import com.bytedance.pipo.payment.common.lib.configuration.IapConfiguration
import com.bytedance.pipo.payment.common.lib.configuration.PipoConfiguration
import com.bytedance.pipo.payment.common.lib.configuration.ServerConfiguration
import com.bytedance.pipo.payment.common.lib.enums.Region
import com.bytedance.pipo.payment.common.lib.model.AppConfig
import com.bytedance.pipo.service.manager.iap.QueryPurchaseReason
import com.bytedance.retrofit2.SsResponse
import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.channel.adapter.ChannelAdapterPay
import com.bytedance.ttgame.channelapi.IChannelCallback
import com.bytedance.ttgame.channelapi.IQueryPurchaseOrderCallback
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.event.IEventService
import com.bytedance.ttgame.main.internal.IGameSdkConfigService
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.main.internal.cache.ICacheService
import com.bytedance.ttgame.main.internal.log.IGLogService
import com.bytedance.ttgame.main.internal.net.IRetrofitService
import com.bytedance.ttgame.module.dynamic.api.IDynamicService
import com.bytedance.ttgame.module.loccom.api.ILocationCommonService
import com.bytedance.ttgame.module.pay.api.IPayService
import com.bytedance.ttgame.module.pay.api.PayConfig
import com.bytedance.ttgame.module.rn.api.IRNEngineService
import com.bytedance.ttgame.rocketapi.minors.IMinorsCallback
import com.bytedance.ttgame.rocketapi.pay.IPayCallback
import com.bytedance.ttgame.rocketapi.pay.QueryGoodsParams
import com.bytedance.ttgame.rocketapi.pay.RocketGoods
import com.bytedance.ttgame.rocketapi.pay.RocketPayInfo
import com.bytedance.ttgame.rocketapi.pay.RocketPayResult
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants
import com.bytedance.ttgame.sdk.module.location.model.Location
import com.bytedance.ttgame.sdk.module.utils.AppInfoUtil
import com.bytedance.ttgame.sdk.module.utils.I18nUtils
import com.google.gson.Gson
import gsdk.impl.pay.toutiao.PayApi
import gsdk.impl.pay.toutiao.PayEventTracker
import gsdk.impl.pay.toutiao.PayRNBridge
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap
import java.util.Locale

internal object V4Pay {
    val TAG = "gsdk_pay_service"

    /**
     * These services are looked up once, when the object is first used. A service registered later
     * is not seen.
     */
    val glog: IGLogService? = ModuleManager.getService(IGLogService::class.java)
    val mainService: IMainInternalService? = ModuleManager.getService(IMainInternalService::class.java)
    val eventService: IEventService? = ModuleManager.getService(IEventService::class.java)
    var service: IMainInternalService? = ModuleManager.getService(IMainInternalService::class.java)
    /**
     * rnRequest stays false until init reads it, so minor-limit calls made before init take the
     * native path.
     */
    var rnRequest = false
    val dynamicService: IDynamicService? = ModuleManager.getService(IDynamicService::class.java)
    val configService: IGameSdkConfigService? = ModuleManager.getService(IGameSdkConfigService::class.java)

    /**
     * The non-null assertion means that any first use of V4Pay throws if no IPayService is
     * registered.
     */
    val payService: IPayService = ModuleManager.getService(IPayService::class.java)!!

    /**
     * isPaying is set in pay. It is cleared here only when Google Play is unsupported.
     */
    var isPaying = false

    val ERROR_NO_GOOGLE_PLAY = 211 // 当前设备不支持 googleplay
    val ERROR_GP_NOT_SUPPORTED = 212 // 当前设备不支持iap商品

    @Throws(JSONException::class)
    fun init(context: Context, payConfig: PayConfig?) {
        // The log is sent before payConfig is validated, so it goes out even when init throws
        // below.
        mainService?.sendLog("confirm_payment_channel", JSONObject().apply {
            put("version_id", "iapv4")
            put("payment_channel", "googleplay_core")
        })
        val cacheService = ModuleManager.getService(ICacheService::class.java)
        // The flag defaults to false when the cache service, the settings object or the key is
        // missing.
        rnRequest = cacheService?.optJsonObject(ChannelAdapterPay.SETTINGS_ID)?.optBoolean(ChannelAdapterPay.SETTINGS_RN_REQUEST, false)
                ?: false
        if (rnRequest) {
            val rnEngineService = ModuleManager.getService(IRNEngineService::class.java)
            // The bridge is registered before the payConfig check, so it stays registered even if
            // init then throws.
            rnEngineService?.registerRNAPI(PayRNBridge())
        }
        // A null config or a null or empty iapKey is rejected with IllegalArgumentException. The
        // declared JSONException can come from JSONObject.put above.
        if (payConfig == null || TextUtils.isEmpty(payConfig.iapKey)) {
            throw IllegalArgumentException("payConfig = null || payConfig.getIapKey() = null.")
        }

        val mainInternalService = ModuleManager.getService(IMainInternalService::class.java)
        val sdkConfig = mainInternalService?.sdkConfig

        var commonConfig = AppConfig().apply {
            // appId is held as text and parsed here, so a non-numeric id throws
            // NumberFormatException.
            appId = sdkConfig!!.appId.toInt()
            appName = AppInfoUtil.getAppName(context)
            versionName = AppInfoUtil.getAppVersionName(context)
            versionCode = AppInfoUtil.getAppVersionCode(context).toInt()
            // 0 counts as unset. With a configured value of 0 and an app versionCode of 120,
            // updateVersionCode becomes 120.
            updateVersionCode = when (sdkConfig.updateVersionCode) {
                0 -> AppInfoUtil.getAppVersionCode(context).toInt()
                else -> sdkConfig.updateVersionCode
            }
            channel = "googleplay"
            isMainland = true
            this.packageName = context.packageName
            setCallback(PaymentCommonCallback(mainInternalService))
            deviceCallback = PaymentDeviceCallback(context)
        }

        var iapConfig = IapConfiguration.Builder().setIapKey(payConfig.iapKey)
                .setMerchantId(payConfig.merchantId)
                .setEventCallback(PaymentEventCallback())
                .setSupportRestore(false)
                .setNeedPostReceipt(true)
                .build()

        // The server region is VA when I18nUtils reports America, and SG in every other case.
        val serverConfig = ServerConfiguration(
                sdkConfig!!.mIsBoe,
                mainInternalService!!.getUrl("pipo_host"),
                if (I18nUtils.isAmerica()) Region.VA else Region.SG
        )

        val configuration = PipoConfiguration.Builder(context.applicationContext as Application, commonConfig)
                .setServerConfiguration(serverConfig)
                .setAppUserCallback(PaymentConfigCallback(mainInternalService))
                .setDebugMode(mainInternalService!!.isDebug)
                .setDiToken(mainInternalService.deviceId ?: "")
                .setInstallationId(mainInternalService.installId ?: "")
                .setConfigurationCallback(PaymentConfigurationCallback())
                .setEventCallback(PipoEventCallback())
                .setlibLunaConfiguration(iapConfig)
                .build()
        GeneralIapSolution.iapService().init(configuration, IapVersion.V3)
    }
    /**
     * Starts the goods query: tracks the start, then posts an encrypted body. Missing params
     * fields are sent as empty strings.
     */
    fun queryProducts(context: Context?, params: QueryGoodsParams?, queryProductsCallback: IPayCallback<RocketGoods>?) {
        PayEventTracker.onQueryProductsStart()
        val v4Service = ModuleManager.getService(IRetrofitService::class.java)!!.createNewRetrofit(ChannelConstants.GSDK_SERVER_URL)
                .create(PayApi::class.java)
        val body = JSONObject()
        body.put("sdk_open_id", params?.sdkOpenId ?: "")
        body.put("server_id", params?.serverId ?: "")
        body.put("role_id", params?.roleId ?: "")
        body.put("os", "android")
        body.put("scene_type", -1)
        body.put("package_name", context?.packageName ?: "")
        body.put("channel_id", "bsdkintl")
        body.put("product_type", params?.productType ?: "")
        // The reply is handled asynchronously by QueryProductsCallback, which calls
        // queryProductsFailed on server-side failures.
        v4Service.queryGoods(payService.encodeAndEncryptParameters(body))
                .enqueue(QueryProductsCallback(queryProductsCallback, context))
    }

    /**
     * Does nothing without a callback. A missing body gives an empty message and status -1, and
     * the body's log_id goes into the extra message.
     */
    internal fun queryProductsFailed(callback: IPayCallback<RocketGoods>?, response: SsResponse<V4Response>?) {
        callback?.let {
            val errMsg = response?.body()?.msg ?: ""
            val defaultStatus = response?.body()?.code ?: -1
            callback.onFailed(
                    RocketGoods(
                            GSDKError(-397000, errMsg, defaultStatus, "get product error from server. logid=${response?.body()?.log_id}"),
                            null
                    )
            )

        }
    }



    fun registerExtraPayCallback(callback: IChannelCallback<Map<String, Any>>?) {}

    /**
     * isPaying 锁定当前正在支付的过程，支付完成（无论成功失败）之后，释放锁
     */
    fun pay(activity: Activity?, payInfo: RocketPayInfo, purchaseId: String, payCallback: IPayCallback<RocketPayResult>?) {
        // A second call while a purchase is running fails at once with PAY_FAILED_PAYING. It
        // leaves isPaying unchanged and sends no tracker event.
        if (isPaying) {
            glog?.d(TAG, "pay isPaying...")
            payCallback?.let {
                val errorMsg = "Your order is being processed. No new purchase can be made yet."
                val res = RocketPayResult()
                res.gsdkError = GSDKError(PAY_FAILED_PAYING, "pay failed", 0, errorMsg)
                it.onFailed(res)
            }
            return
        }
        // The flag is raised before any asynchronous work, so calls that arrive during the product
        // lookup or order creation are rejected.
        isPaying = true

        PayEventTracker.onPayStart(payInfo, purchaseId)
        if (!GeneralIapSolution.iapService().isSupportIapChannel(IapPaymentMethod.GOOGLE)) {
            // The lock is released here because no order is created on this path.
            isPaying = false
            PayEventTracker.onPayNotSupported(payInfo, purchaseId)
            payCallback?.let {
                val errorMsg = "do not support Google Play in current device"
                val res = RocketPayResult()
                res.gsdkError = GSDKError(-398000, "pay failed", ERROR_NO_GOOGLE_PLAY, errorMsg)
                it.onFailed(res)
            }
            return
        }
        // The cached product details are read first. Only the pipoContext from the lookup is
        // carried into the order request.
        GeneralIapSolution.iapService().queryProductDetailsCacheFirst(
                IapPaymentMethod.GOOGLE, payInfo.productId, false
        ) { result, product, pipoContext, errMsg ->
            glog?.d(TAG, "queryProductDetailsCacheFirst $result thread: ${Thread.currentThread()}")
            createOrder(payInfo, activity, purchaseId, pipoContext, payCallback)
        }
    }

    val PAY_FAILED_PAYING = -390003 // 订单支付中，不能多次发起支付
    val ERROR_JP_LIMIT = 44008

    private fun createOrder(
            payInfo: RocketPayInfo,
            activity: Activity?,
            purchaseId: String,
            pipoContext: Map<String, String>?,
            payCallback: IPayCallback<RocketPayResult>?
    ) {
        PayEventTracker.onCreateOrderStart(payInfo, purchaseId)
        // A failure while serialising the risk info yields an empty string, so order creation
        // still goes ahead.
        val pipoRiskInfoStr = try {
            Gson().toJson(GeneralIapSolution.iapService().riskInfo)
        } catch (e: Exception) {
            ""
        }

        val params: HashMap<String, Any?> = HashMap()
        params["sdk_open_id"] = payInfo.sdkOpenId ?: ""
        params["server_id"] = payInfo.serverId ?: ""
        params["role_id"] = payInfo.roleId ?: ""
        params["os"] = "android"
        params["scene_type"] = -1
        params["product_id"] = payInfo.productId
        params["package_name"] = activity?.packageName ?: ""
        params["channel_id"] = "bsdkintl"
        params["purchase_id"] = purchaseId
        params["purchase_scene"] = "main"
        params["role_name"] = payInfo.roleName
        params["role_level"] = payInfo.roleLevel
        params["role_vip_level"] = payInfo.roleVipLevel.toString()
        params["device_id"] = mainService?.deviceId ?: ""
        params["extra_info"] = payInfo.extraInfo
        params["activity"] = payInfo.activity ?: ""
        // An empty string becomes "0", so the server always gets a value.
        params["actually_pay"] = payInfo.amount.toString().ifEmpty { "0" }
        params["actually_currency"] = payInfo.currency
        params["payacct_country"] = getCountryCode(activity)
        params["extra_params"] = payInfo.extraInfo
        // pipoContext is copied into a plain map; null becomes an empty map.
        params["pipo_context"] = pipoContext?.toMap() ?: mapOf<String, String>()
        params["pipo_risk_info"] = pipoRiskInfoStr
        params["pay_channel"] = 10
        params["product_type"] = payInfo.goodType.toString().ifEmpty { "" }

        // The whole map is turned into JSON and encrypted as one string before it is sent.
        val encryptJsonStr = payService.encodeAndEncryptParameters(JSONObject(params))

        // PayCreateOrderCallback receives the order reply, with the same payInfo, purchaseId and
        // activity.
        ModuleManager.getService(IRetrofitService::class.java)!!.createNewRetrofit(ChannelConstants.GSDK_SERVER_URL)
                .create(PayApi::class.java).createOrder(encryptJsonStr)
                .enqueue(PayCreateOrderCallback(payInfo, purchaseId, payCallback, activity))
    }

    /**
     * Uses the location service's country code when it has location data, and otherwise the
     * default locale's country. For example, with no location data and a default locale of en_US,
     * the result is "US".
     */
    internal fun getCountryCode(context: Context?): String {
        val locationService = ModuleManager.getService(ILocationCommonService::class.java)
        val locationInfo: Location? = locationService?.getLocationInfo(context)
        if (locationInfo == null) {
            return Locale.getDefault().country
        }
        return locationInfo.countryCode
    }

    fun queryProductDetails(productIds: List<String>?, callback: IChannelCallback<Map<String, Any>>?) {
        glog?.d(TAG, "queryProductDetails, $productIds")
        // The product ids are sent to Google through the IAP service;
        // QueryProductDetailsResultCallback adapts the result for the channel callback.
        GeneralIapSolution.iapService().queryProductDetails(
                IapPaymentMethod.GOOGLE,
                productIds as List<String>,
                false,
                QueryProductDetailsResultCallback(callback)
        )
    }

    fun queryPurchaseByProductId(productId: String, queryReason: Int, callback: IQueryPurchaseOrderCallback?) {
        Log.i(TAG, "queryPurchaseByProductId start")
        // queryReason 0 maps to AUTOMATIC, and any other value maps to USER_ACTION.
        GeneralIapSolution.iapService().queryPurchaseByProductId(
                productId, false,
                if (queryReason == 0) QueryPurchaseReason.AUTOMATIC else QueryPurchaseReason.USER_ACTION,
                QueryPurchaseResultCallback(callback)
        )
    }

    fun compensate(openId: String?, roleId: String?, serverId: String?) {}

    fun setMinorLimit(country: String?, content: String?, minorsCallback: IMinorsCallback?) {
        // The dynamic module is used only when both the rnRequest setting and the dynamic service
        // are present.
        if (!rnRequest || dynamicService == null) {
            makeSetMinorsWithNative(content, minorsCallback)
        } else {
            makeSetMinorsLimitWithRn(country, content, minorsCallback)
        }
    }

    private fun makeSetMinorsLimitWithRn(country: String?, content: String?, minorsCallback: IMinorsCallback?) {
        // The payload goes under "data" and the server base URL under "url", so that the dynamic
        // module can make the request itself.
        val map = mapOf(
                "data" to mapOf(
                        "country" to (country ?: ""),
                        "app_id" to (mainService?.sdkConfig?.appId ?: ""),
                        "sdk_open_id" to (configService?.uniqueId ?: ""),
                        "content" to content
                ),
                "url" to ChannelConstants.GSDK_SERVER_URL
        )
        dynamicService?.runApiWithModuleName("dynamic_gsdk_pay", "setMinorLimit", map,
                SetMinorLimitRnCallback(minorsCallback, content)
        )
    }

    /**
     * This is the fallback for SetMinorLimitRnCallback as well as the default path. A null content
     * is sent as "".
     */
    internal fun makeSetMinorsWithNative(content: String?, minorsCallback: IMinorsCallback?) {
        ModuleManager.getService(IRetrofitService::class.java)!!.createNewRetrofit(ChannelConstants.GSDK_SERVER_URL)
                .create(PayApi::class.java).setMinorLimit(
                        JSONObject().apply {
                            put("app_id", mainService?.sdkConfig?.appId ?: "")
                            put("sdk_open_id", configService?.uniqueId ?: "")
                            put("content", content ?: "")
                        }.let {
                            // If no IPayService can be found here, the request is sent with a null
                            // body instead of failing.
                            val service = ModuleManager.getService(IPayService::class.java)
                            service?.run {
                                encodeAndEncryptParameters(it)
                            } ?: kotlin.run { null }
                        }
                )
                .enqueue(SetMinorLimitNativeCallback(minorsCallback))
    }

    fun getV2MinorLimit(country: String?, minorsCallback: IMinorsCallback?) {
        if (!rnRequest || dynamicService == null) {
            makeGetMinorsLimitWithNative(minorsCallback)
        } else {
            makeGetMinorLimitWithRn(country, minorsCallback)
        }
    }

    /**
     * Same shape as the set request, without content. GetMinorLimitRnCallback decrypts the reply's
     * inner data.
     */
    private fun makeGetMinorLimitWithRn(country: String?, minorsCallback: IMinorsCallback?) {
        val map = mapOf(
                "data" to mapOf(
                        "country" to (country ?: ""),
                        "app_id" to (mainService?.sdkConfig?.appId ?: ""),
                        "sdk_open_id" to (configService?.uniqueId ?: "")
                ),
                "url" to ChannelConstants.GSDK_SERVER_URL
        )
        dynamicService?.runApiWithModuleName("dynamic_gsdk_pay", "getMinorLimit", map, GetMinorLimitRnCallback(minorsCallback))
    }

    /**
     * The JSON is turned into a string and parsed again before encryption, and the reply goes to
     * GetMinorLimitNativeCallback.
     */
    internal fun makeGetMinorsLimitWithNative(minorsCallback: IMinorsCallback?) {
        ModuleManager.getService(IRetrofitService::class.java)!!.createNewRetrofit(ChannelConstants.GSDK_SERVER_URL)
                .create(PayApi::class.java).run {
                    getMinorLimit(JSONObject().apply {
                        put("app_id", mainService?.sdkConfig?.appId ?: "")
                        put("sdk_open_id", configService?.uniqueId ?: "")
                    }.toString().let {
                        payService.encodeAndEncryptParameters(JSONObject(it))
                    })
                }.enqueue(GetMinorLimitNativeCallback(minorsCallback))

    }

}
