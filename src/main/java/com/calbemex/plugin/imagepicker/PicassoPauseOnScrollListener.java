package com.calbemex.plugin.imagepicker;

import cn.finalteam.galleryfinal.PauseOnScrollListener;

/**
 * Scroll listener handed to GalleryFinal; the flags say whether image loading pauses on scroll
 * and on fling. The GalleryFinal stand-in has no list, so it calls nothing on the listener.
 */
public class PicassoPauseOnScrollListener extends PauseOnScrollListener {

    public PicassoPauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
        // Both flags go straight to the base class; this class adds nothing.
        super(pauseOnScroll, pauseOnFling);
    }
}
