// Stand-in for GalleryFinal's FunctionConfig (cn.finalteam.galleryfinal): what the picker offers
// (images or videos, how many may be chosen).
package cn.finalteam.galleryfinal;

public class FunctionConfig {
    private boolean video;
    private int mutiSelectMaxSize = 9;

    public boolean isVideo() {
        return video;
    }

    public int getMutiSelectMaxSize() {
        return mutiSelectMaxSize;
    }

    public static class Builder {
        private final FunctionConfig config = new FunctionConfig();

        // This picker has no camera cell and no preview page: these two settings are accepted, not kept.
        public Builder setEnableCamera(boolean enable) {
            return this;
        }

        public Builder setEnablePreview(boolean enable) {
            return this;
        }

        public Builder setVideo(boolean video) {
            config.video = video;
            return this;
        }

        public Builder setMutiSelectMaxSize(int maxSize) {
            config.mutiSelectMaxSize = maxSize;
            return this;
        }

        public FunctionConfig build() {
            return config;
        }
    }
}
