/*
 * Dispatches by module name and API name with a string-keyed parameter map. The method returns
 * nothing, so any result comes back through the RNAPICallback.
 */
package com.bytedance.ttgame.module.dynamic.api;

import com.bytedance.ttgame.module.rn.api.model.RNAPICallback;

import java.util.Map;

/** The host's dynamic modules, when it has them: runs a module's API with the given parameters. */
public interface IDynamicService {
    void runApiWithModuleName(String moduleName, String apiName, Map<String, Object> params, RNAPICallback callback);
}
