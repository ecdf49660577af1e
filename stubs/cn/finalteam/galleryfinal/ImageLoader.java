// Stand-in for GalleryFinal's ImageLoader (cn.finalteam.galleryfinal), which is not served.
// The stand-in shows no images, so it calls nothing on its loader.
package cn.finalteam.galleryfinal;

public interface ImageLoader {
}
