// Stand-in for the Unity Ads SDK's NativeCallback: a callback the web app answers, known by its id.
package com.unity3d.ads.webview.bridge;

public class NativeCallback {
    private final String id;

    public NativeCallback(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
