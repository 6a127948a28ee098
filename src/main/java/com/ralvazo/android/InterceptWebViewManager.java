/*
 * Registers a variant of the community WebView view manager under the React name
 * RCTInterceptWebView, whose WebView client lets the view load URLs itself instead of overriding
 * them.
 */
package com.ralvazo.android;

import android.webkit.WebView;

import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.reactnativecommunity.webview.RNCWebViewManager;

@ReactModule(name = InterceptWebViewManager.REACT_CLASS)
public class InterceptWebViewManager extends RNCWebViewManager {
    protected static final String REACT_CLASS = "RCTInterceptWebView";
    
    @Override
    public String getName() {
        return REACT_CLASS;
    }
    
    @Override
    protected void addEventEmitters(ThemedReactContext reactContext, WebView view) {
        // This override does not call super, so the view gets only the client below and none of
        // the base manager's event emitters.
        view.setWebViewClient(new InterceptWebViewManager.RNCWebViewClient());
    }
    
    protected static class RNCWebViewClient extends RNCWebViewManager.RNCWebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false from this overload lets the WebView load the requested URL itself.
            return false;
        }
    }
}
