/*
 * Starts the Weex engine once per process and registers the custom components and modules that JS
 * pages use by name. Core components and modules are always registered. The quotation components
 * and the map component are looked up by reflection and registered only when a matching gmu
 * package file is found. That file is looked for in the sandbox gmu folder or, if the folder is
 * absent, in the bundled gmu assets. All registrations share one try block, so a WXException or
 * IOException stops the rest and is only printed.
 */
package com.wellebex.jsnative;

import android.app.Application;

import com.alibaba.android.bindingx.plugin.weex.WXBindingXModule;
import com.alibaba.android.bindingx.plugin.weex.WXExpressionBindingModule;
import com.alibaba.weex.commons.adapter.ImageAdapter;
import com.alibaba.weex.commons.adapter.JSExceptionAdapter;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.jsnative.extend.component.WXComponentSyncTest;
import com.wellebex.jsnative.extend.component.WXWebEx;
import com.wellebex.jsnative.extend.component.WxFragmentComponent;
import com.wellebex.jsnative.extend.component.multiPicker.MultiPickerComponent;
import com.wellebex.jsnative.extend.module.GeolocationModule;
import com.wellebex.jsnative.extend.module.HeadModule;
import com.wellebex.jsnative.extend.module.LightJSBridge;
import com.wellebex.jsnative.extend.module.NavigatorModule;
import com.wellebex.jsnative.extend.module.ScrollViewModule;
import com.wellebex.jsnative.extend.module.SystemModule;
import com.wellebex.jsnative.extend.module.WXEventModule;
import com.wellebex.jsnative.extend.module.WXWebViewModuleEx;
import com.wellebex.jsnative.extend.module.WebgmuModule;
import com.wellebex.jsnative.extend.module.actionsheet.ActionSheetModule;
import com.taobao.gcanvas.bridges.weex.GCanvasWeexModule;
import com.taobao.gcanvas.bridges.weex.WXGCanvasWeexComponent;

import java.io.File;
import java.io.IOException;

import org.apache.weex.InitConfig;
import org.apache.weex.WXSDKEngine;
import org.apache.weex.adapter.GlideBasedDrawableLoader;
import org.apache.weex.common.WXException;

public class JsNativeManager {
    /**
     * Static, so init runs its body only on the first call in the process, whichever instance is
     * used.
     */
    private static boolean isInit;
    private static JsNativeManager jsNativeManager;

    /**
     * Creates the instance lazily on first call and returns that same one afterwards.
     */
    public static JsNativeManager getInstance() {
        if (jsNativeManager == null) {
            jsNativeManager = new JsNativeManager();
        }
        return jsNativeManager;
    }

