/*
 * Wraps a stream so that the first read of any kind drains the whole wrapped stream into memory,
 * and every read after that is served from the resulting byte array. Each read call is also logged
 * together with its arguments.
 */
package com.calbemex.lab.resmgr;

import android.util.Log;

import org.apache.commons.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CacheInputStream extends InputStream {
    private static final String TAG = "CacheInputStream";
    private InputStream in;
    private ByteArrayInputStream cacheIn;
    /**
     * Set once the buffer is filled; all three read methods check it before touching cacheIn.
     */
    private boolean isCached;

    public CacheInputStream(InputStream in) {
        this.in = in;
    }

    /**
     * Reads the whole wrapped stream into cacheIn.
     */
    private void cacheStream() throws IOException {
        // Blocks until the wrapped stream ends; an IOException here leaves isCached false, so the
        // next read tries again.
        cacheIn = new ByteArrayInputStream(IOUtils.toByteArray(in));
        isCached = true;
    }

    @Override
    public int read() throws IOException {
        Log.i(TAG, "read() called with " + " isCached=" + isCached);
        if (!isCached) {
            cacheStream();
        }
        return cacheIn.read();
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        Log.i(TAG, "read() called with " + "buffer = " + buffer + " isCached=" + isCached);
        if (!isCached) {
            cacheStream();
        }
        return cacheIn.read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        Log.i(TAG, "read() called with " +
                "buffer = " + buffer + ", " +
                "byteOffset = " + byteOffset + ", " +
                "byteCount = " + byteCount +
                " isCached=" + isCached);
        if (!isCached) {
            cacheStream();
        }
        return cacheIn.read(buffer, byteOffset, byteCount);
    }
}
