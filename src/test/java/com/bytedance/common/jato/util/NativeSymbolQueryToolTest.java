/*
 * Pins lookupSymbol's codes against the host's libc.so.6: 1 for a found symbol, 0 for a missing
 * one, 2 for a missing library, and 0 again for an empty library name.
 */
package com.bytedance.common.jato.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeSymbolQueryToolTest {

    @Test
    public void looksUpSymbolsThroughTheNativeLibrary() {
        assertEquals(1, NativeSymbolQueryTool.lookupSymbol("libc.so.6", "malloc"));
        assertEquals(0, NativeSymbolQueryTool.lookupSymbol("libc.so.6", "no_such_symbol_here"));
        assertEquals(2, NativeSymbolQueryTool.lookupSymbol("libno_such_library.so", "malloc"));
        assertEquals(0, NativeSymbolQueryTool.lookupSymbol("", "malloc"));
    }
}
