/*
 * Exposes native AR tracking to page scripts: the constructor builds an ArCoreProvider and
 * registers this object on the WebView as `__nativeProviders`, so scripts can reach the provider
 * through getArCoreProvider().
 */
package com.garviro.providers;

import android.os.Build;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.garviro.providers.arcore.ArCoreProvider;

public class ProvidersJsInterface {
  public static final String INTERFACE_NAME = "__nativeProviders";
  private final ArCoreProvider mArCoreProvider;

  public ProvidersJsInterface(WebView webView, ViewGroup cameraContainerView) {
    // Below API level 23 no provider is built, so getArCoreProvider() hands scripts null.
    mArCoreProvider = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                          ? new ArCoreProvider(webView.getContext(), cameraContainerView)
                          : null;

    webView.addJavascriptInterface(this, INTERFACE_NAME);
  }

  @JavascriptInterface
  public ArCoreProvider getArCoreProvider() {
    return mArCoreProvider;
  }
}