    /**
     * 初始化
     *
     * @param application
     */
    public void init(Application application) {
        if (!isInit) {
            // Set before the engine starts, so if a later step throws, later calls still skip init
            // rather than retrying.
            isInit = true;
            WXSDKEngine.addCustomOptions("appName", application.getPackageName());
            WXSDKEngine.addCustomOptions("appGroup", "wellebex");
            // The custom options are added first so they are in place when the engine is
            // initialized with the image, drawable and JS exception adapters.
            WXSDKEngine.initialize(application,
                    new InitConfig.Builder()
                            .setImgAdapter(new ImageAdapter())
                            .setDrawableLoader(new GlideBasedDrawableLoader(application))
                            .setJSExceptionAdapter(new JSExceptionAdapter()).build()
            );
            //weex 注册 自定义组件--前面为组件名,后面为组件类名
            try {
                // Each string is the tag name pages use, and the class supplies its behaviour.
                WXSDKEngine.registerComponent("picker", MultiPickerComponent.class);
                WXSDKEngine.registerComponent("synccomponent", WXComponentSyncTest.class);
                WXSDKEngine.registerComponent("fragmentview", WxFragmentComponent.class);
                WXSDKEngine.registerComponent("web", WXWebEx.class);
                WXSDKEngine.registerComponent("canvas", WXGCanvasWeexComponent.class);
                WXSDKEngine.registerModule("gcanvas", GCanvasWeexModule.class);
                WXSDKEngine.registerModule("actionSheet", ActionSheetModule.class);
                WXSDKEngine.registerModule("event", WXEventModule.class);
                WXSDKEngine.registerModule("webgmu",WebgmuModule.class);
                WXSDKEngine.registerModule("head", HeadModule.class);
                WXSDKEngine.registerModule("LightJSBridge", LightJSBridge.class);
                WXSDKEngine.registerModule("system", SystemModule.class);
                WXSDKEngine.registerModule("scrollerview", ScrollViewModule.class);
                WXSDKEngine.registerModule("geolocation", GeolocationModule.class);
                WXSDKEngine.registerModule("navigator", NavigatorModule.class);
                WXSDKEngine.registerModule("expressionBinding", WXExpressionBindingModule.class);
                WXSDKEngine.registerModule("binding", WXBindingXModule.class);
                // "binding" and "bindingx" are two names for the same module class.
                WXSDKEngine.registerModule("bindingx", WXBindingXModule.class);
                // The third argument sets Weex's global flag for this module.
                WXSDKEngine.registerModule("webview", WXWebViewModuleEx.class, true);

                String[] gmuFile;
                // The sandbox copy takes precedence: the bundled asset list is used only when this
                // folder does not exist.
                File f = new File( GmuUtils.getSandBoxPathNoSlash() + "/gmu");
                if (f.exists()) {
                    gmuFile = f.list();
                } else {
                    gmuFile = application.getAssets().list(GmuUtils.constructAssetName("gmu"));
                }
                // Files match by exact name only, and the list is walked once for each optional
                // package.
                for (String filename : gmuFile) {
                    if("jsnativequote.gmu".equals(filename)){
                        try {
                            // All eight classes are resolved before any is registered, so one
                            // missing class means none of the quotation components nor the
                            // data-center module is registered.
                            Class quoteComponent = Class.forName("com.wellebex.jsnquotation.component.WxRealTimeComponent");
                            Class klineViewComponent = Class.forName("com.wellebex.jsnquotation.component.WxKlineViewComponent");
                            Class trendViewComponent = Class.forName("com.wellebex.jsnquotation.component.WxTrendViewComponent");
                            Class netValueComponent = Class.forName("com.wellebex.jsnquotation.component.WxNetValueComponent");
                            Class chartViewComponent = Class.forName("com.wellebex.jsnquotation.component.WxChartViewComponent");
                            Class quoteBarComponent = Class.forName("com.wellebex.jsnquotation.component.WxQuoteBarComponent");
                            Class focusInfoComponent = Class.forName("com.wellebex.jsnquotation.component.WxFocusInfoComponent");
                            Class apiModule = Class.forName("com.wellebex.jsnquotation.module.DataCenterModule");
                            //集成行情组件
                            WXSDKEngine.registerComponent("stockinfo", quoteComponent);
                            WXSDKEngine.registerComponent("klineview", klineViewComponent);
                            WXSDKEngine.registerComponent("trendview", trendViewComponent);
                            WXSDKEngine.registerComponent("netvalueview", netValueComponent);
                            WXSDKEngine.registerComponent("chartview", chartViewComponent);
                            WXSDKEngine.registerComponent("quotebar",quoteBarComponent);
                            WXSDKEngine.registerComponent("focusinfo",focusInfoComponent);
                            WXSDKEngine.registerModule("dataCenter", apiModule);
                        } catch (ClassNotFoundException e) {
                            // Only printed; the engine keeps running without these components.
                            e.printStackTrace();
                        }

                        // Stops at the first match, so these registrations happen at most once.
                        break;
                    }
                }
                for (String filename : gmuFile) {
                    // Either of two package file names enables the map component.
                    if("jsnmapbaidu.gmu".equals(filename) || "jsnbaidumap.gmu".equals(filename)){
                        try{
                            Class wxMap = Class.forName("com.wellebex.jsnbaidumap.component.WXMapComponent");
                            WXSDKEngine.registerComponent("map",wxMap);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            } catch (WXException e) {
                // A failed registration skips every later one in the try block, including the gmu
                // scan.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
