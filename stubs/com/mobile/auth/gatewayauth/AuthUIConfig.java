// Stand-in for the one-click phone sign-in SDK's login page settings (com.mobile.auth.gatewayauth): the
// stand-in draws no login page, so the settings are accepted and not kept.
package com.mobile.auth.gatewayauth;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class AuthUIConfig {

    public static class Builder {
        public Builder setLogoHidden(boolean hidden) {
            return this;
        }

        public Builder setStatusBarHidden(boolean hidden) {
            return this;
        }

        public Builder setLogoImgDrawable(Drawable drawable) {
            return this;
        }

        public Builder setLogoScaleType(ImageView.ScaleType scaleType) {
            return this;
        }

        public AuthUIConfig create() {
            return new AuthUIConfig();
        }
    }
}
