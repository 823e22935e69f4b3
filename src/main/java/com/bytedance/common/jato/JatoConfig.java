/*
 * An immutable holder of one flag; JatoXL's private debug helper writes its messages to logcat
 * only while the stored config has it set.
 */
package com.bytedance.common.jato;

/**
 * Options handed to JatoXL.init.
 */
public class JatoConfig {
    private final boolean debug;

    public JatoConfig(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }
}
