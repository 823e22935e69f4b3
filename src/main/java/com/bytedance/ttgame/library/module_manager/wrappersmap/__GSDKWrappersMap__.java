/*
 * Builds a fixed lookup table that maps a two-part coordinate, group and artifact joined by a
 * colon, to the same coordinate followed by another colon and a third, version-like segment. All
 * of the table lives in one public static map. A static initializer fills that map with 178 put
 * calls, and no key repeats, so it ends up holding 178 entries. The class has no methods, so
 * callers read and query the field directly. A caller holding a two-part coordinate gets the
 * three-part one from get, or null when that coordinate is not listed.
 */
package com.bytedance.ttgame.library.module_manager.wrappersmap;

import java.util.HashMap;
import java.util.Map;

/**
 * No separate setup call is needed before use. The first reference to the field from another class
 * starts class initialization, and that step loads every entry, so there is no call order for
 * callers to respect.
 */
public class __GSDKWrappersMap__ {
    /**
     * final fixes only the reference, so the field can never point at a different map, but the
     * HashMap itself stays mutable: a put or remove made anywhere through this public field
     * changes what every later reader sees. Lookups need the exact key string, because HashMap
     * compares keys with String equals. An absent key makes get return null rather than throw.
     * Iteration follows hash buckets, not the order of the put calls below.
     */
    public static final Map<String, String> wrappersMap = new HashMap();

