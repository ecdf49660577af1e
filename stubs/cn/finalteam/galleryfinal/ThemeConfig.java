// Stand-in for GalleryFinal's ThemeConfig (cn.finalteam.galleryfinal), which is not served.
// The stand-in has no screen, so a theme carries nothing.
package cn.finalteam.galleryfinal;

public class ThemeConfig {
    public static final ThemeConfig DEFAULT = new ThemeConfig();

    private ThemeConfig() {
    }
}
