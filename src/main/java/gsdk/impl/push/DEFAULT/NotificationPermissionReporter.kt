/*
 * Each report sends one event whose single field holds the enum constant's name in lower case; for
 * example, POPUP_CONFIRM becomes "popup_confirm".
 */
package gsdk.impl.push.DEFAULT

import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.ICoreInternalService
import org.json.JSONObject

/** Sends the permission prompt's events to the SDK's event log. */
object NotificationPermissionReporter {

    fun reportPopupShow(scene: PopupShowScene) = send("push_permission_popup_show", "scene", scene.name)

    fun reportPopupClick(type: PopupClickType) = send("push_permission_popup_click", "click_type", type.name)

    fun reportPermissionRequest(source: PermissionRequestSource) = send("push_permission_request", "source", source.name)

    private fun send(event: String, name: String, value: String) {
        // Nothing is sent if the core service is not registered.
        ModuleManager.getService(ICoreInternalService::class.java)?.sendLog(event, JSONObject().put(name, value.lowercase()))
    }
}
