package com.calbemex.plugin.imagepicker;

import cn.finalteam.galleryfinal.ImageLoader;

/**
 * Image loader handed to GalleryFinal. The GalleryFinal stand-in has no screen and shows no
 * images, so it calls nothing on the loader.
 */
public class PicassoImageLoader implements ImageLoader {
}
