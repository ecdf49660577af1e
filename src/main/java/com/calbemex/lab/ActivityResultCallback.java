/*
 * Receives forwarded activity results with the same three arguments as the platform callback.
 */
package com.calbemex.lab;

import android.content.Intent;

public interface ActivityResultCallback {
    /**
     * 参考 Activity#onActivityResult(requestCode, resultCode, data)
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
