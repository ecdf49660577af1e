/*
 * Serves a resource package bundled in the app's assets: each path the base class asks for is
 * opened through the AssetManager passed to the constructor.
 */
package com.calbemex.lab.resmgr;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class AssetsLocalResource extends BaseLocalResource {
    private static final String TAG = "AssetsLocalResource";

    private AssetManager assetManager;

    public AssetsLocalResource(int version, AssetManager assetManager) {
        super(version);
        this.assetManager = assetManager;
    }

    @Override
    protected InputStream getFileInputStream(String filePath) throws IOException {
        return assetManager.open(filePath);
    }
}
