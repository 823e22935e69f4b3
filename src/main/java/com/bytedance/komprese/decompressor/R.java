package com.bytedance.komprese.decompressor;

public final class R {
    private R() {
    }
}
