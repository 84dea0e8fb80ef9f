// Stand-in for the Weex SDK (org.apache.weex, not served): the adapters handed to WXSDKEngine.initialize.
package org.apache.weex;

import org.apache.weex.adapter.IDrawableLoader;
import org.apache.weex.adapter.IWXImgLoaderAdapter;
import org.apache.weex.adapter.IWXJSExceptionAdapter;

public class InitConfig {
    IWXImgLoaderAdapter imgAdapter;
    IDrawableLoader drawableLoader;
    IWXJSExceptionAdapter jsExceptionAdapter;

    public static class Builder {
        private final InitConfig config = new InitConfig();

        public Builder setImgAdapter(IWXImgLoaderAdapter adapter) {
            config.imgAdapter = adapter;
            return this;
        }

        public Builder setDrawableLoader(IDrawableLoader loader) {
            config.drawableLoader = loader;
            return this;
        }

        public Builder setJSExceptionAdapter(IWXJSExceptionAdapter adapter) {
            config.jsExceptionAdapter = adapter;
            return this;
        }

        public InitConfig build() {
            return config;
        }
    }
}
