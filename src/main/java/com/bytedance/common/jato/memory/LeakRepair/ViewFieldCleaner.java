/*
 * Sets every non-static View-typed instance field of an object to null, finding the fields by
 * reflection across its class chain. Only app classes are walked: the object's own class must pass
 * the name filter, and the walk stops at the first superclass that fails it.
 */
package com.bytedance.common.jato.memory.LeakRepair;

import android.text.TextUtils;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ViewFieldCleaner {
  // Only classes under "com." that are not android/androidx are processed.
  private static boolean isFrameworkClass(String className) {
    // An empty name counts as framework, so it is never walked.
    if (TextUtils.isEmpty(className)) {
      return true;
    }
    if (className.startsWith("android.") || className.startsWith("androidx.")) {
      return true;
    }
    return !className.startsWith("com.");
  }

  /**
   * Example: MyFragment extends BaseFragment extends an androidx Fragment, where both app classes
   * start with "com."; fields of those two classes are collected and the walk stops at the
   * androidx class.
   */
  private static List<Field> collectFields(Object target) {
    Class<?> cls = target.getClass();
    List<Field> resultList = new ArrayList<>();
    if (isFrameworkClass(cls.getName())) {
      return resultList;
    }
    while (cls != null) {
      List<Field> thisClsFields = new ArrayList<>(Arrays.asList(cls.getDeclaredFields()));
      resultList.addAll(thisClsFields);
      cls = cls.getSuperclass();
      if (cls != null && isFrameworkClass(cls.getName())) {
        break;
      }
    }
    return resultList;
  }

  public static void clearViewFields(Object target) {
    List<Field> allFields = collectFields(target);
    Iterator iterator = allFields.iterator();
    while (iterator.hasNext()) {
      Field field = (Field) iterator.next();
      if (Modifier.isStatic(field.getModifiers())) {
        // Ignore static fields.
        continue;
      }
      Class<?> fieldType = field.getType();
      field.setAccessible(true);
      // Only fields whose type is a View are cleared.
      if (View.class.isAssignableFrom(fieldType)) {
        try {
          // Fields already null are left alone. Failures on get or set are swallowed, so one bad
          // field does not stop the rest.
          View view = (View) field.get(target);
          if (view == null) {
            continue;
          }

          field.set(target, null);
        } catch (Throwable ignored) {

        }
      }
    }
  }
}
