/*
 * registerRNAPI takes any Object, so the compiler checks nothing about what gets registered.
 */
package com.bytedance.ttgame.module.rn.api;

/** The host's React Native engine, when it has one: modules register the APIs its pages may call. */
public interface IRNEngineService {
    void registerRNAPI(Object api);
}