    static {
        // The static block runs once, while this class is initialized, and the first read of
        // wrappersMap triggers that because the field is not a compile-time constant. The JVM
        // finishes all of these puts before any other thread may use the class, so no reader sees
        // a half-filled map from this block. If a put threw, initialization would fail with
        // ExceptionInInitializerError, and later uses of the class would then fail with
        // NoClassDefFoundError.
        wrappersMap.put("com.bytedance.gsdk.gsdk.transplanted:luffy_extensions", "com.bytedance.gsdk.gsdk.transplanted:luffy_extensions:1.0.1-alpha.5-a76ee02e");
        wrappersMap.put("com.ss.android.ugc.aweme.gsdk.transplanted:pns_consent_sdk_api", "com.ss.android.ugc.aweme.gsdk.transplanted:pns_consent_sdk_api:33.6.0.2-af07e6c2");
        // Worked example with this entry: value.substring(key.length() + 1) gives 1.0.20-8a8f6415.
        // value.split(":") gives three pieces: the group, the artifact thread and that same
        // segment. Splitting on colons works because no group, artifact or third segment in this
        // map contains a colon, so the two colons in each value are the only separators.
        wrappersMap.put("com.bytedance.platform.gsdk.transplanted:thread", "com.bytedance.platform.gsdk.transplanted:thread:1.0.20-8a8f6415");
        wrappersMap.put("com.bytedance.frameworks.core.gsdk.transplanted:npth_fd_track", "com.bytedance.frameworks.core.gsdk.transplanted:npth_fd_track:0.0.1-rc.28-4c0dd1a6");
        wrappersMap.put("com.bytedance.sec.gsdk.transplanted:pipo-sec-i18n", "com.bytedance.sec.gsdk.transplanted:pipo-sec-i18n:3.0.0-7f82ebe6");
        wrappersMap.put("com.bytedance.frameworks.apm.gsdk.transplanted:fd", "com.bytedance.frameworks.apm.gsdk.transplanted:fd:5.0.21.0.overseas-rc.23-65a81afc");
        wrappersMap.put("com.bytedance.common_business.gsdk.transplanted:device_register-global", "com.bytedance.common_business.gsdk.transplanted:device_register-global:2.16.8-fd63b6f5");
        wrappersMap.put("com.bytedance.frameworks.core.gsdk.transplanted:sdk_monitor", "com.bytedance.frameworks.core.gsdk.transplanted:sdk_monitor:2.0.39-c27731e1");
        wrappersMap.put("com.bytedance.hades.gsdk.transplanted:tgrp", "com.bytedance.hades.gsdk.transplanted:tgrp:1.16.0.3.normal-38364af8");
        // This segment holds three dashes, so splitting it on '-' gives four pieces: 2.2.1, rc.8,
        // encryptlite16kb and 4aefd919. The thread segment above gives only two. Only
        // lastIndexOf('-') reaches the final piece in both, so a fixed piece index does not carry
        // over from one entry to another.
        wrappersMap.put("com.bytedance.common_business.gsdk.transplanted:alog", "com.bytedance.common_business.gsdk.transplanted:alog:2.2.1-rc.8-encryptlite16kb-4aefd919");
        wrappersMap.put("com.bytedance.frameworks.core.gsdk.transplanted:encrypt", "com.bytedance.frameworks.core.gsdk.transplanted:encrypt:1.3.0-rc.12-b5931c48");
        wrappersMap.put("com.bytedance.common.gsdk.transplanted:wschannel", "com.bytedance.common.gsdk.transplanted:wschannel:1.4.0-rc.3-5e48490d");
        wrappersMap.put("com.bytedance.frameworks.core.gsdk.transplanted:npth_unwind", "com.bytedance.frameworks.core.gsdk.transplanted:npth_unwind:0.0.2-rc.30-481556e6");
        // The artifact name itself contains a dash here, so a dash cannot mark where the artifact
        // ends and the third segment begins; only the colons do that. Splitting this value on ':'
        // still gives exactly three pieces, with boringssl-so intact as the middle one.
        wrappersMap.put("com.bytedance.boringssl.so.gsdk.transplanted:boringssl-so", "com.bytedance.boringssl.so.gsdk.transplanted:boringssl-so:1.3.8-16kb-page-b87f9e37");
        // Keys are case-sensitive. This artifact name mixes capital letters, so a lookup built
        // from a lower-cased coordinate misses it and get returns null. The same holds for the
        // AnimatedDrawable entry in the image group further down.
        wrappersMap.put("com.bytedance.ug.sdk.gsdk.transplanted:PangolinSDK-double", "com.bytedance.ug.sdk.gsdk.transplanted:PangolinSDK-double:0.0.0.2-alpha.4-e18c0a82");
        wrappersMap.put("com.bytedance.sdk.account.gsdk.transplanted:ug_sdk_bus", "com.bytedance.sdk.account.gsdk.transplanted:ug_sdk_bus:0.0.3-rc.4-7b76f5c4");
        wrappersMap.put("com.bytedance.pipo.gsdk.transplanted:iap_solution_general", "com.bytedance.pipo.gsdk.transplanted:iap_solution_general:2.5.1-daa7194c");
        wrappersMap.put("com.bytedance.ies.ugc.aweme.gsdk.transplanted:watson_stat", "com.bytedance.ies.ugc.aweme.gsdk.transplanted:watson_stat:0.0.1-alpha.13-66f2c52b");
        wrappersMap.put("com.bytedance.frameworks.apm.gsdk.transplanted:commonevent", "com.bytedance.frameworks.apm.gsdk.transplanted:commonevent:5.0.21.0-rc.23-6d579ef3");
        wrappersMap.put("com.bytedance.common.gsdk.transplanted:push-i18n", "com.bytedance.common.gsdk.transplanted:push-i18n:3.8.6-d38d5cce");
        wrappersMap.put("com.bytedance.frameworks.baselib.gsdk.transplanted:network-cronet", "com.bytedance.frameworks.baselib.gsdk.transplanted:network-cronet:4.1.79.58-gsdk-e2a9ea8f");
        wrappersMap.put("com.bytedance.zoin.gsdk.transplanted:zoin", "com.bytedance.zoin.gsdk.transplanted:zoin:0.2.14-alpha.8-c32004e7");
        wrappersMap.put("com.bytedance.internal.ttgame.gsdk.transplanted:gsdk_gecko", "com.bytedance.internal.ttgame.gsdk.transplanted:gsdk_gecko:1.1.1-alpha.7-b1d346bd");
        wrappersMap.put("com.bytedance.ug.sdk.gsdk.transplanted:share-line", "com.bytedance.ug.sdk.gsdk.transplanted:share-line:2.4.1-rc.35-gsdk-cb480b7c");
        wrappersMap.put("com.bytedance.frameworks.core.gsdk.transplanted:npth_androidx_fragment_track", "com.bytedance.frameworks.core.gsdk.transplanted:npth_androidx_fragment_track:0.0.1-4ffe7de4");
        wrappersMap.put("com.bytedance.common_business.gsdk.transplanted:applog-global", "com.bytedance.common_business.gsdk.transplanted:applog-global:2.16.8-cf365f23");
        wrappersMap.put("com.bytedance.gsdk.transplanted:falconx", "com.bytedance.gsdk.transplanted:falconx:5.2.6-16k_page-1709f038");
        wrappersMap.put("com.bytedance.android.gsdk.transplanted:komprese-decompressor", "com.bytedance.android.gsdk.transplanted:komprese-decompressor:0.1.5-84b12bae");
        wrappersMap.put("com.bytedance.frameworks.baselib.gsdk.transplanted:httpdns", "com.bytedance.frameworks.baselib.gsdk.transplanted:httpdns:1.0.18-454e4bf0");
        wrappersMap.put("com.bytedance.pipo.gsdk.transplanted:pipo_payment_common_ability", "com.bytedance.pipo.gsdk.transplanted:pipo_payment_common_ability:2.5.1-6f2f8b55");
        wrappersMap.put("com.bytedance.internal.ttgame.gsdk.transplanted:react-native-video", "com.bytedance.internal.ttgame.gsdk.transplanted:react-native-video:5.2.1-02ff8e6c");
        // Most entries in this image group share the third segment up to its last dash but differ
        // after it. A whole value therefore never transfers from one key to another. Each key's
        // value has to be written out with its own final piece, or get returns a string that no
        // longer matches that key's own pattern.
        wrappersMap.put("com.bytedance.fresco.gsdk.transplanted:fresco", "com.bytedance.fresco.gsdk.transplanted:fresco:1.13.82.7-tiktok-15-b40aa407");
        wrappersMap.put("com.bytedance.sdk.account.gsdk.transplanted:account_platform", "com.bytedance.sdk.account.gsdk.transplanted:account_platform:0.5.4-7a443fa6");
        wrappersMap.put("com.bytedance.frameworks.apm.gsdk.transplanted:launch", "com.bytedance.frameworks.apm.gsdk.transplanted:launch:5.0.21.0.overseas-rc.23-5359e319");
        wrappersMap.put("com.bytedance.frameworks.core.gsdk.transplanted:npth_apm", "com.bytedance.frameworks.core.gsdk.transplanted:npth_apm:5.0.21.0-rc.23-6acc14fb");
        wrappersMap.put("com.bytedance.frameworks.core.gsdk.transplanted:monitor_legacy", "com.bytedance.frameworks.core.gsdk.transplanted:monitor_legacy:5.0.21.0-rc.23-743b88f8");
        wrappersMap.put("com.bytedance.ug.sdk.gsdk.transplanted:hidden_watermark", "com.bytedance.ug.sdk.gsdk.transplanted:hidden_watermark:2.0.0-alpha.1-bcc36a34");
        wrappersMap.put("com.bytedance.frameworks.core.gsdk.transplanted:npth_applog", "com.bytedance.frameworks.core.gsdk.transplanted:npth_applog:0.0.1-0295d746");
        wrappersMap.put("com.bytedance.fresco.gsdk.transplanted:imagepipeline-okhttp3", "com.bytedance.fresco.gsdk.transplanted:imagepipeline-okhttp3:1.13.82.7-tiktok-15-9ef6bb45");
        wrappersMap.put("com.bytedance.frameworks.core.gsdk.transplanted:npth_dumper", "com.bytedance.frameworks.core.gsdk.transplanted:npth_dumper:4.2.1.overseaNoasanInner-rc.38-g-3cc59157");
        wrappersMap.put("com.bytedance.fresco.gsdk.transplanted:imagepipeline-base", "com.bytedance.fresco.gsdk.transplanted:imagepipeline-base:1.13.82.7-tiktok-15-03b07431");
        wrappersMap.put("com.bytedance.fresco.gsdk.transplanted:webpsupport", "com.bytedance.fresco.gsdk.transplanted:webpsupport:1.13.82.7-tiktok-15-f9be8fa2");
        // The org.chromium.net group appears twice, once for cronet-so here and once for cronet
        // further down. The group string is the same, but the artifact part differs, so the two
        // keys are distinct and each keeps its own value.
        wrappersMap.put("org.chromium.net.gsdk.transplanted:cronet-so", "org.chromium.net.gsdk.transplanted:cronet-so:4.1.79.58-gsdk-52dffd71");
        wrappersMap.put("com.bytedance.ug.sdk.gsdk.transplanted:share-base", "com.bytedance.ug.sdk.gsdk.transplanted:share-base:2.4.1-rc.35-gsdk-12ebf360");
        wrappersMap.put("com.bytedance.frameworks.core.gsdk.transplanted:art_sym", "com.bytedance.frameworks.core.gsdk.transplanted:art_sym:0.0.4-alpha.225-204c7ce6");
        wrappersMap.put("com.bytedance.librarian.gsdk.transplanted:librarian", "com.bytedance.librarian.gsdk.transplanted:librarian:0.2.2-ee537150");
        wrappersMap.put("com.bytedance.fresco.gsdk.transplanted:AnimatedDrawable", "com.bytedance.fresco.gsdk.transplanted:AnimatedDrawable:1.13.82.7-tiktok-15-0da94bdb");
        wrappersMap.put("com.ixigua.common.gsdk.transplanted:touchtileimageview", "com.ixigua.common.gsdk.transplanted:touchtileimageview:10.0.0.1-alpha.1-3f3f49ea");
        wrappersMap.put("com.bytedance.frameworks.core.gsdk.transplanted:npth_vm_monitor", "com.bytedance.frameworks.core.gsdk.transplanted:npth_vm_monitor:0.0.1-rc.26-3a85b3b8");
        wrappersMap.put("com.bytedance.sdk.account.gsdk.transplanted:platform_line", "com.bytedance.sdk.account.gsdk.transplanted:platform_line:0.0.1.1-04bf5381");
        wrappersMap.put("com.bytedance.ug.sdk.gsdk.transplanted:share-tiktok", "com.bytedance.ug.sdk.gsdk.transplanted:share-tiktok:2.4.1-rc.35-gsdk-db8a2541");
        wrappersMap.put("com.bytedance.ies.ugc.aweme.gsdk.transplanted:opensdk-oversea-internal", "com.bytedance.ies.ugc.aweme.gsdk.transplanted:opensdk-oversea-internal:0.2.0.8-85542ad4");
        wrappersMap.put("com.bytedance.frameworks.core.gsdk.transplanted:monitor_perf", "com.bytedance.frameworks.core.gsdk.transplanted:monitor_perf:5.0.21.0.overseas-rc.23-3f6944cb");
        wrappersMap.put("com.bytedance.pipo.gsdk.transplanted:pipocore", "com.bytedance.pipo.gsdk.transplanted:pipocore:0.0.3-alpha.2-game-72eb5c5c");
        wrappersMap.put("com.bytedance.sdk.account.gsdk.transplanted:tt-token-sdk", "com.bytedance.sdk.account.gsdk.transplanted:tt-token-sdk:0.5.4-ba8f37a4");
        wrappersMap.put("com.bytedance.bdturing.gsdk.transplanted:setting", "com.bytedance.bdturing.gsdk.transplanted:setting:3.2.1.i18n-rc.0-43b3ec3e");
        wrappersMap.put("com.bytedance.frameworks.core.gsdk.transplanted:npth_morpheus", "com.bytedance.frameworks.core.gsdk.transplanted:npth_morpheus:1.0.2-rc.2-ttp-a9711ec3");
        wrappersMap.put("com.bytedance.internal.ttgame.gsdk.transplanted:gsdk_sync", "com.bytedance.internal.ttgame.gsdk.transplanted:gsdk_sync:1.0.2-alpha.0-a1c97af6");
        wrappersMap.put("com.bytedance.frameworks.apm.gsdk.transplanted:slardar", "com.bytedance.frameworks.apm.gsdk.transplanted:slardar:5.0.21.0-rc.23-502d4fb4");
        wrappersMap.put("com.bytedance.frameworks.core.gsdk.transplanted:npth_repair", "com.bytedance.frameworks.core.gsdk.transplanted:npth_repair:0.0.3-rc.14-428604c5");
        wrappersMap.put("com.bytedance.internal.ttgame.rn.gsdk.transplanted:bytern-ReactNativeSdk", "com.bytedance.internal.ttgame.rn.gsdk.transplanted:bytern-ReactNativeSdk:3.22.0-alpha.27-test-46825e09");
        wrappersMap.put("com.bytedance.sdk.bridge.gsdk.transplanted:jsbridge", "com.bytedance.sdk.bridge.gsdk.transplanted:jsbridge:2.3.0-b01c9a98");
        wrappersMap.put("com.bytedance.gsdk.transplanted:geckox", "com.bytedance.gsdk.transplanted:geckox:2.3.1-rc.1-16kb-8d0f73fa");
        wrappersMap.put("com.bytedance.ug.sdk.gsdk.transplanted:share-whatsapp", "com.bytedance.ug.sdk.gsdk.transplanted:share-whatsapp:2.4.1-rc.35-gsdk-978e397b");
        wrappersMap.put("com.bytedance.fresco.gsdk.transplanted:fbcore", "com.bytedance.fresco.gsdk.transplanted:fbcore:1.13.82.7-tiktok-15-e62306de");
        wrappersMap.put("com.bytedance.news.common.gsdk.transplanted:settings-manager-v2", "com.bytedance.news.common.gsdk.transplanted:settings-manager-v2:2.10.10-uidSensitive-44c17153");
        wrappersMap.put("com.bytedance.frameworks.core.gsdk.transplanted:npth_fp_unw", "com.bytedance.frameworks.core.gsdk.transplanted:npth_fp_unw:0.0.3-rc.2-5fa31c13");
        wrappersMap.put("com.bytedance.bdturing.gsdk.transplanted:bdturing", "com.bytedance.bdturing.gsdk.transplanted:bdturing:3.2.1.i18n-rc.0-5e0f64ea");
        wrappersMap.put("com.ss.ttm.gsdk.transplanted:bduploader", "com.ss.ttm.gsdk.transplanted:bduploader:1.0.234.3-ttnet4-0c5a80d0");
        wrappersMap.put("com.bytedance.sdk.account.gsdk.transplanted:platform_facebook", "com.bytedance.sdk.account.gsdk.transplanted:platform_facebook:0.0.1.9-84e095fd");
        wrappersMap.put("com.bytedance.frameworks.core.gsdk.transplanted:monitor_core", "com.bytedance.frameworks.core.gsdk.transplanted:monitor_core:5.0.21.0-rc.23-ade75f06");
        // Dots appear inside the words of this segment as well as between its numbers. Splitting
        // it on '.' gives six pieces: 1, 2, 3, 2-16kb, global and global-common-73419638. The
        // thread segment 1.0.20-8a8f6415 gives three pieces: 1, 0 and 20-8a8f6415. The number of
        // dot-separated pieces therefore differs from entry to entry.
        wrappersMap.put("com.bytedance.frameworks.baselib.gsdk.transplanted:ttnet-gamesdk", "com.bytedance.frameworks.baselib.gsdk.transplanted:ttnet-gamesdk:1.2.3.2-16kb.global.global-common-73419638");
        wrappersMap.put("com.bytedance.fresco.gsdk.transplanted:animated-webp", "com.bytedance.fresco.gsdk.transplanted:animated-webp:1.13.34.7-d9b3e79d");
        wrappersMap.put("com.bytedance.sync.gsdk.transplanted:sync", "com.bytedance.sync.gsdk.transplanted:sync:1.0.2-rc.5-daa72608");
        wrappersMap.put("com.bytedance.sdk.account.gsdk.transplanted:account-sdk-bus", "com.bytedance.sdk.account.gsdk.transplanted:account-sdk-bus:0.5.4-67987236");
        wrappersMap.put("com.bytedance.common.gsdk.transplanted:redbadge", "com.bytedance.common.gsdk.transplanted:redbadge:3.8.6-d0f487bf");
        wrappersMap.put("com.bytedance.frameworks.core.gsdk.transplanted:cloudmessage-no-op", "com.bytedance.frameworks.core.gsdk.transplanted:cloudmessage-no-op:5.0.21.0-rc.23-c0f4100a");
        wrappersMap.put("com.bytedance.frameworks.core.gsdk.transplanted:smartrouter-for-gsdk", "com.bytedance.frameworks.core.gsdk.transplanted:smartrouter-for-gsdk:1.0.0-alpha0-de0c826e");
        wrappersMap.put("com.bytedance.internal.ttgame.rn.gsdk.transplanted:bytern-hermes", "com.bytedance.internal.ttgame.rn.gsdk.transplanted:bytern-hermes:1.0.2-release-ddba17b0");
        wrappersMap.put("com.bytedance.frameworks.apm.gsdk.transplanted:fps", "com.bytedance.frameworks.apm.gsdk.transplanted:fps:5.0.21.0.overseas-rc.23-90975215");
        wrappersMap.put("com.bytedance.fresco.gsdk.transplanted:imagepipeline", "com.bytedance.fresco.gsdk.transplanted:imagepipeline:1.13.82.7-tiktok-15-ffb90a04");
        wrappersMap.put("com.bytedance.sdk.account.gsdk.transplanted:account-sdk-special", "com.bytedance.sdk.account.gsdk.transplanted:account-sdk-special:0.5.4-91778b75");
        wrappersMap.put("com.bytedance.frameworks.apm.gsdk.transplanted:graphics", "com.bytedance.frameworks.apm.gsdk.transplanted:graphics:5.0.21.0.overseas-rc.23-dbcb83f2");
        // npth_unw here and npth_unwind above are distinct keys, even though one name begins with
        // the other. HashMap matches whole strings, so get with either key returns only that key's
        // value. A scan over the keys that used startsWith with the shorter name would also match
        // the longer one.
        wrappersMap.put("com.bytedance.frameworks.core.gsdk.transplanted:npth_unw", "com.bytedance.frameworks.core.gsdk.transplanted:npth_unw:0.0.2-rc.22-75343d65");
        wrappersMap.put("com.bytedance.ug.sdk.gsdk.transplanted:share-facebook", "com.bytedance.ug.sdk.gsdk.transplanted:share-facebook:2.4.1-rc.35-gsdk-249550bf");
        wrappersMap.put("com.bytedance.common.gsdk.transplanted:push_3rd_fcm", "com.bytedance.common.gsdk.transplanted:push_3rd_fcm:3.8.6-a29ae183");
        wrappersMap.put("com.bytedance.sec.gsdk.transplanted:gameprotect-i18nBusiness", "com.bytedance.sec.gsdk.transplanted:gameprotect-i18nBusiness:2.5.1-33f8bd5f");
        // The artifact name downloader also appears under a different group further down, so an
        // artifact name alone does not identify an entry; callers must pass the full
        // group:artifact key. monitor is likewise used by two different groups below.
        wrappersMap.put("com.bytedance.hades.gsdk.transplanted:downloader", "com.bytedance.hades.gsdk.transplanted:downloader:1.16.0.3.normal-d3ed46d5");
        wrappersMap.put("com.bytedance.frameworks.apm.gsdk.transplanted:service", "com.bytedance.frameworks.apm.gsdk.transplanted:service:5.0.21.0-rc.23-1fa41594");
        wrappersMap.put("com.bytedance.platform.gsdk.transplanted:godzilla-sysopt", "com.bytedance.platform.gsdk.transplanted:godzilla-sysopt:3.5.2-alpha.140-b30d4e54");
        wrappersMap.put("com.bytedance.frameworks.baselib.gsdk.transplanted:ttnet", "com.bytedance.frameworks.baselib.gsdk.transplanted:ttnet:4.1.79.58-gsdk-a34d5263");
        wrappersMap.put("com.bytedance.frameworks.baselib.gsdk.transplanted:utility", "com.bytedance.frameworks.baselib.gsdk.transplanted:utility:2.1.14-google-204363ec");
        wrappersMap.put("com.ss.android.ugc.aweme.gsdk.transplanted:pns_consent_sdk", "com.ss.android.ugc.aweme.gsdk.transplanted:pns_consent_sdk:33.6.0.2-f0ed42df");
        wrappersMap.put("com.bytedance.thirdparty.gsdk.transplanted:ss-retrofit2-adapter-rxjava2", "com.bytedance.thirdparty.gsdk.transplanted:ss-retrofit2-adapter-rxjava2:1.0.0-0e7b9f26");
        wrappersMap.put("com.bytedance.sliver.gsdk.transplanted:library", "com.bytedance.sliver.gsdk.transplanted:library:1.0.17-alpha.17-tt-8daf478f");
        wrappersMap.put("com.bytedance.internal.ttgame.gsdk.transplanted:react-native-gesture-handler", "com.bytedance.internal.ttgame.gsdk.transplanted:react-native-gesture-handler:1.6.1-c2da73f1");
        wrappersMap.put("com.bytedance.compression.gsdk.transplanted:zstd", "com.bytedance.compression.gsdk.transplanted:zstd:0.0.13-alpha.3-eaffc89a");
        wrappersMap.put("com.bytedance.sdk.account.gsdk.transplanted:account-sdk-third-party", "com.bytedance.sdk.account.gsdk.transplanted:account-sdk-third-party:0.5.4-938c4615");
        wrappersMap.put("com.ss.android.ugc.quota.gsdk.transplanted:BDNetworkTag", "com.ss.android.ugc.quota.gsdk.transplanted:BDNetworkTag:0.0.1-alpha.2-support-73201d39");
        wrappersMap.put("com.bytedance.frameworks.apm.gsdk.transplanted:cpu", "com.bytedance.frameworks.apm.gsdk.transplanted:cpu:5.0.21.0.overseas-rc.23-cf334baf");
        wrappersMap.put("com.bytedance.frameworks.core.gsdk.transplanted:npth_heap_track", "com.bytedance.frameworks.core.gsdk.transplanted:npth_heap_track:1.1.1-rc.48-09577fc0");
        wrappersMap.put("com.bytedance.frameworks.baselib.gsdk.transplanted:network-ok3", "com.bytedance.frameworks.baselib.gsdk.transplanted:network-ok3:4.1.79.58-gsdk-c641d991");
        wrappersMap.put("com.ss.mediakit.gsdk.transplanted:libvcn", "com.ss.mediakit.gsdk.transplanted:libvcn:5.7.1-ca655399");
        wrappersMap.put("com.bytedance.pipo.gsdk.transplanted:pipo_iap", "com.bytedance.pipo.gsdk.transplanted:pipo_iap:2.5.1-23e263ec");
        wrappersMap.put("com.bytedance.frameworks.core.gsdk.transplanted:tt-applog-middleware", "com.bytedance.frameworks.core.gsdk.transplanted:tt-applog-middleware:0.0.5-da88a135");
        wrappersMap.put("com.bytedance.pipo.gsdk.transplanted:iap_game", "com.bytedance.pipo.gsdk.transplanted:iap_game:1.0.3-rc.8-c5fdfd2b");
        wrappersMap.put("com.bytedance.sdk.account.gsdk.transplanted:account-sdk-core", "com.bytedance.sdk.account.gsdk.transplanted:account-sdk-core:0.5.4-90a6ecd5");
        wrappersMap.put("com.bytedance.frameworks.apm.gsdk.transplanted:util", "com.bytedance.frameworks.apm.gsdk.transplanted:util:5.0.21.0-rc.23-fc7fce9a");
        wrappersMap.put("com.bytedance.news.common.gsdk.transplanted:service-manager-ext", "com.bytedance.news.common.gsdk.transplanted:service-manager-ext:1.0.9-83d49cee");
        wrappersMap.put("org.chromium.net.gsdk.transplanted:cronet", "org.chromium.net.gsdk.transplanted:cronet:4.1.79.58-gsdk-2b236b92");
        wrappersMap.put("com.bytedance.fresco.gsdk.transplanted:animated-gif", "com.bytedance.fresco.gsdk.transplanted:animated-gif:1.13.82.7-tiktok-15-21ab55cd");
        wrappersMap.put("com.bytedance.pipo.gsdk.transplanted:pipo_payment_service_manager", "com.bytedance.pipo.gsdk.transplanted:pipo_payment_service_manager:2.5.1-6dfb32da");
        wrappersMap.put("com.bytedance.ies.modulize_rule.gsdk.transplanted:api_rule", "com.bytedance.ies.modulize_rule.gsdk.transplanted:api_rule:0.0.11-t-a4f45021");
        wrappersMap.put("com.bytedance.frameworks.core.gsdk.transplanted:npth_gwp_asan", "com.bytedance.frameworks.core.gsdk.transplanted:npth_gwp_asan:1.1.1-rc.23-fe7fe4e4");
        // String.equals treats underscore and dash as different characters, so service_manager
        // here and service-manager further down would be distinct keys even within one group. Here
        // their groups differ as well, so the keys are unrelated as far as HashMap is concerned.
        wrappersMap.put("com.bytedance.common.gsdk.transplanted:service_manager", "com.bytedance.common.gsdk.transplanted:service_manager:3.8.6-2fd85727");
        wrappersMap.put("com.bytedance.frameworks.core.gsdk.transplanted:npth_mira", "com.bytedance.frameworks.core.gsdk.transplanted:npth_mira:1.0.1-rc.2-ttp-ba4b7cd8");
        wrappersMap.put("com.bytedance.frameworks.baselib.gsdk.transplanted:cls", "com.bytedance.frameworks.baselib.gsdk.transplanted:cls:1.0.5-e0f62a47");
        wrappersMap.put("com.bytedance.internal.ttgame.rn.gsdk.transplanted:bytern-gumihoSdk", "com.bytedance.internal.ttgame.rn.gsdk.transplanted:bytern-gumihoSdk:3.23.0-alpha.3-d9017165");
        wrappersMap.put("com.bytedance.ies.social.base.gsdk.transplanted:downloader_monitor-i18n", "com.bytedance.ies.social.base.gsdk.transplanted:downloader_monitor-i18n:1.3.4.12-alpha.3.1-bugfix-fce6a56e");
        wrappersMap.put("com.bytedance.fresco.gsdk.transplanted:drawee", "com.bytedance.fresco.gsdk.transplanted:drawee:1.13.82.7-tiktok-15-386fd6be");
        wrappersMap.put("com.bytedance.gsdk.gsdk.transplanted:luffy", "com.bytedance.gsdk.gsdk.transplanted:luffy:1.0.1-alpha.7-de83b961");
        wrappersMap.put("com.bytedance.sdk.account.gsdk.transplanted:account-sdk-extra-biz", "com.bytedance.sdk.account.gsdk.transplanted:account-sdk-extra-biz:0.5.4-a39309e8");
        wrappersMap.put("com.bytedance.ies.social.base.gsdk.transplanted:downloader", "com.bytedance.ies.social.base.gsdk.transplanted:downloader:1.3.5.8-alpha.26-065fb53d");
        wrappersMap.put("com.bytedance.frameworks.core.gsdk.transplanted:npth_alog", "com.bytedance.frameworks.core.gsdk.transplanted:npth_alog:2.0.0-1a79c738");
        // This segment mixes upper- and lower-case words between its dots. Values, like keys, are
        // plain case-sensitive strings, and nothing here changes their case or trims them before
        // storing.
        wrappersMap.put("com.bytedance.keva.gsdk.transplanted:keva", "com.bytedance.keva.gsdk.transplanted:keva:1.6.6.SHARED.CXXAPI-alpha.77-tiktok-9537b43e");
        wrappersMap.put("com.bytedance.frameworks.core.gsdk.transplanted:npth_bt", "com.bytedance.frameworks.core.gsdk.transplanted:npth_bt:1.0.5-rc.0-58a7be68");
        wrappersMap.put("com.bytedance.thirdparty.gsdk.transplanted:ss-retrofit2", "com.bytedance.thirdparty.gsdk.transplanted:ss-retrofit2:4.1.79.58-gsdk-3433109c");
        wrappersMap.put("com.bytedance.gsdk.transplanted:shadowhook", "com.bytedance.gsdk.transplanted:shadowhook:1.1.1-1ff9a7b7");
        wrappersMap.put("com.bytedance.frameworks.core.gsdk.transplanted:npth", "com.bytedance.frameworks.core.gsdk.transplanted:npth:4.2.1.oversea-rc.38-g-7e537829");
        wrappersMap.put("com.bytedance.ies.ugc.aweme.gsdk.transplanted:framework-spi", "com.bytedance.ies.ugc.aweme.gsdk.transplanted:framework-spi:3.0.0.10-alpha.44-tiktok-27801c7e");
        wrappersMap.put("com.bytedance.sdk.bridge.gsdk.transplanted:authbridge", "com.bytedance.sdk.bridge.gsdk.transplanted:authbridge:2.3.0-16012b28");
        wrappersMap.put("com.ss.ttm.gsdk.transplanted:ttuploader", "com.ss.ttm.gsdk.transplanted:ttuploader:1.7.61.17-static-gsdk-53b5b4fd");
        wrappersMap.put("com.bytedance.frameworks.apm.gsdk.transplanted:disk", "com.bytedance.frameworks.apm.gsdk.transplanted:disk:5.0.21.0.overseas-rc.23-df27db1b");
        wrappersMap.put("com.bytedance.gsdk.gsdk.transplanted:luffy_db", "com.bytedance.gsdk.gsdk.transplanted:luffy_db:1.0.1-alpha.6-9d7571b2");
        wrappersMap.put("com.bytedance.sdk.account.gsdk.transplanted:platform_app_auth", "com.bytedance.sdk.account.gsdk.transplanted:platform_app_auth:0.0.1.1-402bb971");
        wrappersMap.put("com.bytedance.android.gsdk.transplanted:bytehook", "com.bytedance.android.gsdk.transplanted:bytehook:1.1.0-7744841a");
        // If two put calls in this block used the same key, the later call would replace the
        // earlier value, and the map would end up with fewer entries than there are calls. As the
        // keys stand, no key string repeats across the 178 calls. This monitor key and the monitor
        // key under frameworks.apm differ in their group part, so they hash and compare as
        // different strings.
        wrappersMap.put("com.bytedance.applog.gsdk.transplanted:monitor", "com.bytedance.applog.gsdk.transplanted:monitor:5.5.6-rc.57-abtest.1-bugfix-7a174204");
        wrappersMap.put("com.bytedance.ug.sdk.gsdk.transplanted:share-instagram", "com.bytedance.ug.sdk.gsdk.transplanted:share-instagram:2.4.1-rc.35-gsdk-fbdb6dab");
        wrappersMap.put("com.bytedance.pipo.gsdk.transplanted:pipo_iap_common_ability", "com.bytedance.pipo.gsdk.transplanted:pipo_iap_common_ability:2.5.1-b72540ea");
        // This artifact name and the one on the later entry in the same sec group share the same
        // start, and this one carries an extra trailing part. They are separate keys with
        // different third segments, so picking the right entry needs the full artifact name, not a
        // prefix of it.
        wrappersMap.put("com.bytedance.sec.gsdk.transplanted:tpssdk-client-android-java-ttgame", "com.bytedance.sec.gsdk.transplanted:tpssdk-client-android-java-ttgame:3.1.1-rc1-2a549dcc");
        wrappersMap.put("com.bytedance.frameworks.core.gsdk.transplanted:monitor_util", "com.bytedance.frameworks.core.gsdk.transplanted:monitor_util:5.0.21.0-rc.23-daa869e9");
        wrappersMap.put("com.bytedance.frameworks.core.gsdk.transplanted:tt-middleware", "com.bytedance.frameworks.core.gsdk.transplanted:tt-middleware:1.0.1-rc.3-c4ae9a9b");
        wrappersMap.put("com.bytedance.frameworks.core.gsdk.transplanted:monitor_collector", "com.bytedance.frameworks.core.gsdk.transplanted:monitor_collector:5.0.21.0-rc.23-71f8d8be");
        wrappersMap.put("com.bytedance.frameworks.core.gsdk.transplanted:profiler", "com.bytedance.frameworks.core.gsdk.transplanted:profiler:0.0.11.10-e4eb9263");
        wrappersMap.put("com.bytedance.sdk.bridge.gsdk.transplanted:authjsbridge", "com.bytedance.sdk.bridge.gsdk.transplanted:authjsbridge:2.3.0-e14b9705");
        wrappersMap.put("com.bytedance.frameworks.apm.gsdk.transplanted:hub", "com.bytedance.frameworks.apm.gsdk.transplanted:hub:5.0.21.0.overseas-rc.23-c41424c0");
        wrappersMap.put("com.bytedance.frameworks.core.gsdk.transplanted:jato", "com.bytedance.frameworks.core.gsdk.transplanted:jato:1.0.64.shared-rc.140-tiktok-0b50a17a");
        wrappersMap.put("com.bytedance.frameworks.core.gsdk.transplanted:npth_api", "com.bytedance.frameworks.core.gsdk.transplanted:npth_api:1.0.1-rc.19-910a49f5");
        wrappersMap.put("com.bytedance.common.gsdk.transplanted:push_notification", "com.bytedance.common.gsdk.transplanted:push_notification:3.8.6-1bc9575f");
        wrappersMap.put("com.bytedance.common.gsdk.transplanted:push_common_lib", "com.bytedance.common.gsdk.transplanted:push_common_lib:3.8.6-da81206a");
        wrappersMap.put("com.bytedance.sdk.account.gsdk.transplanted:account-sdk-common-biz", "com.bytedance.sdk.account.gsdk.transplanted:account-sdk-common-biz:0.5.4-da054522");
        wrappersMap.put("com.bytedance.frameworks.apm.gsdk.transplanted:foundation", "com.bytedance.frameworks.apm.gsdk.transplanted:foundation:5.0.21.0-rc.23-a88afba6");
        wrappersMap.put("com.bytedance.frameworks.apm.gsdk.transplanted:perf_block", "com.bytedance.frameworks.apm.gsdk.transplanted:perf_block:5.0.21.0.overseas-rc.23-33882dc1");
        wrappersMap.put("com.bytedance.sdk.bridge.gsdk.transplanted:bridge", "com.bytedance.sdk.bridge.gsdk.transplanted:bridge:2.3.0-7ce27189");
        wrappersMap.put("com.bytedance.frameworks.apm.gsdk.transplanted:memory", "com.bytedance.frameworks.apm.gsdk.transplanted:memory:5.0.21.0.overseas-rc.23-094237a4");
        wrappersMap.put("com.bytedance.fresco.gsdk.transplanted:nativeimagefilters", "com.bytedance.fresco.gsdk.transplanted:nativeimagefilters:1.13.82.7-tiktok-15-a32b01f2");
        wrappersMap.put("com.bytedance.ug.sdk.gsdk.transplanted:share-ui", "com.bytedance.ug.sdk.gsdk.transplanted:share-ui:2.4.1-rc.35-gsdk-a57747c2");
        wrappersMap.put("com.bytedance.frameworks.core.gsdk.transplanted:npth_core", "com.bytedance.frameworks.core.gsdk.transplanted:npth_core:4.2.1.oversea-rc.38-g-3e05bb02");
        wrappersMap.put("com.bytedance.frameworks.apm.gsdk.transplanted:monitor", "com.bytedance.frameworks.apm.gsdk.transplanted:monitor:5.0.21.0-rc.23-386db68a");
        wrappersMap.put("com.bytedance.frameworks.core.gsdk.transplanted:commonmonitor", "com.bytedance.frameworks.core.gsdk.transplanted:commonmonitor:5.0.21.0.overseas-rc.23-37f8982f");
        wrappersMap.put("com.bytedance.sdk.account.gsdk.transplanted:platform_google", "com.bytedance.sdk.account.gsdk.transplanted:platform_google:0.5.4-eb942540");
        wrappersMap.put("com.bytedance.frameworks.apm.gsdk.transplanted:perf-base", "com.bytedance.frameworks.apm.gsdk.transplanted:perf-base:5.0.21.0.overseas-rc.23-a19f4fff");
        wrappersMap.put("com.bytedance.ug.sdk.gsdk.transplanted:share-image-token", "com.bytedance.ug.sdk.gsdk.transplanted:share-image-token:2.4.1-rc.35-gsdk-11cc1c24");
        wrappersMap.put("com.bytedance.frameworks.core.gsdk.transplanted:apm_api", "com.bytedance.frameworks.core.gsdk.transplanted:apm_api:5.0.27-rc.2-6331a16e");
        wrappersMap.put("com.bytedance.sec.gsdk.transplanted:tpssdk-client-android-java", "com.bytedance.sec.gsdk.transplanted:tpssdk-client-android-java:3.1.2-rc1-941d3813");
        wrappersMap.put("com.bytedance.article.common.gsdk.transplanted:flipped", "com.bytedance.article.common.gsdk.transplanted:flipped:1.0.4-alpha.0-tiktokT16k-2d0cad1c");
        wrappersMap.put("com.bytedance.pipo.gsdk.transplanted:pipo_iap_3rd_google", "com.bytedance.pipo.gsdk.transplanted:pipo_iap_3rd_google:2.5.1-c4a78395");
        wrappersMap.put("com.bytedance.frameworks.core.gsdk.transplanted:npth_ref_monitor", "com.bytedance.frameworks.core.gsdk.transplanted:npth_ref_monitor:0.0.3-rc.10-ef038a63");
        wrappersMap.put("com.bytedance.news.common.gsdk.transplanted:service-manager", "com.bytedance.news.common.gsdk.transplanted:service-manager:1.0.9-1efb8773");
        wrappersMap.put("com.bytedance.sdk.account.gsdk.transplanted:account-sdk-adapter", "com.bytedance.sdk.account.gsdk.transplanted:account-sdk-adapter:0.5.4-82259dd1");
        wrappersMap.put("com.bytedance.frameworks.baselib.gsdk.transplanted:network", "com.bytedance.frameworks.baselib.gsdk.transplanted:network:4.1.79.58-gsdk-5b97ad24");
        wrappersMap.put("com.bytedance.platform.gsdk.transplanted:godzilla-lib", "com.bytedance.platform.gsdk.transplanted:godzilla-lib:3.0.3-rc.50-yz-a22133bb");
        wrappersMap.put("com.bytedance.fresco.gsdk.transplanted:animated-base", "com.bytedance.fresco.gsdk.transplanted:animated-base:1.13.82.7-tiktok-15-2fdb72fc");
        wrappersMap.put("com.bytedance.frameworks.core.gsdk.transplanted:npth_dl", "com.bytedance.frameworks.core.gsdk.transplanted:npth_dl:1.1.14-c02fce74");
        wrappersMap.put("com.bytedance.ug.sdk.gsdk.transplanted:praise_dialog_sdk_android", "com.bytedance.ug.sdk.gsdk.transplanted:praise_dialog_sdk_android:1.3.1-d501707a");
        wrappersMap.put("com.bytedance.common.gsdk.transplanted:push_settings_manager", "com.bytedance.common.gsdk.transplanted:push_settings_manager:3.8.6-a07cf70c");
        wrappersMap.put("com.bytedance.frameworks.gsdk.transplanted:gpm", "com.bytedance.frameworks.gsdk.transplanted:gpm:1.4.7-49077b82");
        // This is the last put in the block. When it returns, the map holds 178 entries, one per
        // call, and class initialization can complete. A new line added anywhere in the block
        // takes effect only when the class is initialized, which happens at most once for a given
        // class loader.
        wrappersMap.put("com.ss.android.ugc.aweme.gsdk.transplanted:thor", "com.ss.android.ugc.aweme.gsdk.transplanted:thor:1.0.7-80530949");
    }

    /**
     * Private and empty, so no code outside this class can create an instance. An instance would
     * hold nothing anyway, since the only state is the static map.
     */
    private __GSDKWrappersMap__() {
    }
}
