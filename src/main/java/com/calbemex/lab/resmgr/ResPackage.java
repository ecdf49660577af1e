/*
 * Immutable pairing of a package directory with its version number; toString() shows both for
 * logging.
 */
package com.calbemex.lab.resmgr;

import java.io.File;

public class ResPackage {
    public final File file;
    public final int version;

    public ResPackage(File file, int version) {
        this.file = file;
        this.version = version;
    }

    @Override
    public String toString() {
        return "ResPackage{" +
                "file=" + file +
                ", version=" + version +
                '}';
    }
}
