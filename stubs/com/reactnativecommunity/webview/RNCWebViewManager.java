// Stand-in for react-native-webview's view manager (its Java side needs the real React Native
// runtime): makes a WebView for the "RNCWebView" component, with the library's client.
package com.reactnativecommunity.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

public class RNCWebViewManager extends ViewManager<WebView> {
  @Override
  public String getName() {
    return "RNCWebView";
  }

  @Override
  protected WebView createViewInstance(ThemedReactContext reactContext) {
    return new WebView(reactContext);
  }

  @Override
  protected void addEventEmitters(ThemedReactContext reactContext, WebView view) {
    view.setWebViewClient(new RNCWebViewClient());
  }

  protected static class RNCWebViewClient extends WebViewClient {
  }
}
