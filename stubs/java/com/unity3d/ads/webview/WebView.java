// Stand-in for the Unity Ads SDK's WebView: the ad web view, passed around as a value; it loads nothing.
package com.unity3d.ads.webview;

public class WebView {
}
