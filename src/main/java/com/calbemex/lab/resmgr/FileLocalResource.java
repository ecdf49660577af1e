/*
 * Serves a resource package unpacked on disk, opening each requested path as a file under the
 * package directory and passing its version to the base class.
 */
package com.calbemex.lab.resmgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileLocalResource extends BaseLocalResource {

    private File packageFile;

    public FileLocalResource(ResPackage resPackage) {
        super(resPackage.version);
        this.packageFile = resPackage.file;
    }

    @Override
    protected InputStream getFileInputStream(String path) throws IOException {
        return new FileInputStream(new File(packageFile, path));
    }
}
