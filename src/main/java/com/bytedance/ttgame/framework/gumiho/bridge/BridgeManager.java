/*
 * Routes calls arriving from a JSON-based bridge to Java methods on registered modules, using one
 * shared singleton. register stores each module by name and hands it, with the shared method map,
 * to ReflectUtils.collectMethods, which fills the map that invoke and invokeAsync look keys up in.
 * Both callers parse the JSON arguments, add taskId if it is absent, turn the JSON into a
 * positional argument list from the method's BridgeParam descriptors, then call the method
 * reflectively. invoke returns the method's result and answers every failure with an empty string;
 * invokeAsync reports failures through the callback instead.
 */
package com.bytedance.ttgame.framework.gumiho.bridge;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.bytedance.ttgame.framework.gumiho.bridge.model.BridgeMethod;
import com.bytedance.ttgame.framework.gumiho.bridge.model.BridgeParam;
import com.bytedance.ttgame.framework.gumiho.bridge.utils.CollectionConverter;
import com.bytedance.ttgame.framework.gumiho.bridge.utils.JsonParser;
import com.bytedance.ttgame.framework.gumiho.bridge.utils.JsonWriter;
import com.bytedance.ttgame.framework.gumiho.bridge.utils.ReflectUtils;

public class BridgeManager {

    private static final String TAG = "GumihoBridgeManager";

    private static volatile BridgeManager instance;

    /**
     * Keyed by module name; register refuses a name that is already present, so the first module
     * registered under a name keeps it.
     */
    private ConcurrentHashMap<String, BridgeModule> modules = new ConcurrentHashMap<>();
    /**
     * Keyed by the string that callers pass as methodNameWithArgType.
     */
    private ConcurrentHashMap<String, BridgeMethod> methods = new ConcurrentHashMap<>();

    /**
     * Simple type names that getDefaultValue checks to choose a default for a parameter whose key
     * is missing from the JSON; each capacity equals the number of names added below.
     */
    private static List<String> numberTypeNames = new ArrayList<>(10);
    private static List<String> stringTypeNames = new ArrayList<>(1);
    private static List<String> booleanTypeNames = new ArrayList<>(2);

    static {
        numberTypeNames.add(int.class.getSimpleName());
        numberTypeNames.add(Integer.class.getSimpleName());
        numberTypeNames.add(long.class.getSimpleName());
        numberTypeNames.add(Long.class.getSimpleName());
        numberTypeNames.add(float.class.getSimpleName());
        numberTypeNames.add(Float.class.getSimpleName());
        numberTypeNames.add(short.class.getSimpleName());
        numberTypeNames.add(Short.class.getSimpleName());
        numberTypeNames.add(double.class.getSimpleName());
        numberTypeNames.add(Double.class.getSimpleName());

        stringTypeNames.add(String.class.getSimpleName());

        booleanTypeNames.add(boolean.class.getSimpleName());
        booleanTypeNames.add(Boolean.class.getSimpleName());
    }

    private BridgeManager() {
    }

