/*
 * The priority in header is handed to Log.println by GLogService.
 */
package com.bytedance.ttgame.main.internal.log;

public interface IGLogService {
    void header(int priority, String tag, String message);

    void d(String tag, String message);

    void e(String tag, GLogPathData pathData);
}
