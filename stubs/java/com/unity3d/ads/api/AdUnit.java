// Stand-in for the Unity Ads SDK's AdUnit: named by the bridge as a class only; it holds nothing here.
package com.unity3d.ads.api;

public class AdUnit {
}