    /**
     * Double-checked locking: the volatile field makes other threads see a fully built instance,
     * and the second null check inside the lock stops two threads from both creating one.
     */
    public static BridgeManager getInstance() {
        if (instance == null) {
            synchronized (BridgeManager.class) {
                if (instance == null) {
                    instance = new BridgeManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null module, an empty name or a duplicate name only logs a warning. The module is stored
     * before methods are collected, so if collectMethods throws, the module stays registered.
     */
    public void register(BridgeModule bridgeModule) {
        if (bridgeModule != null && !TextUtils.isEmpty(bridgeModule.getName())
                && !modules.containsKey(bridgeModule.getName())) {
            Log.d(TAG, "register" + bridgeModule.getName());
            modules.put(bridgeModule.getName(), bridgeModule);
            try {
                ReflectUtils.collectMethods(bridgeModule, methods);
            } catch (Exception e) {
                e.printStackTrace();
                Log.w(TAG, "register err" + e);
            }
        } else {
            Log.w(TAG, "bridgeModule is null or empity");
        }
    }

    /**
     * 根据typeName, 即参数类型名称, 获取默认值
     */
    private Object getDefaultValue(String typeName) {
        // Every numeric type gets a boxed Integer 0, even for long or double parameters; any type
        // not listed, such as List or Map, gets null.
        if (numberTypeNames.contains(typeName)) {
            return 0;
        }
        if (booleanTypeNames.contains(typeName)) {
            return false;
        }
        if (stringTypeNames.contains(typeName)) {
            return "";
        }
        return null;
    }

    /**
     * 转换参数类型
     */
    private Object convertArg(String typeName, String paramName, Object jsonArg) {
        // Java null, JSON null (whose toString is "null") and the string "null" in any letter case
        // all become null.
        if (jsonArg == null || "null".equalsIgnoreCase(jsonArg.toString())) {
            return null;
        } else if ("List".equals(typeName) && jsonArg instanceof JSONArray) {
            return CollectionConverter.toList(jsonArg);
        } else if ("Map".equals(typeName) && jsonArg instanceof JSONObject) {
            return CollectionConverter.toMap(jsonArg);
        }
        return jsonArg;
    }

    /**
     * 根据json类型的参数和BridgeMethod, 构建Java可执行的入参数
     */
    private List<Object> buildArgs(JSONObject args,
                                   BridgeMethod method,
                                   BridgeCallback callback) {
        List<Object> result = new ArrayList<>();
        for (BridgeParam bridgeParam : method.getParams()) {
            // A callback parameter, matched by simple name or by assignable type, receives the
            // caller's callback instead of a JSON value.
            if (bridgeParam.getTypeName().equals(BridgeCallback.class.getSimpleName())
                    || BridgeCallback.class.isAssignableFrom(bridgeParam.getType())) {
                result.add(callback);
            } else {
                // When args is null, every non-callback parameter is skipped, so the list is
                // shorter than the parameter list.
                if (args != null) {
                    // opt returns null for a missing key, so a missing "flag" key for a boolean
                    // parameter yields false and a missing one for a Map yields null.
                    Object arg = args.opt(bridgeParam.getKey());
                    if (arg == null) {
                        arg = getDefaultValue(bridgeParam.getTypeName());
                    }
                    result.add(convertArg(bridgeParam.getTypeName(), bridgeParam.getParamName(), arg));
                }
            }
        }
        return result;
    }

    public Object invoke(String methodNameWithArgType, String jsonArgs, String taskId, BridgeCallback callback) {
        BridgeMethod method = methods.get(methodNameWithArgType);
        if (method == null) {
            return "";
        }
        // An unknown key, an async method and a thrown exception all produce the same empty
        // string.
        if (method.isSync()) {
            JSONObject jsonObject = JsonParser.toJsonObject(jsonArgs);
            // A taskId already present in the JSON takes precedence over the argument.
            if (!jsonObject.has("taskId")) {
                JsonWriter.put(jsonObject, "taskId", taskId);
            }
            try {
                return ReflectUtils.invokeMethod(method.getTarget(), method.getMethod(),
                        buildArgs(jsonObject, method, callback));
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                return "";
            }
        }
        return "";
    }


    public void invokeAsync(String methodNameWithArgType, String jsonArgs, String taskId, BridgeCallback callback) {
        BridgeMethod method = methods.get(methodNameWithArgType);
        // callback is used on every failure path, so it must be non-null.
        if (method == null) {
            JSONObject jsonObject = new JSONObject();
            JsonWriter.put(jsonObject, "code", BridgeErrorCode.ERROR);
            JsonWriter.put(jsonObject, "message", "no such async method named" + methodNameWithArgType);
            callback.onResult(BridgeErrorCode.ERROR, jsonObject.toString());
            return;
        }
        if (!method.isSync()) {
            JSONObject jsonObject = JsonParser.toJsonObject(jsonArgs);
            if (!jsonObject.has("taskId")) {
                JsonWriter.put(jsonObject, "taskId", taskId);
            }
            try {
                // The return value is discarded; an async method delivers its result through the
                // callback placed in its arguments by buildArgs.
                ReflectUtils.invokeMethod(method.getTarget(), method.getMethod(), buildArgs(jsonObject, method, callback));
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                JSONObject errorResult = new JSONObject();
                JsonWriter.put(errorResult, "code", BridgeErrorCode.ERROR);
                JsonWriter.put(errorResult, "message", "call async method error" + e);
                callback.onResult(BridgeErrorCode.ERROR, errorResult.toString());
            }
        } else {
            // A sync method called through this path gets the same "no such async method" error as
            // an unknown key.
            JSONObject jsonObject = new JSONObject();
            JsonWriter.put(jsonObject, "code", BridgeErrorCode.ERROR);
            JsonWriter.put(jsonObject, "message", "no such async method named" + methodNameWithArgType);
            callback.onResult(BridgeErrorCode.ERROR, jsonObject.toString());
        }
    }
}
