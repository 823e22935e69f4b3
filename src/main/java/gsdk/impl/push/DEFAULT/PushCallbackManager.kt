/*
 * A single shared list of push callbacks. getCallbacks returns the live list itself, so callers
 * add and remove directly on it.
 */
package gsdk.impl.push.DEFAULT

import com.bytedance.ttgame.module.push.api.IPushCallback
import java.util.concurrent.CopyOnWriteArrayList

/** The push callbacks the game registered; IntransitActivity walks them on each click. */
class PushCallbackManager private constructor() {

    /**
     * Copy-on-write lets the list be iterated while callbacks are added or removed.
     */
    private val callbacks: MutableList<IPushCallback> = CopyOnWriteArrayList()

    fun getCallbacks(): MutableList<IPushCallback> = callbacks

    companion object {
        private val instance = PushCallbackManager()

        @JvmStatic
        fun getInstance(): PushCallbackManager = instance
    }
}
