// Stand-in for the Unity Ads SDK's VideoPlayerView: named by the bridge as a class only; it plays nothing.
package com.unity3d.ads.video;

public class VideoPlayerView {
}
