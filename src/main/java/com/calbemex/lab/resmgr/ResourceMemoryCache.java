/*
 * Memory cache of resource bytes that measures each entry by its byte length, so maxSize is a byte
 * budget and the least recently used entries are evicted first.
 */
package com.calbemex.lab.resmgr;

import android.support.v4.util.LruCache;

public class ResourceMemoryCache extends LruCache<String, ResourceMemoryCache.CacheNode> {

    public ResourceMemoryCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, CacheNode value) {
        return value.data.length;
    }

    public static class CacheNode {
        public byte[] data;
    }
}
