// Stand-in for GalleryFinal's CoreConfig (cn.finalteam.galleryfinal), which is not served.
package cn.finalteam.galleryfinal;

import android.content.Context;

public class CoreConfig {
    private Context context;
    private ImageLoader imageLoader;
    private ThemeConfig themeConfig;
    private FunctionConfig functionConfig;
    private PauseOnScrollListener pauseOnScrollListener;
    private boolean noAnimation;

    public Context getContext() {
        return context;
    }

    public static class Builder {
        private final CoreConfig config = new CoreConfig();

        public Builder(Context context, ImageLoader imageLoader, ThemeConfig themeConfig) {
            config.context = context;
            config.imageLoader = imageLoader;
            config.themeConfig = themeConfig;
        }

        public Builder setFunctionConfig(FunctionConfig functionConfig) {
            config.functionConfig = functionConfig;
            return this;
        }

        public Builder setPauseOnScrollListener(PauseOnScrollListener listener) {
            config.pauseOnScrollListener = listener;
            return this;
        }

        public Builder setNoAnimcation(boolean noAnimation) {
            config.noAnimation = noAnimation;
            return this;
        }

        /**
         * The builder's own instance is returned, so setters called after build() still change the
         * built config.
         */
        public CoreConfig build() {
            return config;
        }
    }
}
