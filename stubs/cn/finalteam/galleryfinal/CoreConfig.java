// Stand-in for GalleryFinal's CoreConfig (cn.finalteam.galleryfinal): the context, image loader and theme
// the picker uses.
package cn.finalteam.galleryfinal;

import android.content.Context;

public class CoreConfig {
    private Context context;
    private ImageLoader imageLoader;
    private ThemeConfig themeConfig;

    public Context getContext() {
        return context;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public ThemeConfig getThemeConfig() {
        return themeConfig;
    }

    public static class Builder {
        private final CoreConfig config = new CoreConfig();

        public Builder(Context context, ImageLoader imageLoader, ThemeConfig themeConfig) {
            config.context = context;
            config.imageLoader = imageLoader;
            config.themeConfig = themeConfig;
        }

        // Each call to the picker brings its own FunctionConfig: the default is accepted, not kept.
        public Builder setFunctionConfig(FunctionConfig functionConfig) {
            return this;
        }

        public CoreConfig build() {
            return config;
        }
    }
}
