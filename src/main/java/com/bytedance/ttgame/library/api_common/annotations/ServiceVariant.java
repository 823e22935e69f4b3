/*
 * Kept at runtime so that ModuleManager can read it from a loaded class; a class without it never
 * matches a variant lookup.
 */
package com.bytedance.ttgame.library.api_common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks one of several implementations of a module interface; ModuleManager.getService(Class, String)
 * picks the implementation whose variant matches.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ServiceVariant {
    String variant();
}
