/*
 * Declared covariant; @UnsafeVariance lets T still be the type of onResult's parameter.
 */
package com.bytedance.ttgame.channelapi

/** A channel's answer: a code (0 for success) and its result. */
interface IChannelCallback<out T> {
    fun onResult(code: Int, result: @UnsafeVariance T)
}
