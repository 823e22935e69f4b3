/*
 * Versions the service can be initialized with, as passed to init.
 */
package com.bytedance.pipo.iap.solution.general.enums;

public enum IapVersion {
    V3, UNKNOWN
}
