/*
 * Accepts any existing file and loads classes by name from the given loader instead.
 */
package com.draratro.huey.dlna;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN, not the product: Android's dalvik.system.DexFile, which can't open a dex file on the
 * JVM. An existing file opens; its classes are looked up on the class path given to loadClass,
 * where a run puts the plug-in an app would ship in that file.
 */
@Implements(DexFile.class)
public class ShadowDexFile {

    @Implementation
    protected void __constructor__(File file) throws IOException {
        if (!file.isFile()) {
            throw new IOException("unable to open " + file);
        }
    }

    @Implementation
    protected Class<?> loadClass(String name, ClassLoader loader) {
        try {
            return Class.forName(name, true, loader);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
