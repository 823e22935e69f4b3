/*
 * Reads the private content-root view group out of an activity's window decor view by reflection.
 * The static block resolves the decor class and its field once, at class load; if either lookup
 * fails, the statics stay unset and getContentRoot returns null on every call.
 */
package com.bytedance.common.jato.memory.LeakRepair;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.common.jato.util.ReflectUtil;

import java.lang.reflect.Field;

public class DecorViewAccessor {
  private static Class decorViewClass;
  private static Field contentRootField;
  static {
    try {
      decorViewClass = Class.forName("com.android.internal.policy.DecorView");
      contentRootField = ReflectUtil.findField(decorViewClass, "mContentRoot");
      contentRootField.setAccessible(true);
    } catch (Exception ignored) {
    }
  }
  public static ViewGroup getContentRoot(Activity activity) {
    if (activity == null || contentRootField == null || decorViewClass == null) {
      return null;
    }

    View decorView = activity.getWindow().getDecorView();
    // A decor view of any other class returns null instead of failing the field read.
    if (!decorViewClass.isInstance(decorView)) {
      return null;
    }

    ViewGroup contentRoot = null;
    try {
      contentRoot = (ViewGroup) contentRootField.get(decorView);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    return contentRoot;
  }

}
