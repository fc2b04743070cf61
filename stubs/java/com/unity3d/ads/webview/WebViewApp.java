// Stand-in for the Unity Ads SDK's WebViewApp: keeps the current app, its web view, configuration,
// state flags and callbacks; there is no web app to reach, so events and calls are not delivered.
package com.unity3d.ads.webview;

import com.unity3d.ads.configuration.Configuration;
import com.unity3d.ads.webview.bridge.Invocation;
import com.unity3d.ads.webview.bridge.NativeCallback;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class WebViewApp {
    private static WebViewApp currentApp;

    private final Map<String, NativeCallback> callbacks = new HashMap<String, NativeCallback>();
    private boolean webAppLoaded;
    private boolean webAppInitialized;
    private WebView webView;
    private Configuration configuration;

    public static synchronized WebViewApp getCurrentApp() {
        return currentApp;
    }

    public static synchronized void setCurrentApp(WebViewApp app) {
        currentApp = app;
    }

    public synchronized void setWebAppLoaded(boolean isLoaded) {
        webAppLoaded = isLoaded;
    }

    public synchronized boolean isWebAppLoaded() {
        return webAppLoaded;
    }

    public synchronized void setWebAppInitialized(boolean isInitialized) {
        webAppInitialized = isInitialized;
    }

    public synchronized boolean isWebAppInitialized() {
        return webAppInitialized;
    }

    public synchronized WebView getWebView() {
        return webView;
    }

    public synchronized void setWebView(WebView webView) {
        this.webView = webView;
    }

    public synchronized Configuration getConfiguration() {
        return configuration;
    }

    public synchronized void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    /** No web app runs here, so no event is delivered: false. */
    public boolean sendEvent(Enum eventCategory, Enum eventId, Object... params) {
        return false;
    }

    /** No web app runs here, so no method is called: false. */
    public boolean invokeMethod(String className, String methodName, Method callback, Object... params) {
        return false;
    }

    /** No web app runs here, so no callback is answered: false. */
    public boolean invokeCallback(Invocation invocation) {
        return false;
    }

    public synchronized void addCallback(NativeCallback callback) {
        if (callback != null) {
            callbacks.put(callback.getId(), callback);
        }
    }

    public synchronized void removeCallback(NativeCallback callback) {
        if (callback != null && callbacks.get(callback.getId()) == callback) {
            callbacks.remove(callback.getId());
        }
    }

    public synchronized NativeCallback getCallback(String id) {
        return callbacks.get(id);
    }
}
