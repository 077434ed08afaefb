// Stand-in for GalleryFinal's ThemeConfig (cn.finalteam.galleryfinal): the picker's title bar colour.
package cn.finalteam.galleryfinal;

public class ThemeConfig {
    private int titleBarBgColor = 0xFF3F51B5;

    public int getTitleBarBgColor() {
        return titleBarBgColor;
    }

    public static class Builder {
        private final ThemeConfig config = new ThemeConfig();

        public Builder setTitleBarBgColor(int colour) {
            config.titleBarBgColor = colour;
            return this;
        }

        /**
         * Each call returns the one shared config, which later setters on this builder still
         * change, unlike GalleryFinal's build.
         */
        public ThemeConfig build() {
            return config;
        }
    }
}
