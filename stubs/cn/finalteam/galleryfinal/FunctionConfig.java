// Stand-in for GalleryFinal's FunctionConfig (cn.finalteam.galleryfinal), which is not served.
// The options concern the gallery screen, which the stand-in does not have.
package cn.finalteam.galleryfinal;

public class FunctionConfig {
    private boolean enableEdit;
    private boolean enableCamera;
    private boolean enablePreview;

    public static class Builder {
        private final FunctionConfig config = new FunctionConfig();

        public Builder setEnableEdit(boolean enable) {
            config.enableEdit = enable;
            return this;
        }

        public Builder setEnableCamera(boolean enable) {
            config.enableCamera = enable;
            return this;
        }

        public Builder setEnablePreview(boolean enable) {
            config.enablePreview = enable;
            return this;
        }

        public FunctionConfig build() {
            return config;
        }
    }
}
