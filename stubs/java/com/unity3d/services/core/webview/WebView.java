// Stand-in for the Unity Ads SDK's WebView: the ad web view (3.x), passed around as a value; it loads nothing.
package com.unity3d.services.core.webview;

public class WebView {
}
