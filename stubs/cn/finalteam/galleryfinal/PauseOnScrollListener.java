// Stand-in for GalleryFinal's PauseOnScrollListener (cn.finalteam.galleryfinal), which is not
// served. The stand-in has no list to scroll, so it calls nothing on it.
package cn.finalteam.galleryfinal;

public abstract class PauseOnScrollListener {
    protected final boolean pauseOnScroll;
    protected final boolean pauseOnFling;

    public PauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
    }
}
