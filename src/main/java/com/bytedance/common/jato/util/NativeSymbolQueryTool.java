/*
 * Asks native code whether a symbol can be found in a named dynamic library and returns an int
 * code. The arguments and the library load are checked in Java first, and the native result is
 * passed back unchanged.
 */
package com.bytedance.common.jato.util;

import com.bytedance.common.jato.NativeLibLoader;

/**
 * 检查指定动态库是否可以找到对应 Symbol。
 */
public class NativeSymbolQueryTool {
    // 未找到或无法查询
    private static final int resultNone = 0x00;
    // 找到了指定符号
    private static final int resultFound = 0x01;
    // 查找出现错误
    private static final int resultError = 0x02;

    /**
     * 检查指定动态库是否可以找到对应 Symbol
     *
     * @param libName    动态库名
     * @param symbolName 符号名
     * @return 查询结果
     */
    public static int lookupSymbol(String libName, String symbolName) {
        // Null or empty names and a failed library load all yield resultNone, so 0 does not
        // distinguish an absent symbol from a query that never ran.
        if (libName == null || libName.isEmpty() || symbolName == null || symbolName.isEmpty()) {
            return resultNone;
        }

        if (!NativeLibLoader.loadLibrary()) {
            return resultNone;
        }
        return nativeDlsymResult(libName, symbolName);
    }

    private static native int nativeDlsymResult(String libName, String symbolName);
}
