package com.bytedance.ttgame.framework.module.util

/**
 * The SDK is built per flavor; this build is the international one (Google Play billing and
 * sign-in, overseas monitor hosts).
 */
fun isI18nFlavor(): Boolean = true
