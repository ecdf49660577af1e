/*
 * Base class for frames built from native views; it only reports itself as native through
 * isNativeFrame.
 */
package com.calbemex.lab.frame;

import com.calbemex.lab.Frame;
import com.calbemex.lab.FrameEntry;

public abstract class NativeFrame extends Frame {


    public NativeFrame(FrameEntry frameEntry) {
        super(frameEntry);
    }

    @Override
    public boolean isNativeFrame() {
        return true;
    }
}
