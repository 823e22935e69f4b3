/*
 * Keeps a static application context set by apply, and falls back to it when a region lookup gets
 * no activity.
 */
package com.bytedance.pipo.game;

import android.app.Activity;
import android.content.Context;

import java.util.Locale;

/** Global config of the pay stack: the application, whose locale gives the app region. */
public class GlobalConfig {
    private static Context appContext;

    public static void apply(Context context) {
        appContext = context;
    }

    /** The country of the activity's locale, else of the application's, else of the default locale. */
    public static String getAppRegion(Activity activity) {
        Context context = activity != null ? activity : appContext;
        // Only the first locale in the configuration's list is read; a call made before apply with
        // no activity uses the JVM default, so en_US gives "US".
        Locale locale = context == null ? Locale.getDefault() : context.getResources().getConfiguration().getLocales().get(0);
        return locale.getCountry();
    }
}
