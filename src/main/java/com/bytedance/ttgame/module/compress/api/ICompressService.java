/*
 * init receives the app and a CompressConfig; isSoDecoded and getSoDecompressDir report on the
 * unpacked libraries.
 */
package com.bytedance.ttgame.module.compress.api;

import android.app.Application;

import java.io.File;

/**
 * Decompression of the game's compressed native libraries.
 */
public interface ICompressService {
    void init(Application app, CompressConfig config);

    void doSoLoad();

    File getSoDecompressDir();

    boolean isSoDecoded();
}
