/*
 * Gives monitor subclasses a JSONObject extension that puts a field and returns the same object
 * for chaining.
 */
package com.bytedance.pipo.payment.common.lib

import org.json.JSONObject

/**
 * Base of the payment monitors: builds event payloads. A null value leaves the key out.
 */
open class BaseMonitor {
    fun JSONObject.addField(key: String, value: Any?): JSONObject = put(key, value)
}
