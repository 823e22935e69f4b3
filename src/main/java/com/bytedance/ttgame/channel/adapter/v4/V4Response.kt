/*
 * Every field starts null and stays null when the answer omits its key.
 */
package com.bytedance.ttgame.channel.adapter.v4

/** The SDK server's pay API answer; data is encrypted (see IPayService). */
class V4Response {
    var code: Int? = null
    var msg: String? = null
    var log_id: String? = null
    var data: String? = null
}
