// Stand-in for the Unity Ads SDK's Invocation: a call from the web app, passed around as a value.
package com.unity3d.ads.webview.bridge;

public class Invocation {
}
